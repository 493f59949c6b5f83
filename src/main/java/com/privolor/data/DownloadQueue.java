/*
 * Keeps a list of download requests identified by package name and stores it as JSON in shared
 * preferences. getRequest returns an existing request or appends a new one, removeRequest drops
 * one found by the same lookup, and write and read serialize the whole queue with Gson. The
 * SharedPreferences handle is a static field opened by whichever of read or write runs first and
 * reused afterwards. PREF_NAME and PREF_FILE hold the same string, so both open the same file and
 * use it as the key.
 */
package com.privolor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;

public class DownloadQueue {

  private static final String TAG = "DownloadQueue";

  public static final String PREF_NAME = "download_manager_queue";
  public static final String PREF_FILE = "download_manager_queue";
  /**
   * Static, so Gson leaves it out of the JSON, and it is shared by every queue instance.
   */
  public static SharedPreferences sharedPreferences;

  /**
   * Null until the first request is created or a stored queue is read back, so callers of getAll
   * must handle null.
   */
  List<DownloadRequest> queue;

  public List<DownloadRequest> getAll() {
    return queue;
  }

  public static class DownloadRequest {

    public String unzipPath;

    public enum State{
      idle, pending, downloading, error, success, pending_wifi
    }
    /**
     * Every new request starts idle; setState logs each change together with the package name.
     */
    private State state = State.idle;

    public String fullUrl;
    public String packageName;// used also to identify request
    public DownloadRequest(String packageName, String fullUrl) {
      this.packageName = packageName;
      this.fullUrl = fullUrl;
    }

    public State getState() {
      return state;
    }

    public String actionablePayload;

    public void setActionablePayload(String actionablePayload) {
      this.actionablePayload = actionablePayload;
    }

    public void setState(State state) {
      Log.d(TAG,"request " + packageName +"state "+ state);
      this.state = state;
    }

    public void setUnzipPath(String path) {
      this.unzipPath = path;
    }

    @Override public String toString() {
      StringBuilder request =new StringBuilder();
      request.append("{");
      request.append(packageName);request.append(" state ");
      request.append(state);
      request.append("}");
      return request.toString();
    }
  }



  /**
   * Returns the request for exactly this packageName.
   */
  public DownloadRequest get(String packageName){
    // Linear scan that returns the first request whose packageName equals the argument; it returns
    // null when the queue was never created or nothing matches.
    if(queue == null)
      return null;
    for (DownloadRequest request: queue) {
      if(request.packageName.equals(packageName))
        return request;
    }
    return null;
  }


  public DownloadRequest getRequest(String packageName, String fullUrl) {
    //find existing
    DownloadRequest existing = get(packageName);

    // A matching request is returned as is, even if its fullUrl differs from the one passed now;
    // the given url is used only when a new request is made.
    if(existing != null)
      return existing;

    // create it
    existing = new DownloadRequest(packageName, fullUrl);
    if(queue == null)
      queue = new ArrayList<>();
    queue.add(existing);

    return existing;
  }
  /**
   * Uses the same match as get.
   */
  public void removeRequest(String packageName) {
    DownloadRequest request = get(packageName);
    if(request!=null){
      queue.remove(request);
    }else Log.e(TAG,"cannot remove request " + packageName +" not found in queue");
  }

  public void write(Context context){
    write(context, this);
  }

  /**
   * Serializes the request list to JSON and saves it with apply, which writes asynchronously. A
   * handle is opened from this context only if none is cached yet.
   */
  public static void write(Context context, DownloadQueue queue) {
    Log.d(TAG, "write queue " + queue.toString());
    Gson gson = new GsonBuilder().create();
    String json = gson.toJson(queue);
    if (sharedPreferences == null) {
      sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    sharedPreferences.edit().putString(PREF_NAME, json).apply();
  }

  public static DownloadQueue read(Context context) {
    DownloadQueue downloadQueue;

    downloadQueue = new DownloadQueue();

    if (sharedPreferences == null) {
      sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    // Missing or empty JSON gives a new downloadQueue whose list is still null.
    String json = sharedPreferences.getString(PREF_NAME, "");
    if (StringUtils.isEmpty(json)) {
      return downloadQueue;
    }

    Gson gson = new GsonBuilder().create();
    // Replaces the empty queue with the one Gson builds from the stored JSON, so the result
    // reflects the last write.
    downloadQueue = gson.fromJson(json, DownloadQueue.class);
    Log.d(TAG, "read appHistory " + downloadQueue.toString());
    return downloadQueue;
  }

  @Override
  public String toString() {
    StringBuffer stringBuffer = new StringBuffer();
    // Prints "[empty queue]" for both a null and an empty list; otherwise it prints one request
    // per line.
    if (queue == null || queue.size() == 0)
      return "[empty queue]";
    for (DownloadRequest request: queue) {
      stringBuffer.append(request.toString());
      stringBuffer.append("\n");
    }
    return stringBuffer.toString();
  }

  private boolean isEmpty() {
    if (queue == null || queue.size() == 0)
      return true;
    return false;
  }
}
