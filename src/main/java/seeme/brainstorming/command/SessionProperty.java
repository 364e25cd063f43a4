/*
 * Session properties an UpdateSessionCommand can name: state and reviewed card.
 */
package seeme.brainstorming.command;

public enum SessionProperty {
    SessionState, ReviewedCard
}
