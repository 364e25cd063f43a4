/*
 * Keeps brainstorming sessions, topics, prompts and cards in a pluggable store and serves commands
 * that read and change them. Each changing command follows the same path: build a result carrying
 * the command's txId, look up the target and add a fault if it is missing, apply a factory,
 * updater or remover that writes to the store, then publish a message built by the message
 * factory. Incoming messages from elsewhere go through sync, which dispatches each one to a
 * processor keyed by its exact class; the processor applies it to the store and publishes it
 * again. Publishing a session hands out a short key that maps back to the session id.
 */
package seeme.brainstorming.kernel;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static seeme.brainstorming.command.BrainstormingFaults.SessionAlreadyExists;
import static seeme.brainstorming.command.BrainstormingFaults.UnknownCard;
import static seeme.brainstorming.command.BrainstormingFaults.UnknownPrompt;
import static seeme.brainstorming.command.BrainstormingFaults.UnknownSession;
import static seeme.brainstorming.command.BrainstormingFaults.UnknownTopic;
import static seeme.brainstorming.util.BrainstormingUtils.create;
import static seeme.brainstorming.util.Validation.trimAndCheckArgumentNotNullOrEmpty;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import seeme.brainstorming.BrainstormingCard;
import seeme.brainstorming.BrainstormingPrompt;
import seeme.brainstorming.BrainstormingSession;
import seeme.brainstorming.BrainstormingTopic;
import seeme.brainstorming.command.BaseBrainstormingCommand;
import seeme.brainstorming.command.BaseBrainstormingResult;
import seeme.brainstorming.command.BrainstormingFaults;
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
import seeme.brainstorming.command.GetMessagesResult;
import seeme.brainstorming.command.GetPromptCommand;
import seeme.brainstorming.command.GetPromptResult;
import seeme.brainstorming.command.GetPromptsCommand;
import seeme.brainstorming.command.GetPromptsResult;
import seeme.brainstorming.command.GetSessionCommand;
import seeme.brainstorming.command.GetSessionResult;
import seeme.brainstorming.command.GetSessionsCommand;
import seeme.brainstorming.command.GetSessionsResult;
import seeme.brainstorming.command.GetTopicCommand;
import seeme.brainstorming.command.GetTopicResult;
import seeme.brainstorming.command.GetTopicsCommand;
import seeme.brainstorming.command.GetTopicsResult;
import seeme.brainstorming.command.PromptProperty;
import seeme.brainstorming.command.PublishSessionCommand;
import seeme.brainstorming.command.PublishSessionResult;
import seeme.brainstorming.command.RemovePromptCommand;
import seeme.brainstorming.command.RemovePromptResult;
import seeme.brainstorming.command.RemoveSessionCommand;
import seeme.brainstorming.command.RemoveSessionResult;
import seeme.brainstorming.command.RemoveTopicCommand;
import seeme.brainstorming.command.RemoveTopicResult;
import seeme.brainstorming.command.SessionProperty;
import seeme.brainstorming.command.SyncCommand;
import seeme.brainstorming.command.SyncResult;
import seeme.brainstorming.command.TopicProperty;
import seeme.brainstorming.command.UpdateCardCommand;
import seeme.brainstorming.command.UpdateCardResult;
import seeme.brainstorming.command.UpdatePromptCommand;
import seeme.brainstorming.command.UpdatePromptResult;
import seeme.brainstorming.command.UpdateSessionCommand;
import seeme.brainstorming.command.UpdateSessionResult;
import seeme.brainstorming.command.UpdateTopicCommand;
import seeme.brainstorming.command.UpdateTopicResult;
import seeme.brainstorming.kernel.message.BrainstormingMessageFactory;
import seeme.brainstorming.message.BrainstormingMessage;
import seeme.brainstorming.message.BrainstormingMessagePublisher;
import seeme.brainstorming.message.CardCreatedMessage;
import seeme.brainstorming.message.CardUpdatedMessage;
import seeme.brainstorming.message.PromptCreatedMessage;
import seeme.brainstorming.message.PromptDeletedMessage;
import seeme.brainstorming.message.PromptUpdatedMessage;
import seeme.brainstorming.message.SessionCreatedMessage;
import seeme.brainstorming.message.SessionUpdatedMessage;
import seeme.brainstorming.message.TopicCreatedMessage;
import seeme.brainstorming.message.TopicDeletedMessage;
import seeme.brainstorming.message.TopicUpdatedMessage;
import seeme.brainstorming.service.api.BrainstormingManagerService;
import seeme.brainstorming.service.api.BrainstormingSyncService;
import seeme.brainstorming.store.BrainstormingStore;
import seeme.brainstorming.store.InMemoryBrainstormingStore;

public class BrainstormingKernel implements BrainstormingManagerService, BrainstormingSyncService {

  private static final Logger LOGGER = LoggerFactory.getLogger( BrainstormingKernel.class );

  /**
   * Random per kernel and handed to the message factory, so messages created here carry this
   * kernel's id.
   */
  private final String instanceId = UUID.randomUUID().toString();
  /**
   * When true, createKey skips random generation and returns one fixed key for every published
   * session.
   */
  private boolean singleInstance = false;
  /**
   * Shared by all kernels; only createKey draws from it.
   */
  private static final Random randomizer = new SecureRandom();

