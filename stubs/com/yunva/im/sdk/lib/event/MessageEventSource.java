/*
 * fire gathers each matching listener once under the lock, then calls them unlocked on the
 * caller's thread.
 */
package com.yunva.im.sdk.lib.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (Yunva IM SDK): hands each event to the listeners added for its code.
 */
public class MessageEventSource {

    private static final MessageEventSource sInstance = new MessageEventSource();

    private final List<Object[]> mListeners = new ArrayList<>();

    public static MessageEventSource getSingleton() {
        return sInstance;
    }

    public synchronized void addLinstener(int code, MessageEventListener listener) {
        mListeners.add(new Object[]{code, listener});
    }

    public synchronized void removeLinstener(MessageEventListener listener) {
        mListeners.removeIf(entry -> entry[1] == listener);
    }

    public void fire(MessageEvent event) {
        List<MessageEventListener> targets = new ArrayList<>();
        synchronized (this) {
            for (Object[] entry : mListeners) {
                if ((Integer) entry[0] == event.getbCode() && !targets.contains(entry[1])) {
                    targets.add((MessageEventListener) entry[1]);
                }
            }
        }
        for (MessageEventListener listener : targets) {
            listener.handleMessageEvent(event);
        }
    }
}
