/*
 * One lazily created instance serves all callers. initialize reads the country and the parameters,
 * then on the main thread marks the SDK ready or failed, runs and clears the queued callables, and
 * shows the notice if an activity was set and no choice is stored yet. Stored choices come only
 * from choose, which saves every vendor's switch and tells the listeners.
 */
package io.didomi.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Didomi consent SDK (io.didomi.sdk.Didomi; Didomi's service can't be had here).
 * The notice's vendors are "google" and "googleana-4TXnJigR". The GDPR applies when the device's
 * country is in the European Economic Area or the UK; until such a user has chosen, the notice (a
 * plain dialog: agree, disagree, or choose each vendor in the preferences) shows on the activity
 * given to setupUI. The choices are kept on the device (preferences "didomi_stand_in"); before
 * any choice, a vendor counts as enabled only where no law applies.
 */
public class Didomi {

    private static final String[] VENDORS = {"google", "googleana-4TXnJigR"};
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    private static Didomi sInstance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<DidomiCallable> readyCallables = new ArrayList<>();
    private final List<DidomiCallable> errorCallables = new ArrayList<>();
    private WeakReference<FragmentActivity> uiActivity = new WeakReference<>(null);
    private SharedPreferences prefs;
    private Regulation regulation = Regulation.NONE;
    private boolean ready;
    private boolean failed;

    public static synchronized Didomi getInstance() {
        if (sInstance == null) {
            sInstance = new Didomi();
        }
        return sInstance;
    }

    /**
     * The level is ignored here, whereas the Didomi SDK sets its logging level from it.
     */
    public void setLogLevel(int level) {
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Runs the callable now if the SDK is ready, else once it is. */
    public void onReady(DidomiCallable callable) throws Exception {
        if (ready) {
            callable.call();
        } else {
            readyCallables.add(callable);
        }
    }

    public void onError(DidomiCallable callable) throws Exception {
        if (failed) {
            callable.call();
        } else {
            errorCallables.add(callable);
        }
    }

    public void setupUI(FragmentActivity activity) {
        uiActivity = new WeakReference<>(activity);
        if (ready && shouldUserStatusBeCollected()) {
            showNotice(activity);
        }
    }

    /** Gets ready on the main thread; fails without an API key or a notice. */
    public void initialize(Application application, DidomiInitializeParameters parameters) {
        prefs = application.getSharedPreferences("didomi_stand_in", Context.MODE_PRIVATE);
        String country = Locale.getDefault().getCountry();
        regulation = GDPR_COUNTRIES.contains(country) ? Regulation.GDPR : Regulation.NONE;
        boolean valid = !TextUtils.isEmpty(parameters.apiKey) && !TextUtils.isEmpty(parameters.noticeId);
        main.post(() -> {
            ready = valid;
            failed = !valid;
            for (DidomiCallable callable : valid ? readyCallables : errorCallables) {
                call(callable);
            }
            readyCallables.clear();
            errorCallables.clear();
            FragmentActivity activity = uiActivity.get();
            if (valid && activity != null && shouldUserStatusBeCollected()) {
                showNotice(activity);
            }
        });
    }

    public Regulation getApplicableRegulation() {
        return regulation;
    }

    public boolean shouldUserStatusBeCollected() {
        return regulation != Regulation.NONE && !prefs.contains(VENDORS[0]);
    }

    public CurrentUserStatus getCurrentUserStatus() {
        Map<String, CurrentUserStatus.VendorStatus> vendors = new LinkedHashMap<>();
        StringBuilder consent = new StringBuilder();
        for (String vendor : VENDORS) {
            boolean enabled = prefs.getBoolean(vendor, regulation == Regulation.NONE);
            vendors.put(vendor, new CurrentUserStatus.VendorStatus(enabled));
            if (prefs.contains(vendor)) {
                consent.append(consent.length() == 0 ? "" : ",").append(vendor).append(enabled ? ":1" : ":0");
            }
        }
        return new CurrentUserStatus(vendors, consent.toString());
    }

    /** The preferences: one switch a vendor; saving records the choices. */
    public void showPreferences(FragmentActivity activity) {
        showPreferences(activity, false);
    }

    private void showPreferences(Activity activity, boolean fromNotice) {
        boolean[] checked = new boolean[VENDORS.length];
        for (int i = 0; i < VENDORS.length; i++) {
            checked[i] = getCurrentUserStatus().getVendors().get(VENDORS[i]).getEnabled();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Privacy preferences")
                .setMultiChoiceItems(VENDORS, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("Save", (dialog, which) -> choose(checked, fromNotice))
                .setCancelable(!fromNotice)
                .show();
    }

    private void showNotice(Activity activity) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.showNotice(new ShowNoticeEvent());
        }
        boolean[] all = new boolean[VENDORS.length];
        new AlertDialog.Builder(activity)
                .setTitle("We value your privacy")
                .setMessage("We and our partners use data on this device for analytics and advertising.")
                .setPositiveButton("Agree", (dialog, which) -> {
                    Arrays.fill(all, true);
                    choose(all, true);
                })
                .setNegativeButton("Disagree", (dialog, which) -> choose(all, true))
                .setNeutralButton("Learn more", (dialog, which) -> showPreferences(activity, true))
                .setCancelable(false)
                .show();
    }

    private void choose(boolean[] enabled, boolean closesNotice) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < VENDORS.length; i++) {
            editor.putBoolean(VENDORS[i], enabled[i]);
        }
        editor.apply();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.consentChanged(new ConsentChangedEvent());
            if (closesNotice) {
                listener.hideNotice(new HideNoticeEvent());
            }
        }
    }

    private static void call(DidomiCallable callable) {
        try {
            callable.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
