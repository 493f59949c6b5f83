package com.privolor.WebReadPack;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/*
 * WebReadTask reads asynchronously on a separate thread from main UI
 */
public class WebDataReadTask extends AsyncTask<String, Void, String>
{
    // ASYNCHRONOUS CALLBACK EVENTS: used for callbacks
    public static final String EVENT_DELAYED_READ = "WebDataReadTask.EVENT_DELAYED_READ";


    // PUBLIC OBJECTS
    public String TAG = "WEB";  // public so inherited classes can use debugging

    // PROTECTED OBJECTS: references to all important stored objects
    protected String webURL                             = "";                // specifically what we're downloading
    protected int responseCode                          = -1;                // response from server on webpage
    protected int operationID                           = -1;                // operation ID that the caller can use to distinguish webpage reads
    protected WeakReference<Callback> callbackObject    = null;
    protected Object webReturnResult                    = null;
    protected HttpsURLConnection webConnection          = null;
    protected InputStream webInStream                   = null;
    protected boolean connectionCanceled                = false;             // whether or not connection is canceled


    /*
     * WebReadTask gets called elsewhere
     * you call .execute() from that object passing in the full
     * http address of the webpage data you want to view
     */
    public WebDataReadTask(Callback call, int operationID)
    {
        callbackObject = new WeakReference<>(call);
        this.operationID = operationID;
    }


    /*
     * cancelRead cleans up the connection and input stream
     */
    protected void cancelRead()
    {
        connectionCanceled = true;

        if(webConnection != null)
        {
            webConnection.disconnect();
            Log.d(TAG, "connection = canceled");
        }
        else Log.d(TAG, "connection = null");

        if(webInStream != null)
        {
            try
            {
                try
                {
                    webInStream.reset();
                }
                finally
                {
                    webInStream.close();
                }
            }
            catch(Exception e)
            {
                Log.d(TAG, "CLOSE INPUTSTREAM EXCEPTION: " + e.getMessage());
                Log.d(TAG, " " + e.getCause());
                Log.d(TAG, " " + e.getStackTrace());
                Log.d(TAG, " " + e.toString());
            }
        }
        else
        {
            Log.d(TAG, "stream = null");
        }
    }


    /*
     * checkCanceled throws a IllegalStateException
     * this is just to ensure thread is killed so it can fastforward to onPostExecute and notify its caller
     */
    protected void checkCanceled()
    {
        if (connectionCanceled)
        {
            cancelRead();
            throw new IllegalStateException();
        }
    }


    /*
     * doInBackground stores the URL and passes the work to mainTask()
     */
    @Override
    protected String doInBackground(String... params)
    {
        webURL = params[0];
        return mainTask();
    }


    /*
     * getURL is how caller will know which URL was read
     */
    protected String getURL()
    {
        return webURL;
    }


    /*
     * handleInStream is meant to be overridden by derived classes since what to do
     * with the returned webpage data changes from the child class to child class:
     */
    protected String handleInStream(InputStream reader)
    {
        return "";
    }


    /*
     * mainTask does all the work BUT it is the same for different instances
     * all instance-specific data is kept in fields
     * mainTask is reused by all child classes, each class overrides
     * handleInStream()
     */
    protected String mainTask()
    {
        URL url;
        try
        {
            url = new URL(webURL);
            Log.d(TAG, "DATA A");

            webConnection = (HttpsURLConnection) url.openConnection();          // if fail exception thrown right here
            webConnection.setReadTimeout(2000);         // milliseconds

            webConnection.setConnectTimeout(3000);      // milliseconds
            webConnection.setRequestMethod("GET");
            webConnection.setDoInput(true);
            checkCanceled();

            webConnection.connect();            // may take long if no connection
            checkCanceled();

            // grab response code
            responseCode = webConnection.getResponseCode();      // if fail exception thrown right here
            checkCanceled();

            // read result
            webInStream = new BufferedInputStream(webConnection.getInputStream());
            checkCanceled();
            String result = handleInStream(webInStream);
            checkCanceled();
            return result;
        }

        // VARIOUS EXCEPTIONS
        catch(Exception e)
        {
            Log.d(TAG, "EXCEPTION: " + e.getMessage());
            Log.d(TAG, " " + e.getCause());
            Log.d(TAG, " " + e.getStackTrace());
            Log.d(TAG, " " + e.toString());

            // no webpage/jpg/data
            if(responseCode == 404)
                Log.d(TAG, " 404 - no page / json / image ...");

                // 500 - server error
            else if(responseCode == 500)
                Log.d(TAG, " 500 - server error ...");

            // READ TIMEOUT - NOT SURE WHAT HAPPENED
            else
                Log.d(TAG, " READ TIMEOUT - MAKE SURE RECEIVER KNOWS THIS ");

            // call handler with null stream so the derived class can react to the failure
            handleInStream(null);

            return "";
        }

        // ALWAYS EXECUTED
        finally
        {
            webConnection                   = null;
            webInStream                     = null;
            connectionCanceled              = false;
        }
    }


    /*
     * onPostExecute is within the main UI thread and thus can call/access all UI objects
     * we use onPostExecute to let its owner OBJECT know that it has finished its asynchronous load
     */
    @Override
    protected void onPostExecute(String filepassed)
    {
        Log.d(TAG, " POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST POST");

        if(callbackObject != null)
        {
            Callback callback = callbackObject.get();
            if(callback != null)
                callback.callbackFxn(EVENT_DELAYED_READ, webReturnResult, operationID, getURL(), this);
        }

        // clean up
        webReturnResult             = null;
        callbackObject              = null;
    }

}
