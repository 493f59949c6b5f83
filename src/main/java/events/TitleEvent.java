package events;

/**
 * Posted when the toolbar title should change; the activity shows {@link #title}.
 */
public class TitleEvent {

    public final String title;

    public TitleEvent(String title) {
        this.title = title;
    }
}