  /**
   * Filled only by publish(PublishSessionCommand) and read by getSessionIdForKey and createKey's
   * collision check; a concurrent map because lookups may run while a publish is in progress.
   */
  private Map<String, String> keyToSessionId = new ConcurrentHashMap<>();
  /**
   * Session id to the largest message timestamp seen by publish. Merging with Math::max keeps the
   * value from moving back: timestamps 100 then 90 for one session leave 100 stored.
   */
  private Map<String, Long> lastActivityTimes = new ConcurrentHashMap<>();

  /**
   * Filled by the instance initializer below when the kernel is built. The processors read the
   * store field only when they run, so a store set later through setStore is the one they use.
   * Lookup is by the message's exact runtime class, so a subclass of a listed message type finds
   * no processor.
   */
  private Map<Class<? extends BrainstormingMessage>, MessageProcessor> messageProcessors = new HashMap<>();
  {
    // Persists the session from the message without checking whether it already exists, so
    // receiving the same creation again overwrites the stored session with that copy.
    messageProcessors.put( SessionCreatedMessage.class, new MessageProcessor() {
      @Override
      public boolean process( BrainstormingMessage message ) {
        SessionCreatedMessage msg = ( SessionCreatedMessage ) message;
        store.persist(msg.getSession());
        // Forwards the received message object itself with its own txId, which also records its
        // timestamp as the session's last activity.
        publish( msg,msg.getTxId() );
        return true;
      }
    } );
    messageProcessors.put( SessionUpdatedMessage.class, new MessageProcessor() {
      @Override
      public boolean process( BrainstormingMessage message ) {
        SessionUpdatedMessage msg = ( SessionUpdatedMessage ) message;
        // An update for a session this store does not hold is dropped; the false result is ignored
        // by processMessage.
        if( getSession( msg.getSessionId() ) == null ) return false;
        store.persist(msg.getSession());
        publish( msg,msg.getTxId() );
        return true;
      }
    } );
    messageProcessors.put( TopicCreatedMessage.class, new MessageProcessor() {
      @Override
      public boolean process( BrainstormingMessage message ) {
        TopicCreatedMessage msg = ( TopicCreatedMessage ) message;
        BrainstormingTopic topic = msg.getTopic();
        BrainstormingSession session = getSession( topic.getSession() );
        if( session == null ) return false;
        // The contains check keeps the session's topic list free of duplicates when the same
        // creation message arrives more than once.
        if( !session.getTopics().contains( topic.getId() ) ) session.getTopics().add( topic.getId() );
        store.persist(topic);
        store.persist(session );
        publish( msg,msg.getTxId() );
        return true;
      }
    } );
    messageProcessors.put( TopicUpdatedMessage.class, new MessageProcessor() {
      @Override
      public boolean process( BrainstormingMessage message ) {
        TopicUpdatedMessage msg = ( TopicUpdatedMessage ) message;
        BrainstormingTopic updated = msg.getTopic();
        // Copies state and text onto the stored topic instead of persisting the message's copy, so
        // the stored topic keeps its own prompt and card lists.
        BrainstormingTopic original = store.getTopic( updated.getId() );
        if( original == null ) return false;
        if( !Objects.equals( original.getState(), updated.getState() ) ) {
          original.setState( updated.getState() );
        }
        if( !Objects.equals( original.getText(), updated.getText() ) ) {
          original.setText( updated.getText() );
        }
        store.persist(original);
        publish( msg,msg.getTxId() );
        return true;
      }
    } );
    messageProcessors.put( PromptCreatedMessage.class, new MessageProcessor() {
      @Override
      public boolean process( BrainstormingMessage message ) {
        PromptCreatedMessage msg = ( PromptCreatedMessage ) message;
        BrainstormingPrompt prompt = msg.getPrompt();
        BrainstormingTopic topic = store.getTopic( prompt.getTopic() );
        if( topic == null ) return false;
        // Same duplicate guard as for topics, here on the topic's prompt list; topic and prompt
        // are persisted together afterwards.
        if( !topic.getPrompts().contains( prompt.getId() ) ) topic.getPrompts().add( prompt.getId() );
        store.persist(topic,prompt);
        publish( msg,msg.getTxId() );
        return true;
      }
    } );
    messageProcessors.put( PromptDeletedMessage.class, new MessageProcessor() {
      @Override
      public boolean process( BrainstormingMessage message ) {
        PromptDeletedMessage msg = ( PromptDeletedMessage ) message;
        String promptId = msg.getPromptId();
        BrainstormingPrompt prompt = store.getPrompt( promptId );
        if( prompt == null ) return false;
        // The topic is looked up from the stored prompt, so the prompt id is unlinked from its
        // topic before the prompt itself is removed.
        BrainstormingTopic topic = store.getTopic( prompt.getTopic() );
        topic.getPrompts().remove( promptId );
        store.remove(prompt);
        store.persist(topic);
        publish( msg,msg.getTxId() );
        return true;
      }
    } );
    messageProcessors.put( PromptUpdatedMessage.class, new MessageProcessor() {
      @Override
      public boolean process( BrainstormingMessage message ) {
        PromptUpdatedMessage msg = ( PromptUpdatedMessage ) message;
        BrainstormingPrompt updated = msg.getPrompt();
        BrainstormingPrompt original = store.getPrompt( updated.getId() );
        if( original == null ) return false;
        // Only the text is taken from the incoming prompt; its other fields on the stored prompt
        // are kept.
        original.setText( updated.getText() );
        store.persist(original);
        publish( msg,msg.getTxId() );
        return true;
      }
    } );
    messageProcessors.put( CardCreatedMessage.class, new MessageProcessor() {
      @Override
      public boolean process( BrainstormingMessage message ) {
        CardCreatedMessage msg = ( CardCreatedMessage ) message;
        BrainstormingCard card = msg.getCard();
        // Both the topic and the session named by the card must exist locally, otherwise nothing
        // is changed.
        BrainstormingTopic topic = getTopic( card.getTopic() );
        BrainstormingSession session = getSession( card.getSession() );
        if( topic == null || session == null ) {
          return false;
        }
        String cardId = card.getId();
        // The card id is linked into both the topic and the session, and all three objects are
        // persisted in one call.
        topic.getCards().add( cardId );
        session.getCards().add( cardId );
        store.persist(session,topic,card);
        publish( msg,msg.getTxId() );
        return true;
      }
    } );
    messageProcessors.put( CardUpdatedMessage.class, new MessageProcessor() {
      @Override
      public boolean process( BrainstormingMessage message ) {
        CardUpdatedMessage msg = ( CardUpdatedMessage ) message;
        // No existence check: the incoming card replaces whatever the store holds under its id.
        store.persist(msg.getCard());
        publish( msg,msg.getTxId() );
        return true;
      }
    } );
    messageProcessors.put( TopicDeletedMessage.class, new MessageProcessor() {
      @Override
      public boolean process( BrainstormingMessage message ) {
        TopicDeletedMessage msg = ( TopicDeletedMessage ) message;
        String topicId = msg.getTopicId();
        BrainstormingTopic topic = store.getTopic( topicId );
        // The session comes from the message's session id, not from the stored topic, and both
        // must exist before the topic is unlinked and removed.
        BrainstormingSession session = store.getSession( msg.getSessionId() );
        if( topic == null || session == null ) return false;
        session.getTopics().remove( topicId );
        store.remove(topic);
        store.persist(session );
        publish( msg,msg.getTxId() );
        return true;
      }
    } );
  }

