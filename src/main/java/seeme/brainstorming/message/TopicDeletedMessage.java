/*
 * Message for a removed topic, naming it only by its topicId string.
 */
package seeme.brainstorming.message;

public class TopicDeletedMessage extends BrainstormingMessage {
    private String topicId;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
