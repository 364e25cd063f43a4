/*
 * Message announcing a changed session, carrying the whole session bean in addition to the
 * inherited sessionId.
 */
package seeme.brainstorming.message;

import seeme.brainstorming.BrainstormingSession;

public class SessionUpdatedMessage extends BrainstormingMessage {
    private BrainstormingSession session;

    public BrainstormingSession getSession() {
        return session;
    }

    public void setSession(BrainstormingSession session) {
        this.session = session;
    }
}