  /**
   * Accepts an id only if it is non-empty and not used by any object in the store, whatever its
   * type; createId loops until this holds.
   */
  private final Predicate<String> isValidId = new Predicate<String>() {
    @Override
    public boolean apply( String id ) {
      return !Strings.isNullOrEmpty( id ) && store.findObjectById( id ) == null;
    } };

  /**
   * Runs only after createTopic has confirmed that the session exists. The new topic id is added
   * to the session's topic list and both objects are persisted together.
   */
  private final Function<CreateTopicCommand, BrainstormingTopic> topicFactory
    = new Function<CreateTopicCommand, BrainstormingTopic>() {
    @Override
    public BrainstormingTopic apply( CreateTopicCommand command ) {
      String sessionId = command.getSessionId();
      BrainstormingSession session = getSession( sessionId );
      BrainstormingTopic topic = new BrainstormingTopic();
      topic.setId( createId() );
      topic.setText( command.getName() );
      topic.setSession( sessionId );
      session.getTopics().add( topic.getId() );
      store.persist(session,topic);
      LOGGER.debug( "Created topic {} in session {}", topic, sessionId );
      return topic;
    }
  };

  /**
   * Keeps the id requested by the command when it is free; a null, empty or already used id (even
   * one held by a topic or card) is replaced by a random UUID.
   */
  private final Function<CreateSessionCommand, BrainstormingSession> sessionFactory
    = new Function<CreateSessionCommand, BrainstormingSession>() {
    @Override
    public BrainstormingSession apply( CreateSessionCommand command ) {
      BrainstormingSession session = new BrainstormingSession();
      session.setId( createId( command.getId() ) );
      session.setName( command.getName() );
      session.setState( command.getState() );
      store.persist(session);
      LOGGER.debug( "Created session {}", session.getId() );
      return session;
    }
  };

  /**
   * createPrompt checks the topic first, so the topic here is assumed present; the prompt id is
   * appended to it and both are persisted together.
   */
  private final Function<CreatePromptCommand, BrainstormingPrompt> promptFactory
    = new Function<CreatePromptCommand, BrainstormingPrompt>() {
    @Override
    public BrainstormingPrompt apply( CreatePromptCommand command ) {
      String topicId = command.getTopicId();
      BrainstormingTopic topic = store.getTopic( topicId );
      BrainstormingPrompt prompt = new BrainstormingPrompt();
      prompt.setId( createId() );
      prompt.setText( command.getText() );
      prompt.setTopic( topicId );
      topic.getPrompts().add( prompt.getId() );
      store.persist(topic,prompt);
      LOGGER.debug( "Created prompt {} in topic {}", prompt.getId(), topicId );
      return prompt;
    }
  };

  /**
   * The card type and text stored are the values returned by the validation helper, not the raw
   * command fields. The session is taken from the topic rather than from the command, so card,
   * topic and session stay consistent.
   */
  private final Function<CreateCardCommand, BrainstormingCard> cardFactory
    = new Function<CreateCardCommand, BrainstormingCard>() {
    @Override
    public BrainstormingCard apply( CreateCardCommand command ) {
      String cardType = trimAndCheckArgumentNotNullOrEmpty( command.getCardType() );
      String text = trimAndCheckArgumentNotNullOrEmpty( command.getText() );
      String topicId = command.getTopicId();
      BrainstormingTopic topic = getTopic( topicId );
      BrainstormingSession session = getSession( topic.getSession() );
      BrainstormingCard card = new BrainstormingCard();
      card.setId( createId() );
      card.setCardType( cardType );
      card.setText( text );
      card.setTopic( topicId );
      card.setSession( topic.getSession() );
      card.setCreator( command.getCreatorId() );
      topic.getCards().add( card.getId() );
      session.getCards().add( card.getId() );
      store.persist(session,topic,card);
      LOGGER.debug( "Created card {} in topic {}", card.getId(), topicId );
      return card;
    }
  };

