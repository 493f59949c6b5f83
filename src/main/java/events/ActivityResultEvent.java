/*
 * Carries one activity result to bus subscribers.
 */
package events;

import android.content.Intent;

/**
 * Posted from the activity's onActivityResult.
 */
public class ActivityResultEvent {

    public final int resultCode;
    public final int requestCode;
    public final Intent data;

    /**
     * The arguments are resultCode then requestCode, the reverse of onActivityResult's parameter
     * order.
     */
    public ActivityResultEvent(int resultCode, int requestCode, Intent data) {
        this.resultCode = resultCode;
        this.requestCode = requestCode;
        this.data = data;
    }
}
