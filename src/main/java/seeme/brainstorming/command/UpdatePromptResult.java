/*
 * Result of updating a prompt, carrying the prompt bean beside txId and faults.
 */
package seeme.brainstorming.command;

import seeme.brainstorming.BrainstormingPrompt;

public class UpdatePromptResult extends BaseBrainstormingResult {
    private BrainstormingPrompt prompt;

    public BrainstormingPrompt getPrompt() {
        return prompt;
    }

    public void setPrompt(BrainstormingPrompt prompt) {
        this.prompt = prompt;
    }
}
