/*
 * Fetches one URL on a background thread through HttpsURLConnection and reports to a weakly held
 * Callback on the main thread. doInBackground stores the first argument as the URL and runs
 * mainTask, which opens, connects and reads, then passes the body to handleInStream; subclasses
 * override that hook and put their output in webReturnResult. onPostExecute gives webReturnResult,
 * the operation id, the URL and the task itself to the callback, then clears both. cancelRead may
 * run on another thread: it sets a volatile flag and disconnects, and mainTask checks the flag
 * between steps.
 */
package com.privolor.keyboard.WebReadPack;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class WebDataReadTask extends AsyncTask<String, Void, String> implements WebConstants {

    public static final String EVENT_DELAYED_READ = "WebDataReadTask.EVENT_DELAYED_READ";

    public String TAG = "WEB";
    protected int responseCode = -1;
    protected int operationID = -1;
    /**
     * Weak so a pending task does not keep the receiver alive; once the receiver is collected,
     * onPostExecute skips the callback.
     */
    protected WeakReference<Callback> callbackObject = null;
    protected Object webReturnResult = null;
    protected volatile HttpsURLConnection webConnection = null;
    protected volatile InputStream webInStream = null;
    protected volatile boolean connectionCanceled = false;
    protected String webURL = "";

    public WebDataReadTask(Callback _callback, int _readOperationIndex) {
        callbackObject = new WeakReference<>(_callback);
        operationID = _readOperationIndex;
    }

    @Override
    protected String doInBackground(String... args) {
        webURL = args[0];
        return mainTask();
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG,
                " POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST");
        if (callbackObject != null) {
            Callback callback = callbackObject.get();
            if (callback != null) {
                // The callback receives webReturnResult, not the string returned by
                // doInBackground, and the base handleInStream leaves webReturnResult null.
                callback.callbackFxn(EVENT_DELAYED_READ, webReturnResult, operationID, getURL(), this);
            }
        }
        webReturnResult = null;
        callbackObject = null;
    }

    protected String getURL() {
        return webURL;
    }

    protected String handleInStream(InputStream _inStream_) {
        return "";
    }

    /**
     * The IllegalStateException is caught by mainTask's own catch, which turns it into the failure
     * path with an empty result.
     */
    protected void checkCanceled() {
        if (connectionCanceled) {
            cancelRead();
            throw new IllegalStateException();
        }
    }

    protected void cancelRead() {
        connectionCanceled = true;
        // Copies the volatile fields to locals so mainTask's finally setting them to null cannot
        // cause a null dereference between the check and the call.
        HttpsURLConnection connection_ = webConnection;
        InputStream inStream_ = webInStream;
        if (connection_ != null) {
            connection_.disconnect();
            Log.d(TAG, "connection = canceled");
        } else {
            Log.d(TAG, "connection = null");
        }
        if (inStream_ != null) {
            try {
                try {
                    inStream_.reset();
                } finally {
                    inStream_.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "CLOSE INPUTSTREAM EXCEPTION: " + e.getMessage());
                Log.d(TAG, " " + ((e == null) ? "null" : e.getCause()));
                Log.d(TAG, " " + ((e == null) ? "null" : e.getStackTrace()));
                Log.d(TAG, " " + ((e == null) ? "null" : e.toString()));
            }
        } else {
            Log.d(TAG, "stream = null");
        }
    }

    protected String mainTask() {

        String ret_ = "";
        String webURL_ = webURL;
        URL url_;
        try {
            url_ = new URL(webURL_);
            Log.d(TAG, "DATA A");
            // The cast needs an https URL; for an http URL openConnection returns a plain
            // HttpURLConnection and the ClassCastException goes to the catch below.
            webConnection = (HttpsURLConnection) url_.openConnection();
            webConnection.setReadTimeout(webReadTimeout /* milliseconds */);
            webConnection.setConnectTimeout(webConnectTimeout /* milliseconds */);
            webConnection.setRequestMethod(webRequestMethod);
            webConnection.setDoInput(true);
            checkCanceled();
            webConnection.connect();
            checkCanceled();
            responseCode = webConnection.getResponseCode();
            checkCanceled();
            webInStream = new BufferedInputStream(webConnection.getInputStream());
            checkCanceled();
            ret_ = handleInStream(webInStream);
            checkCanceled();
        } catch (Exception e) {
            Log.d(TAG, "EXCEPTION: " + e.getMessage());
            Log.d(TAG, " " + ((e == null) ? "null" : e.getCause()));
            Log.d(TAG, " " + ((e == null) ? "null" : e.getStackTrace()));
            Log.d(TAG, " " + ((e == null) ? "null" : e.toString()));
            // responseCode is set only once getResponseCode succeeds, so it stays -1 for earlier
            // failures, and the last branch logs those.
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                Log.d(TAG, " 404 - no page / json / image ...");
            } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Log.d(TAG, " 500 - server error ...");
            } else {
                Log.d(TAG, " READ TIMEOUT - MAKE SURE RECEIVER KNOWS THIS ");
            }
            ret_ = "";
            // Calling the hook with null lets a subclass set webReturnResult for the failure
            // before the callback reads it.
            handleInStream(null);
        } finally {
            // Closed and reset on every path so a later cancelRead finds no connection or stream to close.
            if (webInStream != null) {
                try {
                    webInStream.close();
                } catch (Exception e) {
                    Log.d(TAG, "CLOSE INPUTSTREAM EXCEPTION: " + e.getMessage());
                }
            }
            if (webConnection != null) {
                webConnection.disconnect();
            }
            webConnection = null;
            webInStream = null;
            // Clearing the flag keeps a cancel seen during this run from ending a later read by
            // the same object.
            connectionCanceled = false;
        }
        return ret_;
    }
}
