/*
 * Value object that pairs a log file name and message with the payment channel they belong to,
 * readable through its getters and toString.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.StringUtil;

public class PayLog {

    private String fileName;
    private String payChannel = "";
    private String message;

    public PayLog(String channel, String fileName, String message) {
        // A null or empty channel is stored as an empty string, so toString prints payChannel=''
        // rather than null.
        this.payChannel = StringUtil.isEmpty(channel) ? "" : channel;
        this.fileName = fileName;
        this.message = message;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WAPayLog{" +
                "filename='" + fileName + '\'' +
                ", payChannel='" + payChannel + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
