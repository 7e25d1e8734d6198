/*
 * Callback through which loadAdConfig hands over the fetched config lines.
 */
package com.melvinor.util;

/**
 * Receives the remote config's entries on the main thread, or null when it could not be had.
 */
public interface ConfigListener {
    void onConfigReceived(String[] config);
}
