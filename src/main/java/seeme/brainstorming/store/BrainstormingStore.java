package seeme.brainstorming.store;

import java.util.Collection;

import seeme.brainstorming.BrainstormingCard;
import seeme.brainstorming.BrainstormingPrompt;
import seeme.brainstorming.BrainstormingSession;
import seeme.brainstorming.BrainstormingTopic;

/**
 * Keeps sessions, topics, prompts and cards by id. A lookup by a null or unknown id answers null.
 */
public interface BrainstormingStore {
    void persist(Object... objects);

    void remove(Object... objects);

    BrainstormingSession getSession(String id);

    BrainstormingTopic getTopic(String id);

    BrainstormingPrompt getPrompt(String id);

    BrainstormingCard getCard(String id);

    Collection<BrainstormingSession> getSessions();

    Object findObjectById(String id);

    /**
     * The session of the prompt's topic, so that it answers after the prompt itself is removed.
     */
    String getSessionId(BrainstormingPrompt prompt);
}
