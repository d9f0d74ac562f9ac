/*
 * Opens the SDK's pay dialog for a logged-in guest and taps three channels in turn from its grid.
 * The payment center and AGHANIM each open a browser at the local server's do_pay address, with
 * channel and product in the query, and AGHANIM's URL also carries osign. WA_SANDBOX shows a toast
 * naming the local IP instead. choose and openedUrl share the main looper and the application's
 * started-activity queue, so each tap is followed by its own openedUrl read before the next tap.
 */
package com.wa.sdk.wa.pay;

import static com.peldenia.ddtank.GameTestSupport.GUEST;
import static com.peldenia.ddtank.GameTestSupport.game;
import static com.peldenia.ddtank.GameTestSupport.loggedIn;
import static com.peldenia.ddtank.GameTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.wa.PayDialog;
import com.wa.sdk.wa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

    @Test
    public void theChosenChannelOpensThePaymentCenterTheWebPaymentOrTheSandbox() throws Exception {
        loggedIn(GUEST);
        game().pay("coins_330", "choice");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        GridView channels = ShadowDialog.getLatestDialog().findViewById(R.id.wa_sdk_gv_pay_form);
        // The expected start of every browser URL below. The payment center's query must begin
        // with channel and then productId, while AGHANIM's is only checked for containing its
        // parts.
        String doPay = "http://localhost:" + SdkServer.PORT + SdkServer.SDK_PREFIX + "/v10/pay/do_pay.do?";

        choose(channels, "WA_PAYMENT_CENTER");
        String paymentCenter = openedUrl();
        assertTrue(paymentCenter, paymentCenter.startsWith(doPay + "channel=WA_PAYMENT_CENTER&productId=coins_330"));

        choose(channels, "AGHANIM");
        String webPayment = openedUrl();
        assertTrue(webPayment, webPayment.startsWith(doPay) && webPayment.contains("channel=AGHANIM")
                && webPayment.contains("productId=coins_330") && webPayment.contains("osign="));

        choose(channels, "WA_SANDBOX");
        // For the sandbox only the toast is checked, matched on the loopback address;
        // String.valueOf keeps the poll from failing while no toast exists yet.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("IP(127.0.0.1)"));
    }

    /** Taps the channel of that name, a second after the last tap (the dialog drops quicker ones). */
    private static void choose(GridView channels, String name) {
        // Advances 1100 ms of looper time, just past one second. A quicker tap would be ignored,
        // and openedUrl would then wait for a browser that never opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        for (int i = 0; i < channels.getCount(); i++) {
            // Each grid item is a WASdkPayChannel matched by its channel name; a name not in the
            // grid falls through to the AssertionError.
            if (name.equals(((WASdkPayChannel) channels.getItemAtPosition(i)).getChannelName())) {
                // The view is null, and both the position and the id are the index.
                channels.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /** The address of the next page opened in a browser. */
    private static String openedUrl() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peekNextStartedActivity waits without removing the intent. getNextStartedActivity then
        // removes it, so the next call sees only a later launch.
        waitUntil(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity().getDataString();
    }
}
