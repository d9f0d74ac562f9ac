package com.garveria.permission;

/**
 * The listeners that a permission request reports to.
 */
public interface Callback {

    /**
     * onSuccess when every permission asked for is granted; otherwise onError with those that
     * are not.
     */
    interface OnSuccessErrorListener {

        void onSuccess();

        void onError(String[] fail);
    }
}
