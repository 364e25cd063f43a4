/*
 * Message announcing a created topic, carrying the whole topic bean beside the base fields.
 */
package seeme.brainstorming.message;

import seeme.brainstorming.BrainstormingTopic;

public class TopicCreatedMessage extends BrainstormingMessage {
    private BrainstormingTopic topic;

    public BrainstormingTopic getTopic() {
        return topic;
    }

    public void setTopic(BrainstormingTopic topic) {
        this.topic = topic;
    }
}
