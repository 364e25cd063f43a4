/*
 * Request to create a session; unlike the other create commands shown, it carries the new record's
 * own id, along with a name and a starting SessionState.
 */
package seeme.brainstorming.command;

import seeme.brainstorming.SessionState;

public class CreateSessionCommand extends BaseBrainstormingCommand {
    private String id;
    private String name;
    private SessionState state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SessionState getState() {
        return state;
    }

    public void setState(SessionState state) {
        this.state = state;
    }
}
