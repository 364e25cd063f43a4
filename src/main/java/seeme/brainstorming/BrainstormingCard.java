/*
 * Mutable bean for one brainstorming card: its id, type, text, the topic and session it belongs
 * to, its creator, and a comment. Every field is a String that starts null and changes only
 * through its setter, so nothing here checks that the topic or session strings name existing
 * records.
 */
package seeme.brainstorming;

public class BrainstormingCard {
    private String id;
    private String cardType;
    private String text;
    private String topic;
    private String session;
    private String creator;
    /**
     * UpdateCardCommand carries a matching commentText value, and CommentText is the only property
     * CardProperty offers.
     */
    private String commentText;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }
}
