package io.didomi.sdk.functionalinterfaces;

/**
 * Stand-in for Didomi's DidomiCallable (see io.didomi.sdk.Didomi): work to run when the consent
 * tool is ready, or has failed.
 */
public interface DidomiCallable {

    void call() throws Exception;
}
