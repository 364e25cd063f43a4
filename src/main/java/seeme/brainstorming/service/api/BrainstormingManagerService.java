/*
 * Service contract for managing sessions, topics, prompts and cards. Every operation except the
 * last takes a command object and returns its paired result type, so each call passes a txId in
 * and gets a txId and a faults list back. Cards have get, create and update but no remove, and
 * prompts are reached either by their own id or through their topic id.
 */
package seeme.brainstorming.service.api;

import java.util.Date;

import seeme.brainstorming.command.CreateCardCommand;
import seeme.brainstorming.command.CreateCardResult;
import seeme.brainstorming.command.CreatePromptCommand;
import seeme.brainstorming.command.CreatePromptResult;
import seeme.brainstorming.command.CreateSessionCommand;
import seeme.brainstorming.command.CreateSessionResult;
import seeme.brainstorming.command.CreateTopicCommand;
import seeme.brainstorming.command.CreateTopicResult;
import seeme.brainstorming.command.GetCardCommand;
import seeme.brainstorming.command.GetCardResult;
import seeme.brainstorming.command.GetPromptCommand;
import seeme.brainstorming.command.GetPromptResult;
import seeme.brainstorming.command.GetPromptsCommand;
import seeme.brainstorming.command.GetPromptsResult;
import seeme.brainstorming.command.GetSessionCommand;
import seeme.brainstorming.command.GetSessionResult;
import seeme.brainstorming.command.GetSessionsCommand;
import seeme.brainstorming.command.GetSessionsResult;
import seeme.brainstorming.command.GetTopicCommand;
import seeme.brainstorming.command.GetTopicResult;
import seeme.brainstorming.command.GetTopicsCommand;
import seeme.brainstorming.command.GetTopicsResult;
import seeme.brainstorming.command.RemovePromptCommand;
import seeme.brainstorming.command.RemovePromptResult;
import seeme.brainstorming.command.RemoveSessionCommand;
import seeme.brainstorming.command.RemoveSessionResult;
import seeme.brainstorming.command.RemoveTopicCommand;
import seeme.brainstorming.command.RemoveTopicResult;
import seeme.brainstorming.command.UpdateCardCommand;
import seeme.brainstorming.command.UpdateCardResult;
import seeme.brainstorming.command.UpdatePromptCommand;
import seeme.brainstorming.command.UpdatePromptResult;
import seeme.brainstorming.command.UpdateSessionCommand;
import seeme.brainstorming.command.UpdateSessionResult;
import seeme.brainstorming.command.UpdateTopicCommand;
import seeme.brainstorming.command.UpdateTopicResult;

public interface BrainstormingManagerService {
    /**
     * Takes a command with no fields beyond txId and returns a list of sessions.
     */
    GetSessionsResult getSessions(GetSessionsCommand command);

    GetSessionResult getSession(GetSessionCommand command);

    /**
     * The command supplies the session's own id, and BrainstormingFaults includes
     * SessionAlreadyExists among its codes.
     */
    CreateSessionResult createSession(CreateSessionCommand command);

    /**
     * The command names the session by sessionId and lists SessionProperty values alongside their
     * value fields.
     */
    UpdateSessionResult updateSession(UpdateSessionCommand command);

    RemoveSessionResult removeSession(RemoveSessionCommand command);

    GetTopicResult getTopic(GetTopicCommand command);

    /**
     * Lists topics by the owning session's id, whereas getTopic looks one up by its own id.
     */
    GetTopicsResult getTopics(GetTopicsCommand command);

    CreateTopicResult createTopic(CreateTopicCommand command);

    UpdateTopicResult updateTopic(UpdateTopicCommand command);

    RemoveTopicResult removeTopic(RemoveTopicCommand command);

    GetPromptResult getPrompt(GetPromptCommand command);

    /**
     * Lists prompts by the owning topic's id, whereas getPrompt looks one up by its own id.
     */
    GetPromptsResult getPrompts(GetPromptsCommand command);

    CreatePromptResult createPrompt(CreatePromptCommand command);

    UpdatePromptResult updatePrompt(UpdatePromptCommand command);

    RemovePromptResult removePrompt(RemovePromptCommand command);

    GetCardResult getCard(GetCardCommand command);

    /**
     * Unlike the other create calls, the command names a creator as well as the parent topic.
     */
    CreateCardResult createCard(CreateCardCommand command);

    UpdateCardResult updateCard(UpdateCardCommand command);

    /**
     * The only operation outside the command pattern: it takes a raw session id and returns a
     * java.util.Date, with no txId or faults list to report an unknown session.
     */
    Date getLastActivityTime(String sessionId);
}
