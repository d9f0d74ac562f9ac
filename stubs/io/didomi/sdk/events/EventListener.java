package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's EventListener (see io.didomi.sdk.Didomi): hears the consent tool's
 * events; each does nothing until overridden.
 */
public class EventListener {

    public void consentChanged(ConsentChangedEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }

    public void showNotice(ShowNoticeEvent event) {
    }
}
