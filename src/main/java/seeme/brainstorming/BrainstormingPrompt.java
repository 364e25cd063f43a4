/*
 * Mutable bean for a prompt: an id, its text and the topic string it belongs to, all starting null
 * with plain accessors.
 */
package seeme.brainstorming;

public class BrainstormingPrompt {
    private String id;
    private String text;
    private String topic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