  /**
   * Built around the current store, so it must be rebuilt whenever the store changes; setStore
   * does so.
   */
  private BrainstormingMessageFactory messageFactory;
  /**
   * Optional; while null, publish only records activity times and sends nothing.
   */
  private BrainstormingMessagePublisher messagePublisher;
  private BrainstormingStore store;

  public BrainstormingKernel() {
    this( false );
  }

  /**
   * Starts with an in-memory store and a message factory bound to it and to this kernel's id.
   */
  public BrainstormingKernel( boolean singleInstance ) {
    this.singleInstance = singleInstance;
    this.store = new InMemoryBrainstormingStore();
    this.messageFactory = new BrainstormingMessageFactory( store, instanceId );
  }

  /**
   * A null store falls back to a new in-memory store. Objects held by the previous store are not
   * carried over, and the message factory is rebuilt so it reads from the new store.
   */
  public void setStore( BrainstormingStore store ) {
    if( store == null ) {
      LOGGER.info( "[store] is null - falling back to in-memory store" );
      store = new InMemoryBrainstormingStore();
    }
    this.store = store;
    this.messageFactory = new BrainstormingMessageFactory( store, instanceId );
  }

  public String getInstanceId() {
    return instanceId;
  }

  /**
   * The store's sessions are copied into a new list, so callers can change the list without
   * touching the store's collection.
   */
  @Override
  public GetSessionsResult getSessions( GetSessionsCommand command ) {
    GetSessionsResult result = result( GetSessionsResult.class, command );
    result.setSessions( new LinkedList<BrainstormingSession>( store.getSessions() ) );
    return result;
  }

  @Override
  public GetSessionResult getSession( GetSessionCommand command ) {
    GetSessionResult result = result( GetSessionResult.class, command );
    BrainstormingSession session = getSession( command.getId() );
    return session == null ? withFaults( result, UnknownSession ) : withSession( result, session );
  }

  private GetSessionResult withSession( GetSessionResult result, BrainstormingSession session ) {
    result.setSession( session );
    return result;
  }

  @Override
  public GetTopicResult getTopic( GetTopicCommand command ) {
    GetTopicResult result = result( GetTopicResult.class, command );
    BrainstormingTopic topic = getTopic( command.getId() );
    return topic == null ? withFaults( result, UnknownTopic ) : withTopic( result, topic );
  }

  @Override
  public GetTopicsResult getTopics( GetTopicsCommand command ) {
    GetTopicsResult result = result( GetTopicsResult.class, command );
    BrainstormingSession session = getSession( command.getSessionId() );
    if( session == null ) {
      return withFaults( result, UnknownSession );
    }
    result.setTopics( getTopics( session ) );
    return result;
  }

  /**
   * Resolves the session's topic ids one by one in list order, so the returned topics follow the
   * order in which they were linked.
   */
  private LinkedList<BrainstormingTopic> getTopics( BrainstormingSession session ) {
    LinkedList<BrainstormingTopic> topics = new LinkedList<BrainstormingTopic>();
    for( String id : session.getTopics() ) {
      topics.add( store.getTopic( id ) );
    }
    return topics;
  }

  /**
   * Resolves prompt ids in the order the topic lists them; used both for reads and for building
   * publish and removal sets.
   */
  private LinkedList<BrainstormingPrompt> getPrompts( BrainstormingTopic topic ) {
    LinkedList<BrainstormingPrompt> prompts = new LinkedList<>();
    for( String id : topic.getPrompts() ) {
      prompts.add( store.getPrompt( id ) );
    }
    return prompts;
  }

  @Override
  public GetPromptResult getPrompt( GetPromptCommand command ) {
    GetPromptResult result = result( GetPromptResult.class, command );
    BrainstormingPrompt prompt = getPrompt( command.getId() );
    return prompt == null ? withFaults( result, UnknownPrompt ) : withPrompt( result, prompt );
  }

  private BrainstormingPrompt getPrompt(String id) {
    return store.getPrompt( id );
  }

  /**
   * An unknown topic yields an UnknownTopic fault and no card; otherwise the created card is
   * returned and announced with the command's txId.
   */
  @Override
  public CreateCardResult createCard( CreateCardCommand command ) {
    CreateCardResult result = result( CreateCardResult.class, command );
    BrainstormingTopic topic = getTopic( command.getTopicId() );
    if( topic == null ) {
      return withFaults( result, UnknownTopic );
    }
    BrainstormingCard card = cardFactory.apply( command );
    if( card == null ) return result;
    result.setCard( card );
    publish( messageFactory.createCardCreatedMessage( card ),command.getTxId() );
    return result;
  }

  private BrainstormingCard getCard( String id ) {
    return store.getCard( id );
  }

  /**
   * The activity time is updated before the publisher check, so it advances even when no publisher
   * is set. The txId is stamped onto the message just before sending so receivers can tie it to
   * the command.
   */
  private void publish( BrainstormingMessage message, String txId ) {
    if( message != null ) lastActivityTimes.merge( message.getSessionId(), message.getTimestamp(), Math::max );
    if( message == null || messagePublisher == null ) return;
    message.setTxId( txId );
    messagePublisher.publish( message );
  }

  private GetPromptResult withPrompt(GetPromptResult result, BrainstormingPrompt prompt) {
    result.setPrompt( prompt );
    return result;
  }

  private GetTopicResult withTopic(GetTopicResult result, BrainstormingTopic topic) {
    result.setTopic( topic );
    return result;
  }

