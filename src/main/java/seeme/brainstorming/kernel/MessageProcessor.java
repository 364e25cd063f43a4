package seeme.brainstorming.kernel;

import seeme.brainstorming.message.BrainstormingMessage;

/**
 * A MessageProcessor processes brainstorming messages
 */
public interface MessageProcessor {
    /**
     * Handles one message and returns a boolean result to the caller.
     */
    public boolean process(BrainstormingMessage message);
}
