/*
 * Request carrying a list of BrainstormingMessage objects of any concrete subclass; the list is
 * null until setMessages assigns it.
 */
package seeme.brainstorming.command;

import java.util.List;

import seeme.brainstorming.message.BrainstormingMessage;

public class SyncCommand extends BaseBrainstormingCommand {
    private List<BrainstormingMessage> messages;

    public List<BrainstormingMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<BrainstormingMessage> messages) {
        this.messages = messages;
    }
}
