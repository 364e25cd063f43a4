/*
 * Runs the brainstorming kernel end to end: an embedded Felix framework starts with the kernel's
 * Activator as a system-bundle activator, and each test reaches the kernel through the manager and
 * sync services that Activator registers. An observer service registered at setup collects every
 * published message into a shared list, and tests compare that list by class and order to check
 * which changes are reported. Unknown ids and duplicates come back as fault lists in the results,
 * while blank card fields throw IllegalArgumentException. Extra kernels built with new act as
 * other instances, fed either by a publish command or by the collected messages through sync.
 */
package seeme.brainstorming.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static seeme.brainstorming.command.BrainstormingFaults.SessionAlreadyExists;
import static seeme.brainstorming.command.BrainstormingFaults.UnknownCard;
import static seeme.brainstorming.command.BrainstormingFaults.UnknownPrompt;
import static seeme.brainstorming.command.BrainstormingFaults.UnknownSession;
import static seeme.brainstorming.command.BrainstormingFaults.UnknownTopic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

import seeme.brainstorming.BrainstormingTopic;
import seeme.brainstorming.SessionState;
import seeme.brainstorming.TopicState;
import seeme.brainstorming.command.CardProperty;
import seeme.brainstorming.command.CreateCardCommand;
import seeme.brainstorming.command.CreateCardResult;
import seeme.brainstorming.command.CreatePromptCommand;
import seeme.brainstorming.command.CreatePromptResult;
import seeme.brainstorming.command.CreateSessionCommand;
import seeme.brainstorming.command.CreateSessionResult;
import seeme.brainstorming.command.CreateTopicCommand;
import seeme.brainstorming.command.CreateTopicResult;
import seeme.brainstorming.command.GetCardCommand;
import seeme.brainstorming.command.GetCardResult;
import seeme.brainstorming.command.GetMessagesCommand;
import seeme.brainstorming.command.GetPromptCommand;
import seeme.brainstorming.command.GetPromptResult;
import seeme.brainstorming.command.GetPromptsCommand;
import seeme.brainstorming.command.GetSessionCommand;
import seeme.brainstorming.command.GetSessionResult;
import seeme.brainstorming.command.GetSessionsCommand;
import seeme.brainstorming.command.GetTopicCommand;
import seeme.brainstorming.command.GetTopicResult;
import seeme.brainstorming.command.GetTopicsCommand;
import seeme.brainstorming.command.PromptProperty;
import seeme.brainstorming.command.PublishSessionCommand;
import seeme.brainstorming.command.RemovePromptCommand;
import seeme.brainstorming.command.RemoveSessionCommand;
import seeme.brainstorming.command.RemoveTopicCommand;
import seeme.brainstorming.command.SessionProperty;
import seeme.brainstorming.command.SyncCommand;
import seeme.brainstorming.command.TopicProperty;
import seeme.brainstorming.command.UpdateCardCommand;
import seeme.brainstorming.command.UpdatePromptCommand;
import seeme.brainstorming.command.UpdateSessionCommand;
import seeme.brainstorming.command.UpdateTopicCommand;
import seeme.brainstorming.message.BrainstormingMessage;
import seeme.brainstorming.message.BrainstormingObserver;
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
import seeme.brainstorming.service.api.BrainstormingManagerService;
import seeme.brainstorming.service.api.BrainstormingSyncService;

/**
 * Each job through the kernel as the bundle's activator registers it in an embedded Felix.
 */
public class BrainstormingKernelTest {
    /**
     * A fresh folder for each test holds Felix's bundle cache, so no framework state carries from
     * one test to the next.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Felix felix;
    private BundleContext context;
    private BrainstormingManagerService manager;
    private BrainstormingSyncService sync;
    /**
     * Written by the observer callback and read by the assertions; it holds the kernel's messages
     * in publish order, and tests take sublists of it and clear it.
     */
    private final List<BrainstormingMessage> messages = new CopyOnWriteArrayList<>();

    @Before
    public void startFelix() throws Exception {
        // Passing the activator through felix.systembundle.activators runs it when the system
        // bundle starts, so no bundle jar has to be installed.
        felix = new Felix(Map.of("felix.systembundle.activators", List.of(new Activator()),
                Constants.FRAMEWORK_STORAGE, storage.getRoot().getPath()));
        // start runs the activator, so both services have to be registered by the time it returns
        // for the two lookups below to find them.
        felix.start();
        context = felix.getBundleContext();
        manager = context.getService(context.getServiceReference(BrainstormingManagerService.class));
        sync = context.getService(context.getServiceReference(BrainstormingSyncService.class));
        // The kernel reaches observers through the service registry, so this registration alone
        // routes each message into the list; null means the service carries no properties.
        context.registerService(BrainstormingObserver.class, messages::add, null);
    }