  private BrainstormingTopic getTopic( String id ) {
    return store.getTopic( id );
  }

  private BrainstormingSession getSession( String id ) {
    return store.getSession( id );
  }

  /**
   * Appends to the fault list that result() created, so several faults can pile up on one result.
   */
  private <T extends BaseBrainstormingResult> T withFaults( T result, BrainstormingFaults... faults ) {
    result.getFaults().addAll( Arrays.asList( faults ) );
    return result;
  }

  /**
   * Needs a result type that can be built reflectively with no arguments. Each result starts with
   * an empty fault list and the command's txId; a reflective failure is logged and rethrown
   * unchecked.
   */
  private <T extends BaseBrainstormingResult> T result( Class<T> type, BaseBrainstormingCommand command ) {
    try {
      T result = type.newInstance();
      result.setFaults( new LinkedList<BrainstormingFaults>() );
      result.setTxId( command.getTxId() );
      return result;
    } catch( InstantiationException | IllegalAccessException e ) {
      LOGGER.debug( "Error while creating result", e );
      throw new RuntimeException( e );
    }
  }

  /**
   * Checks only for an existing session with the requested id; an id held by another object type
   * is replaced with a fresh one inside the factory.
   */
  @Override
  public CreateSessionResult createSession( CreateSessionCommand command ) {
    CreateSessionResult result = result( CreateSessionResult.class, command );
    BrainstormingSession session = getSession( command.getId() );
    if( session != null ) {
      return withFaults( result, SessionAlreadyExists );
    }
    session = sessionFactory.apply( command );
    if( session == null ) return result;
    result.setSession( session );
    publish( messageFactory.createSessionCreatedMessage( session ),command.getTxId() );
    return result;
  }

  /**
   * An update that changes nothing makes the updater return FALSE, so the result comes back with
   * no session set, no fault and no message published.
   */
  @Override
  public UpdateSessionResult updateSession( UpdateSessionCommand command ) {
    UpdateSessionResult result = result( UpdateSessionResult.class, command );
    BrainstormingSession session = getSession( command.getSessionId() );
    if( session == null ) {
      return withFaults( result, UnknownSession );
    }
    if( failed( update( session ).apply( command ) ) ) {
      return result;
    }
    result.setSession( session );
    publish( messageFactory.createSessionUpdatedMessage( session ),command.getTxId() );
    return result;
  }

  private Function<UpdateSessionCommand, Boolean> update( BrainstormingSession session ) {
    return new SessionUpdater( session );
  }

  /**
   * Only an explicit FALSE counts as failure; TRUE and null both let the caller go on. For
   * example, failed(null) is false and failed(FALSE) is true.
   */
  private boolean failed( Boolean result ) {
    return result != null && !result;
  }

  /**
   * Same pattern as createSession: fault on an unknown session, otherwise create, persist and
   * publish a topic-created message.
   */
  @Override
  public CreateTopicResult createTopic( CreateTopicCommand command ) {
    CreateTopicResult result = result( CreateTopicResult.class, command );
    BrainstormingSession session = getSession( command.getSessionId() );
    if( session == null ) {
      return withFaults( result, UnknownSession );
    }
    BrainstormingTopic topic = topicFactory.apply( command );
    if( topic == null ) return result;
    result.setTopic( topic );
    publish( messageFactory.createTopicCreatedMessage( topic ),command.getTxId() );
    return result;
  }

  /**
   * As with sessions, an update that changes nothing returns the result without topic, fault or
   * message.
   */
  @Override
  public UpdateTopicResult updateTopic( UpdateTopicCommand command ) {
    UpdateTopicResult result = result( UpdateTopicResult.class, command );
    BrainstormingTopic topic = getTopic( command.getId() );
    if( topic == null ) {
      return withFaults( result, UnknownTopic );
    }
    if( failed( update( topic ).apply( command ) ) ) {
      return result;
    }
    result.setTopic( topic );
    publish( messageFactory.createTopicUpdatedMessage( topic ),command.getTxId() );
    return result;
  }

  private Function<UpdateTopicCommand, Boolean> update( BrainstormingTopic topic ) {
    return new TopicUpdater( topic );
  }

  private Function<UpdateCardCommand, Boolean> update( BrainstormingCard card ) {
    return new CardUpdater( card );
  }

  /**
   * The remover returns FALSE when the owning session does not list the topic; the result is then
   * returned with no topic set and nothing published.
   */
  @Override
  public RemoveTopicResult removeTopic( RemoveTopicCommand command ) {
    RemoveTopicResult result = result( RemoveTopicResult.class, command );
    BrainstormingTopic topic = getTopic( command.getId() );
    if( topic == null ) {
      return withFaults( result, UnknownTopic );
    }
    if( failed( remove( topic ).apply( command ) ) ) {
      return result;
    }
    result.setTopic( topic );
    publish( messageFactory.createTopicDeletedMessage( topic ), command.getTxId() );
    return result;
  }

  private TopicRemover remove( BrainstormingTopic topic ) {
    return new TopicRemover( topic );
  }

  /**
   * The topic is checked here so promptFactory can assume it exists.
   */
  @Override
  public CreatePromptResult createPrompt( CreatePromptCommand command ) {
    CreatePromptResult result = result( CreatePromptResult.class, command );
    BrainstormingTopic topic = getTopic( command.getTopicId() );
    if( topic == null ) {
      return withFaults( result, UnknownTopic );
    }
    BrainstormingPrompt prompt = promptFactory.apply( command );
    if( prompt == null ) return result;
    result.setPrompt( prompt );
    publish( messageFactory.createPromptCreatedMessage( prompt ),command.getTxId());
    return result;
  }

