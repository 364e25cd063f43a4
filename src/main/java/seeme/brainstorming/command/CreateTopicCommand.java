/*
 * Request to add a topic to the session named by sessionId, with a name string; BrainstormingTopic
 * has no name field, only text.
 */
package seeme.brainstorming.command;

public class CreateTopicCommand extends BaseBrainstormingCommand {
    private String sessionId;
    private String name;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