    @After
    public void stopFelix() throws Exception {
        felix.stop();
        // Felix stops asynchronously; waiting up to 5000 ms lets the activator's stop finish
        // before the next test starts a new framework.
        felix.waitForStop(5000);
    }

    @Test
    public void startRegistersTheKernelUnderBothServicesAndHandsItsMessagesToObservers() {
        // One kernel object is registered under both service interfaces, so the manager and sync
        // references are identical.
        assertSame(manager, sync);
        createSession("s1");
        // Exactly one message, so nothing the observer could hear was published during startup.
        assertEquals(List.of(SessionCreatedMessage.class), messageTypes());
        assertEquals("s1", ((SessionCreatedMessage) messages.get(0)).getSession().getId());
    }

    @Test
    public void publisherHandsEachMessageToEveryObserverUntilItIsUnregistered() {
        List<BrainstormingMessage> heard = new ArrayList<>();
        ServiceRegistration<BrainstormingObserver> registration = context.registerService(BrainstormingObserver.class, heard::add, null);
        createSession("s1");
        registration.unregister();
        createSession("s2");
        // The second observer was registered only while s1 was created, so it heard one message,
        // while the setup observer heard both.
        assertEquals(1, heard.size());
        assertEquals(2, messages.size());
    }

    @Test
    public void sessionsAreCreatedListedAndFound() {
        assertEquals("s1", createSession("s1").getSession().getId());
        // A null id still yields a session, with an id the kernel generates.
        assertNotNull(createSession(null).getSession().getId());
        // A duplicate id is answered with a SessionAlreadyExists fault, not an exception, and
        // publishes nothing, as the message check at the end shows.
        assertEquals(List.of(SessionAlreadyExists), createSession("s1").getFaults());
        // Two sessions: s1 and the one with a generated id; the rejected duplicate added none.
        assertEquals(2, manager.getSessions(new GetSessionsCommand()).getSessions().size());
        assertEquals("ideas", getSession(manager, "s1").getSession().getName());
        assertEquals(List.of(UnknownSession), getSession(manager, "none").getFaults());
        assertEquals(List.of(SessionCreatedMessage.class, SessionCreatedMessage.class), messageTypes());
    }

    @Test
    public void sessionUpdatePublishesOnlyAChange() {
        createSession("s1");
        UpdateSessionCommand command = new UpdateSessionCommand();
        command.setSessionId("s1");
        // Only the listed properties are applied; here both the state and the reviewed card id
        // change.
        command.setPropertiesToUpdate(List.of(SessionProperty.SessionState, SessionProperty.ReviewedCard));
        command.setSessionState(SessionState.Closed);
        command.setReviewedCardId("c1");
        assertEquals(SessionState.Closed, manager.updateSession(command).getSession().getState());
        // Applying the same values again changes nothing, so the result carries no session and no
        // second SessionUpdatedMessage is published.
        assertNull(manager.updateSession(command).getSession());
        assertEquals("c1", getSession(manager, "s1").getSession().getReviewedCardId());
        assertEquals(List.of(SessionCreatedMessage.class, SessionUpdatedMessage.class), messageTypes());
        command.setSessionId("none");
        // The same command aimed at an unknown id faults with UnknownSession.
        assertEquals(List.of(UnknownSession), manager.updateSession(command).getFaults());
    }

    @Test
    public void removingASessionRemovesItsTopicsPromptsAndCards() {
        createSession("s1");
        String topicId = createTopic("s1").getTopic().getId();
        String promptId = createPrompt(topicId).getPrompt().getId();
        String cardId = createCard(topicId, "idea", "text").getCard().getId();
        // The session holds one topic, one prompt and one card; removal has to take all of them.
        RemoveSessionCommand command = new RemoveSessionCommand();
        command.setId("s1");
        assertEquals("s1", manager.removeSession(command).getSession().getId());
        // A SessionDeletedMessage is the last message published.
        assertEquals(SessionDeletedMessage.class, messages.get(messages.size() - 1).getClass());
        assertEquals(List.of(UnknownSession), getSession(manager, "s1").getFaults());
        // The topic, the prompt and the card are each unknown afterwards, so removal cascades
        // through the whole session.
        assertEquals(List.of(UnknownTopic), getTopic(manager, topicId).getFaults());
        assertEquals(List.of(UnknownPrompt), getPrompt(manager, promptId).getFaults());
        assertEquals(List.of(UnknownCard), getCard(manager, cardId).getFaults());
        // A second removal of the same session reports UnknownSession rather than throwing.
        assertEquals(List.of(UnknownSession), manager.removeSession(command).getFaults());
    }

