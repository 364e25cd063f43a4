/*
 * Request to change the session named by sessionId. Each SessionProperty has one value field here:
 * SessionState goes with sessionState and ReviewedCard with reviewedCardId, and propertiesToUpdate
 * lists which of those the request names.
 */
package seeme.brainstorming.command;

import java.util.List;

import seeme.brainstorming.SessionState;

public class UpdateSessionCommand extends BaseBrainstormingCommand {
    private String sessionId;
    private List<SessionProperty> propertiesToUpdate;
    private SessionState sessionState;
    /**
     * Holds a card id string, the same kind of value as the session bean's reviewedCardId field.
     */
    private String reviewedCardId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<SessionProperty> getPropertiesToUpdate() {
        return propertiesToUpdate;
    }

    public void setPropertiesToUpdate(List<SessionProperty> propertiesToUpdate) {
        this.propertiesToUpdate = propertiesToUpdate;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public void setSessionState(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    public String getReviewedCardId() {
        return reviewedCardId;
    }

    public void setReviewedCardId(String reviewedCardId) {
        this.reviewedCardId = reviewedCardId;
    }
}
