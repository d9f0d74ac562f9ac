package com.yunva.im.sdk.lib.event;

/**
 * Stand-in (Yunva IM SDK): an event with its type code and its response.
 */
public class MessageEvent {

    private final int mCode;
    private final RespInfo mMessage;

    public MessageEvent(int code, RespInfo message) {
        mCode = code;
        mMessage = message;
    }

    public int getbCode() {
        return mCode;
    }

    public RespInfo getMessage() {
        return mMessage;
    }
}
