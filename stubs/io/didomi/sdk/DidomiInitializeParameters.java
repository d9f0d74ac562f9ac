package io.didomi.sdk;

/**
 * Stand-in for Didomi's DidomiInitializeParameters (see Didomi): the API key and the consent
 * notice to show; the other settings (local or remote configuration, provider, language) have no
 * use here.
 */
public class DidomiInitializeParameters {

    final String apiKey;
    final String noticeId;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
                                      String providerId, boolean disableDidomiRemoteConfig, String languageCode,
                                      String noticeId) {
        this.apiKey = apiKey;
        this.noticeId = noticeId;
    }
}
