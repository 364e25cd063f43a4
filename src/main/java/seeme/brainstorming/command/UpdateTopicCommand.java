/*
 * Request to change the topic named by id. TopicProperty has two values, State and Text, matching
 * the state and text fields here, and propertiesToUpdate lists which of them the request names.
 */
package seeme.brainstorming.command;

import java.util.List;

import seeme.brainstorming.TopicState;

public class UpdateTopicCommand extends BaseBrainstormingCommand {
    private String id;
    private List<TopicProperty> propertiesToUpdate;
    /**
     * Uses TopicState, the same Open or Closed type the topic bean holds.
     */
    private TopicState state;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<TopicProperty> getPropertiesToUpdate() {
        return propertiesToUpdate;
    }

    public void setPropertiesToUpdate(List<TopicProperty> propertiesToUpdate) {
        this.propertiesToUpdate = propertiesToUpdate;
    }

    public TopicState getState() {
        return state;
    }

    public void setState(TopicState state) {
        this.state = state;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
