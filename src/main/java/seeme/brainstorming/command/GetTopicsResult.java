/*
 * Result holding a list of topic beans, null until setTopics assigns it, plus the inherited txId
 * and faults.
 */
package seeme.brainstorming.command;

import java.util.List;

import seeme.brainstorming.BrainstormingTopic;

public class GetTopicsResult extends BaseBrainstormingResult {
    private List<BrainstormingTopic> topics;

    public List<BrainstormingTopic> getTopics() {
        return topics;
    }

    public void setTopics(List<BrainstormingTopic> topics) {
        this.topics = topics;
    }
}
