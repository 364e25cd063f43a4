/*
 * Request for sessions that adds no fields to txId.
 */
package seeme.brainstorming.command;

public class GetSessionsCommand extends BaseBrainstormingCommand {
}
