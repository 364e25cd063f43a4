/*
 * Request to remove one topic by its id, plus txId.
 */
package seeme.brainstorming.command;

public class RemoveTopicCommand extends BaseBrainstormingCommand {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
