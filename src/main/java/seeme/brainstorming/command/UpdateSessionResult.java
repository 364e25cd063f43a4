/*
 * Result of updating a session, carrying the session bean beside the inherited txId and faults
 * list.
 */
package seeme.brainstorming.command;

import seeme.brainstorming.BrainstormingSession;

public class UpdateSessionResult extends BaseBrainstormingResult {
    private BrainstormingSession session;

    public BrainstormingSession getSession() {
        return session;
    }

    public void setSession(BrainstormingSession session) {
        this.session = session;
    }
}
