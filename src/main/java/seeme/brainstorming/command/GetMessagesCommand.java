/*
 * Request for the BrainstormingMessage list of the session named by sessionId.
 */
package seeme.brainstorming.command;

public class GetMessagesCommand extends BaseBrainstormingCommand {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
