/*
 * Request to change the prompt named by id, pairing a list of PromptProperty values with a text
 * field; Text is the only PromptProperty, and nothing here checks the list for null or duplicates.
 */
package seeme.brainstorming.command;

import java.util.List;

public class UpdatePromptCommand extends BaseBrainstormingCommand {
    private String id;
    private List<PromptProperty> propertiesToUpdate;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<PromptProperty> getPropertiesToUpdate() {
        return propertiesToUpdate;
    }

    public void setPropertiesToUpdate(List<PromptProperty> propertiesToUpdate) {
        this.propertiesToUpdate = propertiesToUpdate;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
