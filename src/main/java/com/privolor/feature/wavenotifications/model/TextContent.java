package com.privolor.feature.wavenotifications.model;

import java.io.Serializable;

/**
 * One translation of a notification's texts, read from text_content in notifications.json.
 */
public class TextContent implements Serializable {
    private String language;
    private String title;
    private String subtitle;

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
