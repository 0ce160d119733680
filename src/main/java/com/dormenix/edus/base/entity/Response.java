/*
 * Generic auth-server envelope with a status, a message and a payload of type T; AuthService uses
 * it as Response<IotMessage>.
 */
package com.dormenix.edus.base.entity;

/**
 * Auth server reply: status 0 is success, data is the payload.
 */
public class Response<T> {
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints data through its own toString, so an IotMessage payload shows its iotUrl.
        return "Response{status=" + status + ", message='" + message + "', data=" + data + "}";
    }
}
