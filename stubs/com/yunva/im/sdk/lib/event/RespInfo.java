package com.yunva.im.sdk.lib.event;

/**
 * Stand-in (Yunva IM SDK): a response code (0 is success) and its body.
 */
public class RespInfo {

    private final int mResultCode;
    private final Object mResultBody;

    public RespInfo(int resultCode, Object resultBody) {
        mResultCode = resultCode;
        mResultBody = resultBody;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Object getResultBody() {
        return mResultBody;
    }
}
