/*
 * Request to create a prompt under a topic, holding the topic id and prompt text plus the
 * inherited txId.
 */
package seeme.brainstorming.command;

public class CreatePromptCommand extends BaseBrainstormingCommand {
    private String topicId;
    private String text;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
