/*
 * A single shared instance keeps the login flag, the joined channels and one recording at a time.
 * startAudioRecord stores the start time and the spokenText of that moment. stopAudioRecord writes
 * a silent WAV file as long as the elapsed time, capped at the maximum duration, then fires its
 * event. Recognition later gives back the stored text. Each event fires on a new thread through
 * MessageEventSource.
 */
package com.yunva.im.sdk.lib.core;

import android.content.Context;
import android.os.SystemClock;

import com.yunva.im.sdk.lib.event.MessageEvent;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Yunva IM voice chat SDK (the SDK, its servers and a microphone can't be had
 * here). It keeps the voice channels in memory, "records" silence for as long as a recording
 * runs (what the user says into the microphone is {@link #spokenText}, which speech recognition
 * gives back), and answers each call with the event the SDK sends for it:
 * 69635 login, 102402 recording done, 102409 recognition done, 102404 playing done.
 */
public class YunvaImSdk {

    private static final int SAMPLE_RATE = 8000;
    private static final YunvaImSdk sInstance = new YunvaImSdk();

    /** What the user says into the (stand-in) microphone while recording; null: nothing. */
    public static volatile String spokenText;

    private String mVoiceFolder;
    private boolean mLoggedIn;
    private String mRecordExt;
    private long mRecordStart = -1;
    private String mRecordText;
    private long mMaxDurationMs = 60000;
    private final List<String> mChannels = new ArrayList<>();

    public static YunvaImSdk getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, String appId, String voiceFolder, boolean isTest) {
        mVoiceFolder = voiceFolder;
    }

    public void setAppVesion(String version) {
    }

    public void Binding(String userInfoJson, String serverId, List<String> channels) {
        synchronized (this) {
            mLoggedIn = true;
            for (String channel : channels) {
                if (!mChannels.contains(channel)) {
                    mChannels.add(channel);
                }
            }
        }
        fire(69635, 0, null);
    }

    public synchronized void setRecordMaxDuration(int seconds, boolean notify) {
        mMaxDurationMs = seconds * 1000L;
    }

    public synchronized boolean startAudioRecord(String filePath, String ext) {
        if (mRecordStart >= 0) {
            return false;
        }
        mRecordExt = ext;
        mRecordText = spokenText;
        mRecordStart = SystemClock.elapsedRealtime();
        return true;
    }

    public void stopAudioRecord() {
        long time;
        String ext;
        synchronized (this) {
            if (mRecordStart < 0) {
                return;
            }
            time = Math.min(SystemClock.elapsedRealtime() - mRecordStart, mMaxDurationMs);
            ext = mRecordExt;
            mRecordStart = -1;
        }
        File file = new File(mVoiceFolder, "voice_" + System.currentTimeMillis() + ".wav");
        try {
            writeSilence(file, time);
        } catch (IOException e) {
            fire(102402, 1, new ImAudioRecordResp(file.getPath(), time, ext));
            return;
        }
        fire(102402, 0, new ImAudioRecordResp(file.getPath(), time, ext));
    }

    public synchronized void setSpeech_language(int language, int outputType) {
    }

    public boolean startAudioRecognizeAndReturnUrl(String filePath, String ext) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        String text;
        synchronized (this) {
            text = mRecordText;
        }
        boolean recognized = text != null && !text.isEmpty();
        fire(102409, recognized ? 0 : 1, new ImAudioRecognizeResp(file.toURI().toString(), recognized ? text : "", ext));
        return true;
    }

    public synchronized boolean sendChannelVoiceMessage(String voice, long time, String channel, String text, String ext) {
        if (!mLoggedIn || !mChannels.contains(channel)) {
            return false;
        }
        return new File(voice).isFile() || voice.startsWith("file:");
    }

    public boolean stopPlayAudio() {
        return true;
    }

    public boolean playAudio(String path, String url, String ext) {
        if (!new File(path).isFile()) {
            return false;
        }
        fire(102404, 0, null);
        return true;
    }

    public synchronized void logout() {
        mLoggedIn = false;
    }

    public synchronized void clearCache() {
        File[] files = mVoiceFolder == null ? null : new File(mVoiceFolder).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public synchronized void release() {
        mChannels.clear();
    }

    /** Events reach the listeners on their own thread, as the SDK's do. */
    private void fire(final int code, final int resultCode, final Object body) {
        new Thread(() -> MessageEventSource.getSingleton()
                .fire(new MessageEvent(code, new RespInfo(resultCode, body)))).start();
    }

    /** A mono 16-bit WAV file of silence, as long as the recording. */
    private static void writeSilence(File file, long timeMs) throws IOException {
        int dataSize = (int) (SAMPLE_RATE * 2 * timeMs / 1000);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
        }
    }
}
