/*
 * Single-method sink through which a BrainstormingMessage is published.
 */
package seeme.brainstorming.message;

public interface BrainstormingMessagePublisher {
    void publish(BrainstormingMessage message);
}
