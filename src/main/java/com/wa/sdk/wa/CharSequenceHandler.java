/*
 * An abstract pair of hooks, each taking a CharSequence, for subclasses to implement.
 */
package com.wa.sdk.wa;

public abstract class CharSequenceHandler {
    abstract public void onInput(CharSequence s);

    abstract public void onClear(CharSequence s);

}
