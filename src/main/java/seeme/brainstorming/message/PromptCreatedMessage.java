/*
 * Message announcing a created prompt, carrying the whole prompt bean beside the base fields.
 */
package seeme.brainstorming.message;

import seeme.brainstorming.BrainstormingPrompt;

public class PromptCreatedMessage extends BrainstormingMessage {
    private BrainstormingPrompt prompt;

    public BrainstormingPrompt getPrompt() {
        return prompt;
    }

    public void setPrompt(BrainstormingPrompt prompt) {
        this.prompt = prompt;
    }
}
