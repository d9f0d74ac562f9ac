package com.yunva.im.sdk.lib.model.tool;

/**
 * Stand-in (Yunva IM SDK): a speech recognition result: the uploaded voice's url, the text, and
 * the caller's ext.
 */
public class ImAudioRecognizeResp {

    private final String mUrl;
    private final String mResultInfo;
    private final String mExt;

    public ImAudioRecognizeResp(String url, String resultInfo, String ext) {
        mUrl = url;
        mResultInfo = resultInfo;
        mExt = ext;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getResultInfo() {
        return mResultInfo;
    }

    public String getExt() {
        return mExt;
    }
}