  /**
   * Fault on an unknown prompt; an update with no real text change returns an empty result and
   * publishes nothing.
   */
  @Override
  public UpdatePromptResult updatePrompt( UpdatePromptCommand command ) {
    UpdatePromptResult result = result( UpdatePromptResult.class, command );
    BrainstormingPrompt prompt = getPrompt( command.getId() );
    if( prompt == null ) {
      return withFaults( result, UnknownPrompt );
    }
    if( failed( update( prompt ).apply( command ) ) ) {
      return result;
    }
    result.setPrompt( prompt );
    publish( messageFactory.createPromptUpdatedMessage( prompt ),command.getTxId() );
    return result;
  }

  private Function<UpdatePromptCommand, Boolean> update( BrainstormingPrompt prompt ) {
    return new PromptUpdater( prompt );
  }

  /**
   * Removal fails quietly, with no fault, when the owning topic does not list the prompt.
   */
  @Override
  public RemovePromptResult removePrompt( RemovePromptCommand command ) {
    RemovePromptResult result = result( RemovePromptResult.class, command );
    BrainstormingPrompt prompt = getPrompt( command.getId() );
    if( prompt == null ) {
      return withFaults( result, UnknownPrompt );
    }
    if( failed( remove( prompt ).apply( command ) ) ) {
      return result;
    }
    result.setPrompt( prompt );
    publish( messageFactory.createPromptDeletedMessage( prompt ), command.getTxId() );
    return result;
  }

  private PromptRemover remove( BrainstormingPrompt prompt ) {
    return new PromptRemover( prompt );
  }

  /**
   * Applies the messages in their given order. The processors' boolean results are discarded, so
   * skipped messages leave no trace in the result. A message type with no processor throws and
   * stops the remaining messages.
   */
  @Override
  public SyncResult sync( SyncCommand command ) {
    SyncResult result = result( SyncResult.class, command );
    for( BrainstormingMessage message : command.getMessages() ) {
      processMessage( message );
    }
    return result;
  }

  public void setMessagePublisher( BrainstormingMessagePublisher publisher ) {
    messagePublisher = publisher;
  }

  /**
   * Throws UnsupportedOperationException for any message class missing from messageProcessors.
   */
  private void processMessage( BrainstormingMessage msg ) {
    MessageProcessor processor = messageProcessors.get( msg.getClass() );
    if( processor == null ) throw new UnsupportedOperationException( String.format( "Message '%s' not supported", msg.getClass().getSimpleName() ) );
    processor.process( msg );
  }

  private String createId() {
    return createId( null );
  }

  /**
   * Keeps drawing random UUIDs until isValidId accepts one. A null argument always fails the first
   * check, so createId() always yields a UUID; a free requested id such as "s1" is returned as is.
   */
  private String createId( String id ) {
    while( !isValidId.apply( id ) ) {
      id = UUID.randomUUID().toString();
    }
    return id;
  }

  /**
   * Null-safe inequality: two nulls count as equal, and a null against a value counts as
   * different.
   */
  private boolean different( Object o, Object s ) {
    return !Objects.equals( o, s );
  }

  /**
   * Applies only the properties the command lists. The session state is compared with !=, the
   * reviewed card id with a null-safe equality check. The session is persisted only if something
   * changed, and the returned flag is FALSE both for an empty property list and for a listed value
   * that already matched.
   */
  private final class SessionUpdater implements Function<UpdateSessionCommand, Boolean> {
    private final BrainstormingSession session;

    public SessionUpdater( BrainstormingSession session ) {
      this.session = session;
    }

    @Override
    public Boolean apply( UpdateSessionCommand command ) {
      if( session == null ) return FALSE;
      List<SessionProperty> propertiesToUpdate = command.getPropertiesToUpdate();
      if( propertiesToUpdate.isEmpty() ) return FALSE;
      Boolean changed = FALSE;
      if( propertiesToUpdate.contains( SessionProperty.SessionState ) && command.getSessionState() != session.getState() ) {
        session.setState( command.getSessionState() );
        changed = TRUE;
      }
      if( propertiesToUpdate.contains( SessionProperty.ReviewedCard ) && different( command.getReviewedCardId(), session.getReviewedCardId() ) ) {
        session.setReviewedCardId( command.getReviewedCardId() );
        changed = TRUE;
      }
      if( changed ){
        store.persist(session);
      }
      LOGGER.debug( "Updated session {}", session.getId() );
      return changed;
    }
  }

  /**
   * Same scheme as SessionUpdater for the topic's state and text; state uses !=, text uses a
   * null-safe comparison.
   */
  private final class TopicUpdater implements Function<UpdateTopicCommand, Boolean> {
    private final BrainstormingTopic topic;

    public TopicUpdater( BrainstormingTopic topic ) {
      this.topic = topic;
    }

    @Override
    public Boolean apply( UpdateTopicCommand command ) {
      if( topic == null ) return FALSE;
      List<TopicProperty> propertiesToUpdate = command.getPropertiesToUpdate();
      if( propertiesToUpdate.isEmpty() ) return FALSE;
      Boolean changed = FALSE;
      if( propertiesToUpdate.contains( TopicProperty.State ) && command.getState() != topic.getState() ) {
        topic.setState( command.getState() );
        changed = TRUE;
      }
      if( propertiesToUpdate.contains( TopicProperty.Text ) && different( command.getText(), topic.getText() ) ) {
        topic.setText( command.getText() );
        changed = TRUE;
      }
      if( changed ){
        store.persist(topic);
      }
      LOGGER.debug( "Updated topic {}", topic.getId() );
      return changed;
    }
  }

