/*
 * Abstract base for every message type, carrying an instance string, a long timestamp, the txId
 * and the id of the session the message concerns; most subclasses add the affected record or its
 * id.
 */
package seeme.brainstorming.message;

public abstract class BrainstormingMessage {
    private String instance;
    /**
     * Defaults to 0 until set; this class fixes no unit for it.
     */
    private long timestamp;
    private String txId;
    private String sessionId;

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTxId() {
        return txId;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
