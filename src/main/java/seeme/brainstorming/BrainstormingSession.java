/*
 * Mutable bean for a session: its id, name, open or closed state, a reviewed card id, and two
 * lists of strings for its topics and cards.
 */
package seeme.brainstorming;

import java.util.ArrayList;
import java.util.List;

public class BrainstormingSession {
    private String id;
    private String name;
    private SessionState state;
    private String reviewedCardId;
    /**
     * Both lists are final and created empty, and their getters return them directly, so callers
     * change membership on this object itself; no setter exists.
     */
    private final List<String> topics = new ArrayList<>();
    private final List<String> cards = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SessionState getState() {
        return state;
    }

    public void setState(SessionState state) {
        this.state = state;
    }

    public String getReviewedCardId() {
        return reviewedCardId;
    }

    public void setReviewedCardId(String reviewedCardId) {
        this.reviewedCardId = reviewedCardId;
    }

    public List<String> getTopics() {
        return topics;
    }

    public List<String> getCards() {
        return cards;
    }
}
