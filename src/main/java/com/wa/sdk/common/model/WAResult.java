/*
 * A mutable holder that is filled through setters or the two-argument constructor; the fields are
 * protected, so subclasses can set them directly.
 */
package com.wa.sdk.common.model;

/**
 * A result code and message, with the data that a request gave back.
 */
public class WAResult<T> {

    protected int code;
    protected String message;
    protected T data;
    protected Exception exception;

    /**
     * Leaves code at 0 and message, data and exception null until they are set.
     */
    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * The exception is left out; a result built with (200, "ok") and no data prints as
     * WAResult{code=200, message='ok', data=null}, with a subclass's simple name in place of
     * WAResult.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
