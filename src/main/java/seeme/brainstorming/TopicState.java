/*
 * The two states a topic can be in: open or closed.
 */
package seeme.brainstorming;

public enum TopicState {
    Open, Closed
}
