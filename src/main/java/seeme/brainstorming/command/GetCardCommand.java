/*
 * Request for one card, identified by cardId, plus the inherited txId.
 */
package seeme.brainstorming.command;

public class GetCardCommand extends BaseBrainstormingCommand {
    private String cardId;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