    @Test
    public void topicsAreCreatedListedUpdatedAndRemoved() {
        // Creating a topic before its session exists faults with UnknownSession.
        assertEquals(List.of(UnknownSession), createTopic("s1").getFaults());
        createSession("s1");
        String topicId = createTopic("s1").getTopic().getId();
        // The name given at creation is read back as the topic's text.
        assertEquals("topic", getTopic(manager, topicId).getTopic().getText());
        GetTopicsCommand list = new GetTopicsCommand();
        list.setSessionId("s1");
        assertEquals(topicId, manager.getTopics(list).getTopics().get(0).getId());
        list.setSessionId("none");
        assertEquals(List.of(UnknownSession), manager.getTopics(list).getFaults());
        UpdateTopicCommand update = new UpdateTopicCommand();
        update.setId(topicId);
        update.setPropertiesToUpdate(List.of(TopicProperty.State, TopicProperty.Text));
        update.setState(TopicState.Closed);
        update.setText("renamed");
        assertEquals("renamed", manager.updateTopic(update).getTopic().getText());
        // A second identical update changes nothing and returns a null topic, with no further
        // message.
        assertNull(manager.updateTopic(update).getTopic());
        RemoveTopicCommand remove = new RemoveTopicCommand();
        remove.setId(topicId);
        assertEquals(topicId, manager.removeTopic(remove).getTopic().getId());
        assertEquals(List.of(UnknownTopic), getTopic(manager, topicId).getFaults());
        // Removing an already removed topic faults with UnknownTopic.
        assertEquals(List.of(UnknownTopic), manager.removeTopic(remove).getFaults());
        // Only four messages: the unchanged update and the faulted calls published nothing.
        assertEquals(List.of(SessionCreatedMessage.class, TopicCreatedMessage.class, TopicUpdatedMessage.class,
                TopicDeletedMessage.class), messageTypes());
    }

    @Test
    public void promptsAreCreatedListedUpdatedAndRemoved() {
        // Creating a prompt under an unknown topic faults with UnknownTopic.
        assertEquals(List.of(UnknownTopic), createPrompt("none").getFaults());
        createSession("s1");
        String topicId = createTopic("s1").getTopic().getId();
        String promptId = createPrompt(topicId).getPrompt().getId();
        assertEquals("prompt", getPrompt(manager, promptId).getPrompt().getText());
        GetPromptsCommand list = new GetPromptsCommand();
        list.setTopicId(topicId);
        assertEquals(promptId, manager.getPrompts(list).getPrompts().get(0).getId());
        UpdatePromptCommand update = new UpdatePromptCommand();
        update.setId(promptId);
        update.setPropertiesToUpdate(List.of(PromptProperty.Text));
        update.setText("changed");
        assertEquals("changed", manager.updatePrompt(update).getPrompt().getText());
        // As with topics, an update that changes nothing returns a null prompt.
        assertNull(manager.updatePrompt(update).getPrompt());
        RemovePromptCommand remove = new RemovePromptCommand();
        remove.setId(promptId);
        assertEquals(promptId, manager.removePrompt(remove).getPrompt().getId());
        assertEquals(List.of(UnknownPrompt), getPrompt(manager, promptId).getFaults());
        // The prompt's deletion message still carries the session id s1 after the prompt itself is
        // gone.
        assertEquals("s1", messages.get(messages.size() - 1).getSessionId());
        assertEquals(List.of(SessionCreatedMessage.class, TopicCreatedMessage.class, PromptCreatedMessage.class,
                PromptUpdatedMessage.class, PromptDeletedMessage.class), messageTypes());
    }

