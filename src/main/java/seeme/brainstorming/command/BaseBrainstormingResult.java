/*
 * Base class of the result types, holding the txId string and a list of BrainstormingFaults; the
 * list stays null until setFaults assigns it.
 */
package seeme.brainstorming.command;

import java.util.List;

public class BaseBrainstormingResult {
    private String txId;
    private List<BrainstormingFaults> faults;

    public String getTxId() {
        return txId;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }

    public List<BrainstormingFaults> getFaults() {
        return faults;
    }

    public void setFaults(List<BrainstormingFaults> faults) {
        this.faults = faults;
    }
}
