/*
 * Fault codes a result can carry in its faults list.
 */
package seeme.brainstorming.command;

public enum BrainstormingFaults {
    SessionAlreadyExists, UnknownCard, UnknownPrompt, UnknownSession, UnknownTopic
}
