/*
 * The two states a session can be in: open or closed.
 */
package seeme.brainstorming;

public enum SessionState {
    Open, Closed
}
