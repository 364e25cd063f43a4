/*
 * Builds the outgoing change notifications for cards, topics, prompts and sessions, one create
 * method per kind of change. Each method gets a fresh message from newMessage, which stamps it
 * with this node's instance id and the current time, then fills in the session id and a payload.
 * Cards and topics supply their session id themselves and sessions use their own id, while prompts
 * need a lookup in the store, so only the prompt methods touch the store. Created and updated
 * messages carry the whole object; deleted messages carry only ids.
 */
package seeme.brainstorming.kernel.message;

import seeme.brainstorming.BrainstormingCard;
import seeme.brainstorming.BrainstormingPrompt;
import seeme.brainstorming.BrainstormingSession;
import seeme.brainstorming.BrainstormingTopic;
import seeme.brainstorming.message.BrainstormingMessage;
import seeme.brainstorming.message.CardCreatedMessage;
import seeme.brainstorming.message.CardUpdatedMessage;
import seeme.brainstorming.message.PromptCreatedMessage;
import seeme.brainstorming.message.PromptDeletedMessage;
import seeme.brainstorming.message.PromptUpdatedMessage;
import seeme.brainstorming.message.SessionCreatedMessage;
import seeme.brainstorming.message.SessionDeletedMessage;
import seeme.brainstorming.message.SessionUpdatedMessage;
import seeme.brainstorming.message.TopicCreatedMessage;
import seeme.brainstorming.message.TopicDeletedMessage;
import seeme.brainstorming.message.TopicUpdatedMessage;
import seeme.brainstorming.store.BrainstormingStore;

public class BrainstormingMessageFactory {
    /**
     * Read only by getSessionId, so it is needed only for prompt messages.
     */
    private final BrainstormingStore store;
    /**
     * Stamped onto every message by newMessage, whatever its type.
     */
    private final String instanceId;

    public BrainstormingMessageFactory(BrainstormingStore store, String instanceId) {
        this.store = store;
        this.instanceId = instanceId;
    }

    public BrainstormingMessage createCardCreatedMessage(BrainstormingCard card) {
        CardCreatedMessage msg = newMessage(CardCreatedMessage.class);
        msg.setSessionId(card.getSession());
        msg.setCard(card);
        return msg;
    }

    public BrainstormingMessage createTopicCreatedMessage(BrainstormingTopic topic) {
        TopicCreatedMessage msg = newMessage(TopicCreatedMessage.class);
        msg.setSessionId(topic.getSession());
        msg.setTopic(topic);
        return msg;
    }

    /**
     * Carries only the session and topic ids; the topic object itself is not included.
     */
    public BrainstormingMessage createTopicDeletedMessage(BrainstormingTopic topic) {
        TopicDeletedMessage msg = newMessage(TopicDeletedMessage.class);
        msg.setSessionId(topic.getSession());
        msg.setTopicId(topic.getId());
        return msg;
    }

    public BrainstormingMessage createPromptCreatedMessage(BrainstormingPrompt prompt) {
        PromptCreatedMessage msg = newMessage(PromptCreatedMessage.class);
        msg.setSessionId(getSessionId(prompt));
        msg.setPrompt(prompt);
        return msg;
    }

    /**
     * Asks the store on each call, so every prompt message costs one store lookup, and its result
     * goes to setSessionId unchanged.
     */
    private String getSessionId(BrainstormingPrompt prompt) {
        return store.getSessionId(prompt);
    }

    public BrainstormingMessage createSessionCreatedMessage(BrainstormingSession session) {
        SessionCreatedMessage msg = newMessage(SessionCreatedMessage.class);
        msg.setSessionId(session.getId());
        msg.setSession(session);
        return msg;
    }

    /**
     * Carries three ids: the session id from the store, the parent topic id from
     * prompt.getTopic(), and the prompt id.
     */
    public BrainstormingMessage createPromptDeletedMessage(BrainstormingPrompt prompt) {
        PromptDeletedMessage msg = newMessage(PromptDeletedMessage.class);
        msg.setSessionId(getSessionId(prompt));
        msg.setTopicId(prompt.getTopic());
        msg.setPromptId(prompt.getId());
        return msg;
    }

    public BrainstormingMessage createPromptUpdatedMessage(BrainstormingPrompt prompt) {
        PromptUpdatedMessage msg = newMessage(PromptUpdatedMessage.class);
        msg.setSessionId(getSessionId(prompt));
        msg.setPrompt(prompt);
        return msg;
    }

    public BrainstormingMessage createTopicUpdatedMessage(BrainstormingTopic topic) {
        TopicUpdatedMessage msg = newMessage(TopicUpdatedMessage.class);
        msg.setSessionId(topic.getSession());
        msg.setTopic(topic);
        return msg;
    }

    public BrainstormingMessage createSessionUpdatedMessage(BrainstormingSession session) {
        SessionUpdatedMessage msg = newMessage(SessionUpdatedMessage.class);
        msg.setSessionId(session.getId());
        msg.setSession(session);
        return msg;
    }

    /**
     * Only the session id is set; none of the session's contents are sent.
     */
    public BrainstormingMessage createSessionDeletedMessage(BrainstormingSession session) {
        SessionDeletedMessage msg = newMessage(SessionDeletedMessage.class);
        msg.setSessionId(session.getId());
        return msg;
    }

    /**
     * Instantiates the concrete message type reflectively, so each message class needs an
     * accessible no-argument constructor; if it is missing or inaccessible, the checked exception
     * is wrapped in an unchecked RuntimeException. The timestamp is wall-clock milliseconds at
     * creation, not when the message is later published.
     */
    private <T extends BrainstormingMessage> T newMessage(Class<T> type) {
        try {
            T msg = type.newInstance();
            msg.setInstance(instanceId);
            msg.setTimestamp(System.currentTimeMillis());
            return msg;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills the same fields as createCardCreatedMessage; only the message type differs.
     */
    public BrainstormingMessage createCardUpdatedMessage(BrainstormingCard card) {
        CardUpdatedMessage msg = newMessage(CardUpdatedMessage.class);
        msg.setSessionId(card.getSession());
        msg.setCard(card);
        return msg;
    }
}