    @Test
    public void cardsAreCreatedTrimmedFoundAndUpdated() {
        createSession("s1");
        String topicId = createTopic("s1").getTopic().getId();
        // An unknown topic gives a fault, but the checks below throw instead.
        assertEquals(List.of(UnknownTopic), createCard("none", "idea", "text").getFaults());
        // A blank card type throws IllegalArgumentException rather than returning a fault, and so
        // does a null text.
        assertThrows(IllegalArgumentException.class, () -> createCard(topicId, " ", "text"));
        assertThrows(IllegalArgumentException.class, () -> createCard(topicId, "idea", null));
        // Surrounding spaces are trimmed, so " text " is stored and read back as "text".
        String cardId = createCard(topicId, " idea ", " text ").getCard().getId();
        assertEquals("text", getCard(manager, cardId).getCard().getText());
        assertEquals(List.of(UnknownCard), getCard(manager, "none").getFaults());
        UpdateSessionCommand review = new UpdateSessionCommand();
        review.setSessionId("s1");
        review.setPropertiesToUpdate(List.of(SessionProperty.ReviewedCard));
        review.setReviewedCardId(cardId);
        // Making the card the session's reviewed card sets up the side effect checked after the
        // card update.
        manager.updateSession(review);
        // Dropping the setup messages leaves only what the card update publishes.
        messages.clear();
        UpdateCardCommand update = new UpdateCardCommand();
        update.setCardId(cardId);
        update.setPropertiesToUpdate(List.of(CardProperty.CommentText));
        update.setCommentText("comment");
        assertEquals("comment", manager.updateCard(update).getCard().getCommentText());
        // Changing the reviewed card's comment clears the session's reviewed card id.
        assertNull(getSession(manager, "s1").getSession().getReviewedCardId());
        // The session change is published right after the card change.
        assertEquals(List.of(CardUpdatedMessage.class, SessionUpdatedMessage.class), messageTypes());
    }

    @Test
    public void publishStoresTheSessionWithItsTopicsCardsAndPromptsUnderAKey() {
        createSession("s1");
        String topicId = createTopic("s1").getTopic().getId();
        String promptId = createPrompt(topicId).getPrompt().getId();
        String cardId = createCard(topicId, "idea", "text").getCard().getId();
        // The cast works because the sync service is the kernel object itself; the command built
        // for s1 carries its topics, prompts and cards.
        PublishSessionCommand command = ((BrainstormingKernel) sync).createPublishSessionCommand("s1");
        BrainstormingKernel other = new BrainstormingKernel();
        // A separate kernel receives the publish and answers with a four-digit key.
        String key = other.publish(command).getKey();
        assertTrue(key.matches("\\d{4}"));
        // The key maps back to the id of the published session.
        assertEquals("s1", other.getSessionIdForKey(key));
        assertEquals(promptId, getPrompt(other, promptId).getPrompt().getId());
        assertEquals(cardId, getCard(other, cardId).getCard().getId());
        // A kernel built with true answers the fixed key "single" instead of a number.
        assertEquals("single", new BrainstormingKernel(true).publish(command).getKey());
    }

    @Test
    public void syncAppliesAnotherInstancesMessages() {
        createSession("s1");
        String topicId = createTopic("s1").getTopic().getId();
        String promptId = createPrompt(topicId).getPrompt().getId();
        String cardId = createCard(topicId, "idea", "text").getCard().getId();
        UpdateTopicCommand updateTopic = new UpdateTopicCommand();
        updateTopic.setId(topicId);
        updateTopic.setPropertiesToUpdate(List.of(TopicProperty.Text));
        updateTopic.setText("renamed");
        manager.updateTopic(updateTopic);
        UpdatePromptCommand update = new UpdatePromptCommand();
        update.setId(promptId);
        update.setPropertiesToUpdate(List.of(PromptProperty.Text));
        update.setText("changed");
        manager.updatePrompt(update);
        RemovePromptCommand removePrompt = new RemovePromptCommand();
        removePrompt.setId(promptId);
        // The prompt and the topic are changed and then removed, so the messages include updates
        // and deletions as well as creations.
        manager.removePrompt(removePrompt);
        RemoveTopicCommand removeTopic = new RemoveTopicCommand();
        removeTopic.setId(topicId);
        manager.removeTopic(removeTopic);
        BrainstormingKernel other = new BrainstormingKernel();
        List<BrainstormingMessage> heard = new ArrayList<>();
        // Collecting what the other kernel publishes shows which synced messages it applied.
        other.setMessagePublisher(heard::add);
        // Without the first message, which creates the session, nothing is heard from the rest.
        other.sync(syncCommand(messages.subList(1, messages.size())));
        assertTrue(heard.isEmpty());
        other.sync(syncCommand(messages));
        // The full list is passed on message by message and equals the originals in order.
        assertEquals(messages, heard);
        // The end state matches: the card remains, while the removed prompt and topic are unknown.
        assertEquals(cardId, getCard(other, cardId).getCard().getId());
        assertEquals(List.of(UnknownPrompt), getPrompt(other, promptId).getFaults());
        assertEquals(List.of(UnknownTopic), getTopic(other, topicId).getFaults());
        // Synced messages also count as activity for their session.
        assertNotNull(other.getLastActivityTime("s1"));
        // sync rejects a SessionDeletedMessage with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> other.sync(syncCommand(List.of(new SessionDeletedMessage()))));
    }