  /**
   * Only the comment text can be updated; any other listed property is ignored and on its own
   * yields FALSE.
   */
  private final class CardUpdater implements Function<UpdateCardCommand, Boolean> {
    private final BrainstormingCard card;

    public CardUpdater( BrainstormingCard card ) {
      this.card = card;
    }

    @Override
    public Boolean apply( UpdateCardCommand command ) {
      if( card == null ) return FALSE;
      List<CardProperty> propertiesToUpdate = command.getPropertiesToUpdate();
      if( propertiesToUpdate.isEmpty() ) return FALSE;
      Boolean changed = FALSE;
      if( propertiesToUpdate.contains( CardProperty.CommentText ) && different( command.getCommentText(), card.getCommentText() ) ) {
        card.setCommentText( command.getCommentText() );
        changed = TRUE;
      }
      if( changed ){
        store.persist(card);
      }
      LOGGER.debug( "Updated card {}", card.getId() );
      return changed;
    }
  }

  /**
   * Only the prompt text is applied; the prompt is persisted just when the text actually differs.
   */
  private final class PromptUpdater implements Function<UpdatePromptCommand, Boolean> {
    private final BrainstormingPrompt prompt;

    public PromptUpdater( BrainstormingPrompt prompt ) {
      this.prompt = prompt;
    }

    @Override
    public Boolean apply( UpdatePromptCommand command ) {
      if( prompt == null ) return FALSE;
      List<PromptProperty> propertiesToUpdate = command.getPropertiesToUpdate();
      if( propertiesToUpdate.isEmpty() ) return FALSE;
      Boolean changed = FALSE;
      if( propertiesToUpdate.contains( PromptProperty.Text ) && different( command.getText(), prompt.getText() ) ) {
        prompt.setText( command.getText() );
        changed = TRUE;
      }
      if( changed ){
        store.persist(prompt);
      }
      LOGGER.debug( "Updated prompt {}", prompt.getId() );
      return changed;
    }
  }

  /**
   * The topic id must be removed from the owning session's list first; only if that removal
   * succeeds is the topic deleted and the session persisted. Only the topic and the session's link
   * to it are touched.
   */
  private final class TopicRemover implements Function<RemoveTopicCommand, Boolean> {
    private final BrainstormingTopic topic;

    public TopicRemover( BrainstormingTopic topic ) {
      this.topic = topic;
    }

    @Override
    public Boolean apply( RemoveTopicCommand command ) {
      BrainstormingSession session = getSession( topic.getSession() );
      if( !session.getTopics().remove( topic.getId() ) ) return FALSE;
      store.remove(topic);
      store.persist(session);
      LOGGER.debug( "Removed topic {} from topic {}", topic.getId(), topic.getSession() );
      return TRUE;
    }
  }

  /**
   * Same pattern as TopicRemover, with the topic's prompt list as the owning link.
   */
  private final class PromptRemover implements Function<RemovePromptCommand, Boolean> {
    private final BrainstormingPrompt prompt;

    public PromptRemover( BrainstormingPrompt prompt ) {
      this.prompt = prompt;
    }

    @Override
    public Boolean apply( RemovePromptCommand command ) {
      BrainstormingTopic topic = getTopic( prompt.getTopic() );
      if( !topic.getPrompts().remove( prompt.getId() ) ) return FALSE;
      store.remove(prompt);
      store.persist(topic);
      LOGGER.warn( "Removed prompt {} from topic {}", prompt.getId(), prompt.getTopic() );
      return TRUE;
    }
  }

  /**
   * Checks the session first because getCreateMessages expects an existing session.
   */
  @Override
  public GetMessagesResult getMessages( GetMessagesCommand command ) {
    GetMessagesResult result = result( GetMessagesResult.class, command );
    if( getSession( command.getSessionId() ) == null ) {
      return withFaults( result, UnknownSession );
    }
    result.setMessages( getCreateMessages( command.getSessionId() ) );
    return result;
  }

  /**
   * Rebuilds a session as creation messages: the session first, then each topic followed by its
   * prompts. This order matches what the sync processors need, since a topic message needs its
   * session and a prompt message needs its topic to be applied. Cards are not included.
   */
  public List<BrainstormingMessage> getCreateMessages(String id) {
    BrainstormingSession session = getSession( id );
    List<BrainstormingMessage> createMessages = new LinkedList<>();
    createMessages.add( messageFactory.createSessionCreatedMessage( session ) );
    for( String topicId : session.getTopics() ) {
      BrainstormingTopic topic = getTopic( topicId );
      createMessages.add( messageFactory.createTopicCreatedMessage( topic ) );
      for( String promptId : topic.getPrompts() ) {
        createMessages.add( messageFactory.createPromptCreatedMessage( getPrompt( promptId ) ) );
      }
    }
    return createMessages;
  }

  /**
   * Publishes the card update first. If the card was the session's reviewed card, the reviewed id
   * is then cleared and persisted, and a session update goes out under the same txId.
   */
  @Override
  public UpdateCardResult updateCard( UpdateCardCommand command ) {
    UpdateCardResult result = result( UpdateCardResult.class, command );
    BrainstormingCard card = getCard( command.getCardId() );
    if( card == null ) {
      return withFaults( result, UnknownCard );
    }
    if( failed( update( card ).apply( command ) ) ) {
      return result;
    }
    result.setCard( card );
    BrainstormingSession session = getSession( card.getSession() );
    publish( messageFactory.createCardUpdatedMessage( card ),command.getTxId() );
    if( Objects.equals( card.getId(), session.getReviewedCardId() ) ) {
      session.setReviewedCardId( null );
      store.persist(session );
      publish( messageFactory.createSessionUpdatedMessage( session ),command.getTxId() );
    }
    return result;
  }

