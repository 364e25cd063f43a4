/*
 * Request to create a card, holding the topic id, card type, text and creator id as plain
 * unchecked strings. It carries no card id or session id, unlike the card bean, and like every
 * command it inherits txId.
 */
package seeme.brainstorming.command;

public class CreateCardCommand extends BaseBrainstormingCommand {
    private String topicId;
    private String cardType;
    private String text;
    private String creatorId;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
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

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }
}
