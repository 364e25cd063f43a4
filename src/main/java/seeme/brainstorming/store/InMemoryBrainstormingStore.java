/*
 * Keeps sessions, topics, prompts and cards in one concurrent map keyed by each object's own id,
 * so the four kinds share a single id space. persist and remove derive that key through idOf,
 * which accepts only the four kinds. Typed lookups go through findObjectById and then filter by
 * class, so a null id, an unknown id or an id held by another kind all answer null. getSessionId
 * reaches the session through the prompt's topic rather than through the prompt.
 */
package seeme.brainstorming.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import seeme.brainstorming.BrainstormingCard;
import seeme.brainstorming.BrainstormingPrompt;
import seeme.brainstorming.BrainstormingSession;
import seeme.brainstorming.BrainstormingTopic;

public class InMemoryBrainstormingStore implements BrainstormingStore {
    /**
     * A topic and a session with the same id would occupy the same slot, and persisting an object
     * whose id is already present replaces whatever was stored there, of any kind.
     */
    private final Map<String, Object> objectsById = new ConcurrentHashMap<>();

    @Override
    public void persist(Object... objects) {
        for (Object object : objects) {
            // idOf throws for an object of any other type, leaving objects earlier in the array
            // stored and later ones not; ConcurrentHashMap also throws NullPointerException for a
            // null id.
            objectsById.put(idOf(object), object);
        }
    }

    @Override
    public void remove(Object... objects) {
        for (Object object : objects) {
            // Removal goes by id alone, so removing an older copy of an object still drops
            // whatever object now holds that id.
            objectsById.remove(idOf(object));
        }
    }

    @Override
    public BrainstormingSession getSession(String id) {
        return get(id, BrainstormingSession.class);
    }

    @Override
    public BrainstormingTopic getTopic(String id) {
        return get(id, BrainstormingTopic.class);
    }

    @Override
    public BrainstormingPrompt getPrompt(String id) {
        return get(id, BrainstormingPrompt.class);
    }

    @Override
    public BrainstormingCard getCard(String id) {
        return get(id, BrainstormingCard.class);
    }

    @Override
    public Collection<BrainstormingSession> getSessions() {
        // Builds a new list on each call; the map's weakly consistent iteration may or may not
        // include sessions persisted while it runs.
        List<BrainstormingSession> sessions = new ArrayList<>();
        for (Object object : objectsById.values()) {
            if (object instanceof BrainstormingSession session) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    @Override
    public Object findObjectById(String id) {
        // ConcurrentHashMap rejects a null key with NullPointerException, so a null id is answered
        // with null here, as the interface promises.
        return id == null ? null : objectsById.get(id);
    }

    @Override
    public String getSessionId(BrainstormingPrompt prompt) {
        // Only the topic has to be stored, not the prompt; the answer is null when the topic is
        // gone or the prompt's topic id names another kind.
        BrainstormingTopic topic = getTopic(prompt.getTopic());
        return topic == null ? null : topic.getSession();
    }

    private <T> T get(String id, Class<T> type) {
        Object object = findObjectById(id);
        // isInstance is false for null, so a missing object and one of another kind both give
        // null; for example, getTopic on a session's id returns null.
        return type.isInstance(object) ? type.cast(object) : null;
    }

    private static String idOf(Object object) {
        if (object instanceof BrainstormingSession session) {
            return session.getId();
        }
        if (object instanceof BrainstormingTopic topic) {
            return topic.getId();
        }
        if (object instanceof BrainstormingPrompt prompt) {
            return prompt.getId();
        }
        if (object instanceof BrainstormingCard card) {
            return card.getId();
        }
        // Anything other than the four kinds ends here, null included, since instanceof is false
        // for null.
        throw new IllegalArgumentException("Not a brainstorming object: " + object);
    }
}
