/*
 * Result holding a list of session beans, which stays null until setSessions runs, along with the
 * inherited txId and faults.
 */
package seeme.brainstorming.command;

import java.util.List;

import seeme.brainstorming.BrainstormingSession;

public class GetSessionsResult extends BaseBrainstormingResult {
    private List<BrainstormingSession> sessions;

    public List<BrainstormingSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<BrainstormingSession> sessions) {
        this.sessions = sessions;
    }
}
