/*
 * Card properties an UpdateCardCommand can name; only CommentText exists.
 */
package seeme.brainstorming.command;

public enum CardProperty {
    CommentText
}
