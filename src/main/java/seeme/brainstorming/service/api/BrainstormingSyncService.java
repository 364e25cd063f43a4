/*
 * Declares three command-in, result-out operations served by the kernel: sync applies messages
 * from another instance, publish stores a session under a returned key, and getMessages returns
 * one session's messages.
 */
package seeme.brainstorming.service.api;

import seeme.brainstorming.command.GetMessagesCommand;
import seeme.brainstorming.command.GetMessagesResult;
import seeme.brainstorming.command.PublishSessionCommand;
import seeme.brainstorming.command.PublishSessionResult;
import seeme.brainstorming.command.SyncCommand;
import seeme.brainstorming.command.SyncResult;

public interface BrainstormingSyncService {
    SyncResult sync(SyncCommand command);

    PublishSessionResult publish(PublishSessionCommand command);

    GetMessagesResult getMessages(GetMessagesCommand command);
}
