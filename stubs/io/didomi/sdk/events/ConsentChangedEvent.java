package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's ConsentChangedEvent (see io.didomi.sdk.Didomi): the user's consent has changed.
 */
public class ConsentChangedEvent {
}
