/*
 * Message announcing a changed prompt, carrying the whole prompt bean beside the base fields.
 */
package seeme.brainstorming.message;

import seeme.brainstorming.BrainstormingPrompt;

public class PromptUpdatedMessage extends BrainstormingMessage {
    private BrainstormingPrompt prompt;

    public BrainstormingPrompt getPrompt() {
        return prompt;
    }

    public void setPrompt(BrainstormingPrompt prompt) {
        this.prompt = prompt;
    }
}
