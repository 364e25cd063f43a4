/*
 * Result of publishing a session, returning a key string along with txId and faults.
 */
package seeme.brainstorming.command;

public class PublishSessionResult extends BaseBrainstormingResult {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
