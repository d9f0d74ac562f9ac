package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's HideNoticeEvent (see io.didomi.sdk.Didomi): the consent notice has closed.
 */
public class HideNoticeEvent {
}
