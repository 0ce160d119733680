/*
 * Outcome of an auth step: success, or failure with a message.
 */
package com.dormenix.edus.base.auth;

public interface AuthListener {
    void onSuccess();

    void onError(String message);
}
