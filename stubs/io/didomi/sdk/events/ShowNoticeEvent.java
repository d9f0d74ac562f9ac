package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's ShowNoticeEvent (see io.didomi.sdk.Didomi): the consent notice has opened.
 */
public class ShowNoticeEvent {
}
