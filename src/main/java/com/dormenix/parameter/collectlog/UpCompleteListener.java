/*
 * Callback reporting whether an upload succeeded, with a message and the request id.
 */
package com.dormenix.parameter.collectlog;

public interface UpCompleteListener {
    void onComplete(boolean success, String msg, String requestId);
}
