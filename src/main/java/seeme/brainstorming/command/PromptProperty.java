/*
 * Prompt properties an UpdatePromptCommand can name; only Text exists.
 */
package seeme.brainstorming.command;

public enum PromptProperty {
    Text
}
