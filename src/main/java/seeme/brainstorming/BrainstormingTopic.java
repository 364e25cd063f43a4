/*
 * Mutable bean for a topic: its id, text, owning session string, open or closed state, and lists
 * of prompt and card strings.
 */
package seeme.brainstorming;

import java.util.ArrayList;
import java.util.List;

public class BrainstormingTopic {
    private String id;
    private String text;
    private String session;
    private TopicState state;
    /**
     * Both lists are final and start empty; their getters hand back the live lists, so entries are
     * added or removed in place.
     */
    private final List<String> prompts = new ArrayList<>();
    private final List<String> cards = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public TopicState getState() {
        return state;
    }

    public void setState(TopicState state) {
        this.state = state;
    }

    public List<String> getPrompts() {
        return prompts;
    }

    public List<String> getCards() {
        return cards;
    }
}
