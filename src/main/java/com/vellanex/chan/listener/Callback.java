/*
 * Declares one finish() hook that signals some work has completed.
 */
package com.vellanex.chan.listener;

public interface Callback {

    void finish();

}
