/*
 * Request bundling a whole session as full objects: the session bean and lists of topic, card and
 * prompt beans, rather than the id strings the session and topic beans hold.
 */
package seeme.brainstorming.command;

import java.util.List;

import seeme.brainstorming.BrainstormingCard;
import seeme.brainstorming.BrainstormingPrompt;
import seeme.brainstorming.BrainstormingSession;
import seeme.brainstorming.BrainstormingTopic;

public class PublishSessionCommand extends BaseBrainstormingCommand {
    /**
     * The session bean's topics and cards lists hold strings, while the lists below hold beans,
     * and nothing here checks that the two agree.
     */
    private BrainstormingSession session;
    private List<BrainstormingTopic> topics;
    private List<BrainstormingCard> cards;
    private List<BrainstormingPrompt> prompts;

    public BrainstormingSession getSession() {
        return session;
    }

    public void setSession(BrainstormingSession session) {
        this.session = session;
    }

    public List<BrainstormingTopic> getTopics() {
        return topics;
    }

    public void setTopics(List<BrainstormingTopic> topics) {
        this.topics = topics;
    }

    public List<BrainstormingCard> getCards() {
        return cards;
    }

    public void setCards(List<BrainstormingCard> cards) {
        this.cards = cards;
    }

    public List<BrainstormingPrompt> getPrompts() {
        return prompts;
    }

    public void setPrompts(List<BrainstormingPrompt> prompts) {
        this.prompts = prompts;
    }
}
