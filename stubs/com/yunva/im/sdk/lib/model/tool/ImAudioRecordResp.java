package com.yunva.im.sdk.lib.model.tool;

/**
 * Stand-in (Yunva IM SDK): a finished recording: its file, its length in ms, and the caller's
 * tag.
 */
public class ImAudioRecordResp {

    private final String mStrfilepath;
    private final long mTime;
    private final String mExt;

    public ImAudioRecordResp(String strfilepath, long time, String ext) {
        mStrfilepath = strfilepath;
        mTime = time;
        mExt = ext;
    }

    public String getStrfilepath() {
        return mStrfilepath;
    }

    public long getTime() {
        return mTime;
    }

    public String getExt() {
        return mExt;
    }
}
