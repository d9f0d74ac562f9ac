package com.wa.sdk.firebase.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The tap on a push notification: confirms to the server that the message was opened, then opens
 * the game.
 */
public class WAFirebaseClickActionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PushApi.getInstance().confirmOpenedMessage(getApplicationContext(),
                intent.getStringExtra("msgId"), intent.getStringExtra("actionType"), 0);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
