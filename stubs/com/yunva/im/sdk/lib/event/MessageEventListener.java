package com.yunva.im.sdk.lib.event;

/**
 * Stand-in (Yunva IM SDK): receives the events it was added for.
 */
public interface MessageEventListener {
    void handleMessageEvent(MessageEvent event);
}
