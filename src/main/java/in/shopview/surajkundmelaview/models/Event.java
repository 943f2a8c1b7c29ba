/*
 * Holds one fair event: an id, a name and a duration kept as text, plus event_color and event_icon
 * as ints. It is a plain bean with a no-argument constructor and getter/setter pairs and no logic
 * of its own.
 */
package in.shopview.surajkundmelaview.models;

public class Event {
    private String event_id;
    private String event_name;
    /**
     * Free text; nothing here parses it into a length of time.
     */
    private String event_duration;
    private int event_color;
    private int event_icon;

    public Event() {
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_duration() {
        return event_duration;
    }

    public void setEvent_duration(String event_duration) {
        this.event_duration = event_duration;
    }

    public int getEvent_color() {
        return event_color;
    }

    public void setEvent_color(int event_color) {
        this.event_color = event_color;
    }

    public int getEvent_icon() {
        return event_icon;
    }

    public void setEvent_icon(int event_icon) {
        this.event_icon = event_icon;
    }
}
