package com.fennono.mobile.utils;

/**
 * Receives the stats server's answer to a fraud request, or null when the post failed.
 */
public interface CallBack {

    void onResult(String result);
}
