/*
 * Request to change the card named by cardId, pairing a list of CardProperty values with a
 * commentText field; since CommentText is the only CardProperty, the comment is the only card
 * value this command can carry.
 */
package seeme.brainstorming.command;

import java.util.List;

public class UpdateCardCommand extends BaseBrainstormingCommand {
    private String cardId;
    private List<CardProperty> propertiesToUpdate;
    private String commentText;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public List<CardProperty> getPropertiesToUpdate() {
        return propertiesToUpdate;
    }

    public void setPropertiesToUpdate(List<CardProperty> propertiesToUpdate) {
        this.propertiesToUpdate = propertiesToUpdate;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }
}
