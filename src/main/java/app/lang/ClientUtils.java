package app.lang;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.privolor.keyboard.R;

/**
 * The dictionary pack's view of its clients (the keyboards that use its dictionaries).
 */
public class ClientUtils {

    /**
     * A client is known when the dictionary pack (the provider of R.string.authority) answers for
     * its dictionary list.
     */
    public static boolean isKnownClient(Context context, String clientId) {
        final Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getString(R.string.authority))
                .appendPath(clientId)
                .appendPath("list")
                .appendQueryParameter("protocol", "2")
                .build();
        final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * The dictionary pack's list of word lists for the client; the caller closes the cursor.
     */
    public static Cursor queryDictionaries(Context context, String clientId) {
        final Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getString(R.string.authority))
                .appendPath(clientId)
                .appendPath("list")
                .appendQueryParameter("protocol", "2")
                .build();
        return context.getContentResolver().query(uri, null, null, null, null);
    }
}
