/*
 * Tracks the device's active network as a process-wide singleton. initialized registers a
 * connectivity broadcast receiver on the application context and records the starting network.
 * Each broadcast runs onNetworkChanged. That method swaps the remembered network for the current
 * one and notifies a snapshot of the observers held in WAObservable's mObservers. Before
 * initialized, getCurrentNetwork gives null, so isNetworkConnected reads false.
 */
package com.wa.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.observer.WAObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the device's active network and tells registered observers, on the main thread, when it
 * changes.
 */
public class WANetworkManager extends WAObservable<WANetworkObserver> {

    private static final WANetworkManager INSTANCE = new WANetworkManager();

    private ConnectivityManager mConnectivityManager;
    private NetworkInfo mLastNetwork;

    public static WANetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts listening for connectivity changes; later calls do nothing.
     */
    public synchronized void initialized(Context context) {
        // A non-null manager marks the setup as done; being synchronized, a concurrent second call
        // waits and then returns here, so only one receiver is ever registered.
        if (mConnectivityManager != null) {
            return;
        }
        // The application context lets the receiver outlive whichever activity called this.
        Context appContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the first change a previous network to report alongside the new one.
        mLastNetwork = getCurrentNetwork();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The active network, or null when there is none or before initialized.
     */
    public NetworkInfo getCurrentNetwork() {
        return mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
    }

    public boolean isNetworkConnected() {
        NetworkInfo network = getCurrentNetwork();
        return network != null && network.isConnected();
    }

    public void registerNetworkObserver(WANetworkObserver observer) {
        registerObserver(observer);
    }

    private void onNetworkChanged() {
        NetworkInfo last = mLastNetwork;
        NetworkInfo current = getCurrentNetwork();
        // The remembered network is replaced before the observers run, so the next change compares
        // against this one.
        mLastNetwork = current;
        boolean connected = current != null && current.isConnected();
        List<WANetworkObserver> observers;
        synchronized (mObservers) {
            // Copies the list under the lock, then notifies outside it, so an observer can
            // register others during the callback without a ConcurrentModificationException.
            observers = new ArrayList<>(mObservers);
        }
        for (WANetworkObserver observer : observers) {
            observer.onNetworkStateChanged(connected, last, current);
        }
    }
}
