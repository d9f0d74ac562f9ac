/*
 * Checks which runtime permissions the top activity still lacks and asks the system for those
 * through a headless fragment, after an optional dialog. PermissionParam holds the request's
 * settings. Apply takes the listener, and in execute it filters the permissions with
 * PermissionUtil. It then either calls onSuccess at once or hands the denied permissions and the
 * listener to a new RequestFragment. Once added, the fragment launches the system request from
 * onCreate, checks the permissions again when the answer comes, removes itself and reports. With
 * the prompt on, the fragment is added only when the dialog is dismissed.
 */
package com.garveria.permission;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garveria.permission.dialogs.PermissionDialog;
import com.garveria.permission.utils.PermissionUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;

import java.util.List;

/**
 * A runtime permission request, built as a chain: getParam(), the setters, getPermissionsApply(),
 * the listener, then execute(). It asks through the current (top) activity.
 */
public class PermissionParam {

    private String title;
    private String message;
    /**
     * Starts as an empty array rather than null, so execute always passes PermissionUtil an array
     * even when setPermissions was never called.
     */
    private String[] permissions = new String[0];
    private boolean prompt;

    public static PermissionParam getParam() {
        return new PermissionParam();
    }

    public PermissionParam setTitle(String title) {
        this.title = title;
        return this;
    }

    public PermissionParam setMessage(String message) {
        this.message = message;
        return this;
    }

    public PermissionParam setPermissions(String... permissions) {
        // Keeps the caller's array itself, so changing that array before execute changes what is
        // requested.
        this.permissions = permissions;
        return this;
    }

    /**
     * With true, a dialog shows the title and message before the system asks.
     */
    public PermissionParam setPermissionsPrompt(boolean prompt) {
        this.prompt = prompt;
        return this;
    }

    public Apply getPermissionsApply() {
        return new Apply(this);
    }

    public static class Apply {

        private final PermissionParam param;
        private Callback.OnSuccessErrorListener listener;

        Apply(PermissionParam param) {
            this.param = param;
        }

        public Apply setOnSuccessErrorListener(Callback.OnSuccessErrorListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Succeeds at once when nothing is missing. Otherwise it asks for the missing permissions
         * (after the prompt dialog is closed, when there is one).
         */
        public void execute() {
            // The top activity must be a FragmentActivity, because the request needs its fragment
            // manager; any other activity type makes this cast throw ClassCastException.
            FragmentActivity activity = (FragmentActivity) WAActivityLifecycleUtil.getInstance().getTopActivity();
            // Only the permissions still denied go on to the fragment, so ones already granted are
            // not asked for again.
            List<String> denied = PermissionUtil.getDeniedPermissions(activity, param.permissions);
            if (denied.isEmpty()) {
                listener.onSuccess();
                return;
            }
            // The fragment's state lives in plain fields set before it is added; onCreate reads
            // them once the fragment manager creates it.
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = denied.toArray(new String[0]);
            fragment.listener = listener;
            if (!param.prompt) {
                fragment.addTo(activity);
                return;
            }
            PermissionDialog dialog = new PermissionDialog(activity);
            dialog.setTitle(param.title);
            TextView text = new TextView(activity);
            text.setText(param.message);
            Button ok = new Button(activity);
            ok.setText(android.R.string.ok);
            // The OK button only dismisses the dialog; the request itself starts from the dismiss
            // listener below.
            ok.setOnClickListener(v -> dialog.dismiss());
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(text);
            layout.addView(ok);
            dialog.setContentView(layout);
            // Any dismissal starts the request, not just a press of OK, so the user always reaches
            // the system prompt after the dialog closes.
            dialog.setOnDismissListener(d -> fragment.addTo(activity));
            dialog.show();
        }
    }

    /**
     * An invisible fragment that asks the system and hears the answer, then removes itself.
     */
    public static class RequestFragment extends Fragment {

        private String[] permissions;
        private Callback.OnSuccessErrorListener listener;

        /**
         * Registering must happen before the fragment is created, hence a field initializer. The
         * callback ignores the granted map and asks PermissionUtil again which of this fragment's
         * permissions are still denied.
         */
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                    List<String> fail = PermissionUtil.getDeniedPermissions(requireActivity(), permissions);
                    // The fragment detaches before the listener runs, whatever the outcome, so
                    // nothing stays attached to the activity after a request.
                    remove();
                    if (fail.isEmpty()) {
                        listener.onSuccess();
                    } else {
                        listener.onError(fail.toArray(new String[0]));
                    }
                });

        void addTo(FragmentActivity activity) {
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, for example when the dialog closes late; every request uses this same
            // tag.
            activity.getSupportFragmentManager().beginTransaction().add(this, "garveria_permission").commitAllowingStateLoss();
        }

        private void remove() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Re-created by the system without its request: nothing to ask.
            if (listener == null) {
                remove();
                return;
            }
            // Launching is allowed here because the launcher was registered at construction.
            launcher.launch(permissions);
        }
    }
}
