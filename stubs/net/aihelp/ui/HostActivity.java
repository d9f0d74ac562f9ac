package net.aihelp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AIHelp's customer-service screen (AIHelp can't be had here; the SDK's CSC / CSC
 * stand-in, com.wa.sdk.csc.WAAiHelpCsc, opens it): the conversation with support, which starts
 * with support's greeting, and a box to send a message. Support's lines are unread until the
 * screen opens.
 */
public class HostActivity extends Activity {

    private static final List<String> CONVERSATION = new ArrayList<>();
    private static int sUnread;

    static {
        CONVERSATION.add("Support: Hello! How can we help you?");
        sUnread = 1;
    }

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
        TextView conversation = new TextView(this);
        EditText input = new EditText(this);
        input.setHint("Type your message");
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            if (input.length() > 0) {
                CONVERSATION.add("You: " + input.getText());
                input.setText("");
                conversation.setText(TextUtils.join("\n", CONVERSATION));
            }
        });
        conversation.setText(TextUtils.join("\n", CONVERSATION));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(conversation);
        layout.addView(input);
        layout.addView(send);
        setContentView(layout);
    }
}