    @Test
    public void aSessionsMessagesRebuildItOnAnotherInstance() {
        GetMessagesCommand command = new GetMessagesCommand();
        command.setSessionId("s1");
        // Asking for the messages of a session that does not exist faults with UnknownSession.
        assertEquals(List.of(UnknownSession), sync.getMessages(command).getFaults());
        createSession("s1");
        String topicId = createTopic("s1").getTopic().getId();
        String promptId = createPrompt(topicId).getPrompt().getId();
        // The session's messages so far, from its creation through the prompt.
        List<BrainstormingMessage> sessionMessages = sync.getMessages(command).getMessages();
        BrainstormingKernel other = new BrainstormingKernel();
        other.sync(syncCommand(sessionMessages));
        GetTopicsCommand topics = new GetTopicsCommand();
        topics.setSessionId("s1");
        List<BrainstormingTopic> rebuilt = other.getTopics(topics).getTopics();
        assertEquals(1, rebuilt.size());
        // The rebuilt topic lists the prompt's id, so applying the messages links prompts to their
        // topics again.
        assertEquals(List.of(promptId), rebuilt.get(0).getPrompts());
        assertEquals(promptId, getPrompt(other, promptId).getPrompt().getId());
    }

    @Test
    public void lastActivityTimeIsTheTimeOfTheSessionsLatestChange() {
        createSession("s1");
        createSession("s2");
        createTopic("s1");
        // A session that was never created gives null rather than a fault.
        assertNull(manager.getLastActivityTime("s3"));
        // The topic creation is s1's newest change and the last message published overall, so its
        // timestamp equals s1's last activity time.
        assertEquals(messages.get(messages.size() - 1).getTimestamp(), manager.getLastActivityTime("s1").getTime());
    }

    /**
     * The classes of the collected messages in order, for comparison with List.of.
     */
    private List<Class<?>> messageTypes() {
        return messages.stream().map(Object::getClass).collect(Collectors.toList());
    }

    /**
     * Every call uses name "ideas" and state Open; the id may be null so that the kernel chooses
     * one.
     */
    private CreateSessionResult createSession(String id) {
        CreateSessionCommand command = new CreateSessionCommand();
        command.setId(id);
        command.setName("ideas");
        command.setState(SessionState.Open);
        return manager.createSession(command);
    }

    /**
     * The name "topic" is read back as the topic's text.
     */
    private CreateTopicResult createTopic(String sessionId) {
        CreateTopicCommand command = new CreateTopicCommand();
        command.setSessionId(sessionId);
        command.setName("topic");
        return manager.createTopic(command);
    }

    private CreatePromptResult createPrompt(String topicId) {
        CreatePromptCommand command = new CreatePromptCommand();
        command.setTopicId(topicId);
        command.setText("prompt");
        return manager.createPrompt(command);
    }

    /**
     * The creator is fixed as u1, while type and text pass through unchanged so tests can supply
     * blank or null values.
     */
    private CreateCardResult createCard(String topicId, String cardType, String text) {
        CreateCardCommand command = new CreateCardCommand();
        command.setTopicId(topicId);
        command.setCardType(cardType);
        command.setText(text);
        command.setCreatorId("u1");
        return manager.createCard(command);
    }

    /**
     * Static and taking the service, so the same helpers also query the kernels created with new,
     * which tests pass wherever a BrainstormingManagerService is expected.
     */
    private static GetSessionResult getSession(BrainstormingManagerService service, String id) {
        GetSessionCommand command = new GetSessionCommand();
        command.setId(id);
        return service.getSession(command);
    }

    private static GetTopicResult getTopic(BrainstormingManagerService service, String id) {
        GetTopicCommand command = new GetTopicCommand();
        command.setId(id);
        return service.getTopic(command);
    }

    private static GetPromptResult getPrompt(BrainstormingManagerService service, String id) {
        GetPromptCommand command = new GetPromptCommand();
        command.setId(id);
        return service.getPrompt(command);
    }

    private static GetCardResult getCard(BrainstormingManagerService service, String id) {
        GetCardCommand command = new GetCardCommand();
        command.setCardId(id);
        return service.getCard(command);
    }

    /**
     * Wraps a message list, sublists included, in a sync command without copying it.
     */
    private static SyncCommand syncCommand(List<BrainstormingMessage> messages) {
        SyncCommand command = new SyncCommand();
        command.setMessages(messages);
        return command;
    }
}
