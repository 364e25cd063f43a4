/*
 * Result listing BrainstormingMessage objects, whose concrete subclasses carry the created,
 * updated or deleted record; the list is null until set.
 */
package seeme.brainstorming.command;

import java.util.List;

import seeme.brainstorming.message.BrainstormingMessage;

public class GetMessagesResult extends BaseBrainstormingResult {
    private List<BrainstormingMessage> messages;

    public List<BrainstormingMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<BrainstormingMessage> messages) {
        this.messages = messages;
    }
}
