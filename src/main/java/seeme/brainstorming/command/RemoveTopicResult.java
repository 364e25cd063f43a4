/*
 * Result of removing a topic, carrying a topic bean beside the inherited txId and faults.
 */
package seeme.brainstorming.command;

import seeme.brainstorming.BrainstormingTopic;

public class RemoveTopicResult extends BaseBrainstormingResult {
    private BrainstormingTopic topic;

    public BrainstormingTopic getTopic() {
        return topic;
    }

    public void setTopic(BrainstormingTopic topic) {
        this.topic = topic;
    }
}
