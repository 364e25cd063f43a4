/*
 * Topic properties an UpdateTopicCommand can name: State and Text.
 */
package seeme.brainstorming.command;

public enum TopicProperty {
    State, Text
}
