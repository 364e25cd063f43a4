/*
 * Base class of every command type here; it holds only the txId string they share.
 */
package seeme.brainstorming.command;

public class BaseBrainstormingCommand {
    private String txId;

    public String getTxId() {
        return txId;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }
}
