package com.privolor.utils;

/**
 * How loading a page's resource (video, image) ended.
 */
public enum ResourceLoadedState {
    Loaded,
    Error
}
