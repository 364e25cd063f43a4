/*
 * Result holding a list of prompt beans, null until setPrompts assigns it, plus the inherited txId
 * and faults.
 */
package seeme.brainstorming.command;

import java.util.List;

import seeme.brainstorming.BrainstormingPrompt;

public class GetPromptsResult extends BaseBrainstormingResult {
    private List<BrainstormingPrompt> prompts;

    public List<BrainstormingPrompt> getPrompts() {
        return prompts;
    }

    public void setPrompts(List<BrainstormingPrompt> prompts) {
        this.prompts = prompts;
    }
}
