package seeme.brainstorming.message;

/**
 * Registered as an OSGi service, it hears every message the kernel announces.
 */
public interface BrainstormingObserver {
    void onBrainstormingMessage(BrainstormingMessage message);
}
