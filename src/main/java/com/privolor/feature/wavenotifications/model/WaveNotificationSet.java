/*
 * Serializable group of notifications that share a set id and a recurrence count; EMPTY is a
 * shared default instance.
 */
package com.privolor.feature.wavenotifications.model;

import java.io.Serializable;
import java.util.List;

public class WaveNotificationSet implements Serializable {
    public String set_id;
    public List<WaveNotification> notifications;
    public int reccurence;
    public static WaveNotificationSet EMPTY = new WaveNotificationSet();
}