  /**
   * Synchronized so that picking a key in createKey and storing it cannot overlap between two
   * publish calls, which could otherwise hand the same key to two sessions. The command's session
   * must be non-null; topics, cards and prompts may each be null and are then skipped.
   */
  @Override
  public synchronized PublishSessionResult publish( PublishSessionCommand command ) {
    PublishSessionResult result = result( PublishSessionResult.class, command );
    BrainstormingSession session = command.getSession();
    List<BrainstormingTopic> topics = command.getTopics();
    List<BrainstormingCard> cards = command.getCards();
    List<BrainstormingPrompt> prompts = command.getPrompts();
    LOGGER.debug( "publishing session {}", session.getId() );
    store.persist( session );
    LOGGER.debug( "publishing topics: " + topics );
    if( topics != null ) store.persist( topics.toArray( new BrainstormingTopic[ topics.size() ] ) );
    LOGGER.debug( "publishing cards: " + cards );
    if( cards != null ) store.persist( cards.toArray( new BrainstormingCard[ cards.size() ] ) );
    LOGGER.debug( "publishing prompts: " + prompts );
    if( prompts != null ) store.persist( prompts.toArray( new BrainstormingPrompt[ prompts.size() ] ) );
    String key = createKey();
    result.setKey( key );
    keyToSessionId.put( key, session.getId() );
    return result;
  }

  /**
   * Builds four random decimal digits by string concatenation, so leading zeros are kept and there
   * are 10,000 possible keys, for example "0427". It retries while the key is taken. In
   * single-instance mode the fixed key is reused, so each publish replaces the previous session
   * mapping.
   */
  private String createKey() {
    if( singleInstance ) {
      return "single";
    }
    String key;
    do {
      key = "";
      for( int i = 0; i < 4; i++ ) {
        key += randomizer.nextInt( 10 );
      }
    } while( keyToSessionId.containsKey( key ) );
    return key;
  }

  public String getSessionIdForKey( String key ) {
    return keyToSessionId.get( key );
  }

  /**
   * Collects the full object graph of a stored session into a command for
   * publish(PublishSessionCommand). Prompts are gathered topic by topic in topic order.
   */
  public PublishSessionCommand createPublishSessionCommand( String sessionId ) {
    PublishSessionCommand command = create( PublishSessionCommand.class );
    BrainstormingSession session = getSession( sessionId );
    command.setSession( session );
    command.setTopics( getTopics( session ) );
    command.setCards( getCards( session ) );
    List<BrainstormingPrompt> prompts = new LinkedList<>();
    for( BrainstormingTopic topic : command.getTopics() ) {
      prompts.addAll( getPrompts( topic ) );
    }
    command.setPrompts( prompts );
    return command;
  }

  /**
   * Resolves the session's card ids in the order the session lists them.
   */
  private List<BrainstormingCard> getCards( BrainstormingSession session ) {
    LinkedList<BrainstormingCard> cards = new LinkedList<>();
    for( String id : session.getCards() ) {
      cards.add( store.getCard( id ) );
    }
    return cards;
  }

  /**
   * Returns the topic's prompts in list order, or an UnknownTopic fault.
   */
  @Override
  public GetPromptsResult getPrompts( GetPromptsCommand command ) {
    GetPromptsResult result = result( GetPromptsResult.class, command );
    BrainstormingTopic topic = getTopic( command.getTopicId() );
    if( topic == null ) {
      return withFaults( result, UnknownTopic );
    }
    result.setPrompts( getPrompts( topic ) );
    return result;
  }

  @Override
  public GetCardResult getCard( GetCardCommand command ) {
    GetCardResult result = result( GetCardResult.class, command );
    BrainstormingCard card = getCard( command.getCardId() );
    return card == null ? withFaults( result, UnknownCard ) : withCard( result, card );
  }

  private GetCardResult withCard( GetCardResult result, BrainstormingCard card ) {
    result.setCard( card );
    return result;
  }

  /**
   * Returns null for a session id that has never had a message go through publish.
   */
  @Override
  public Date getLastActivityTime( String id ){
    Long time = lastActivityTimes.get( id );
    return time == null ? null : new Date( time );
  }

  /**
   * Prompts and cards are resolved through the session's and topics' id lists before the session
   * itself is removed, since those lists are the only way to find them. Removal runs from the
   * leaves up: prompts with their topic, then cards, then the session, and finally a
   * session-deleted message is published.
   */
  @Override
  public RemoveSessionResult removeSession( RemoveSessionCommand command ){
    RemoveSessionResult result = result( RemoveSessionResult.class, command );
    BrainstormingSession session = getSession( command.getId() );
    if( session == null ) {
      return withFaults( result, UnknownSession );
    }
    for( BrainstormingTopic topic : getTopics( session ) ) {
      store.remove( getPrompts( topic ).toArray() );
      store.remove( topic );
    }
    store.remove( getCards( session ).toArray() );
    store.remove( session );
    LOGGER.debug( "Removed session {}", session.getId() );
    result.setSession( session );
    publish( messageFactory.createSessionDeletedMessage( session ), command.getTxId() );
    return result;
  }

}
