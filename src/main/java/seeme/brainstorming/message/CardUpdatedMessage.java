/*
 * Message announcing a changed card, carrying the whole card bean rather than only the changed
 * field.
 */
package seeme.brainstorming.message;

import seeme.brainstorming.BrainstormingCard;

public class CardUpdatedMessage extends BrainstormingMessage {
    private BrainstormingCard card;

    public BrainstormingCard getCard() {
        return card;
    }

    public void setCard(BrainstormingCard card) {
        this.card = card;
    }
}
