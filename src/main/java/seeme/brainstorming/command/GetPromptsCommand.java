/*
 * Request for the prompts of the topic whose id is topicId.
 */
package seeme.brainstorming.command;

public class GetPromptsCommand extends BaseBrainstormingCommand {
    private String topicId;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
