/*
 * Result of a sync; it adds nothing to txId and faults.
 */
package seeme.brainstorming.command;

public class SyncResult extends BaseBrainstormingResult {
}
