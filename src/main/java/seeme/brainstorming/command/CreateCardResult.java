/*
 * Result of creating a card, adding the card bean to the inherited txId and faults.
 */
package seeme.brainstorming.command;

import seeme.brainstorming.BrainstormingCard;

public class CreateCardResult extends BaseBrainstormingResult {
    private BrainstormingCard card;

    public BrainstormingCard getCard() {
        return card;
    }

    public void setCard(BrainstormingCard card) {
        this.card = card;
    }
}
