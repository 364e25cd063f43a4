/*
 * Message for a deleted session; the inherited sessionId is its only identifier.
 */
package seeme.brainstorming.message;

public class SessionDeletedMessage extends BrainstormingMessage {
}
