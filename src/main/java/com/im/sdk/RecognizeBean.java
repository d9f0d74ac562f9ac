package com.im.sdk;

/**
 * What a recording carries through speech recognition: the channel tag, the voice file and its
 * length, so that the voice can be sent once the text is back.
 */
public class RecognizeBean {

    private String tag;
    private String url;
    private long time;

    public RecognizeBean(String tag, String url, long time) {
        this.tag = tag;
        this.url = url;
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }
}
