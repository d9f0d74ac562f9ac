package net.aihelp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for AIHelp's customer-service screen (AIHelp can't be had here; the SDK's CSC / CSC
 * stand-in, com.wa.sdk.csc.WAAiHelpCsc, opens it): support's greeting, unread until the screen
 * opens.
 */
public class HostActivity extends Activity {

    private static int sUnread = 1;

    public static synchronized int getUnreadCount() {
        return sUnread;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(title == null ? "Customer service" : title);
        synchronized (HostActivity.class) {
            sUnread = 0;
        }
        TextView greeting = new TextView(this);
        greeting.setText("Support: Hello! How can we help you?");
        greeting.setPadding(32, 32, 32, 32);
        setContentView(greeting);
    }
}
