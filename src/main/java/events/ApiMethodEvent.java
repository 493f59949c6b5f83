package events;

/**
 * Posted when a list's data for an API method ("/api/new", "/api/top", ...) has arrived.
 */
public class ApiMethodEvent {

    public final String apiMethod;

    public ApiMethodEvent(String apiMethod) {
        this.apiMethod = apiMethod;
    }
}
