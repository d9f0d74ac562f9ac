/*
 * Shows one of two SDK log lists in a ListView, chosen by the "type" argument: 1 for general logs,
 * 2 for events. The fragment registers an observer with the WALogcat singleton in onCreate and
 * removes it in onDestroy. That observer refreshes the adapter on the UI thread and jumps to the
 * end when the list's own auto-scroll flag is set. The toggles and the clear button write their
 * state to WALogcat, and type 2 also shows a row of copyable user, server and game ids.
 */
package com.wa.sdk.wa;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.logcat.WALogcat;

public class LogFragment extends BaseFragment {
    private ListView listView;
    private LogcatAdapter adapter;
    private ToggleButton autoScrollToggle, onlyCpEventToggle;
    private Button clearButton;
    /**
     * Stays 1 when there are no arguments or no "type" key. Values other than 1 or 2 match no
     * switch branch below, so for them the toggles and the clear button change no WALogcat state.
     */
    private int logType = 1;

    private CharSequenceHandler logListener = new CharSequenceHandler() {
        @Override
        public void onInput(CharSequence s) {
            // onInput refreshes only the event list (type 2). The adapter check covers messages
            // that arrive after onCreate registers the observer but before onCreateView builds the
            // adapter.
            if (2 == logType && adapter != null) {
                // Posting to the UI thread lets the list be refreshed whatever thread delivered
                // the message.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        if (WALogcat.getInstance().isEventAutoScroll()) {
                            listView.setSelection(adapter.getCount());
                        }
                    }
                });
            }
        }

        @Override
        public void onClear(CharSequence s) {
            // LogObservable.notifyGeneralLogged calls onClear, so this path refreshes the general
            // log list (type 1).
            if (1 == logType && adapter != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        if (WALogcat.getInstance().isLogAutoScroll()) {
                            listView.setSelection(adapter.getCount());
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argBundle = getArguments();
        if (argBundle != null) {
            logType = argBundle.getInt("type", 1);
        }
        // Registered here, not in onCreateView, so it covers the fragment's whole life. onDestroy
        // removes it again, so the singleton stops referring to this fragment through the
        // listener.
        WALogcat.getInstance().addObserver(logListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_log, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WALogcat.getInstance().removeObserver(logListener);
    }

    private void setupViews(View view) {
        listView = view.findViewById(R.id.wa_sdk_lv_log);
        // The adapter outlives view recreation, so a rebuilt view reuses the existing one instead
        // of creating a second.
        if (adapter == null) {
            adapter = new LogcatAdapter(getActivity(), logType);
        }
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                // Only TextView rows are copied, but returning true consumes the long click either
                // way.
                if(view instanceof TextView){
                    CharSequence charSequence = ((TextView) view).getText();
                    Context context = view.getContext();
                    ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", charSequence));
                    Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        autoScrollToggle = view.findViewById(R.id.wa_sdk_tbtn_log_auto_scroll);
        onlyCpEventToggle = view.findViewById(R.id.wa_sdk_tbtn_log_only_cp_event);
        clearButton = view.findViewById(R.id.wa_sdk_btn_log_clear);
        // The checked states are restored before the listeners below are attached, so restoring
        // them writes nothing back to WALogcat and does not re-filter the list.
        switch (logType) {
            case 1:
                onlyCpEventToggle.setVisibility(View.GONE);
                autoScrollToggle.setChecked(WALogcat.getInstance().isLogAutoScroll());
                if (WALogcat.getInstance().isLogAutoScroll()) {
                    // Passing the item count as the selection targets the end of the list, so the
                    // newest rows are shown.
                    listView.setSelection(adapter.getCount());
                }
                listView.setDividerHeight(1);
                break;
            case 2:
                onlyCpEventToggle.setVisibility(View.VISIBLE);
                onlyCpEventToggle.setChecked(WALogcat.getInstance().isEventOnlyCp());
                autoScrollToggle.setChecked(WALogcat.getInstance().isEventAutoScroll());
                if (WALogcat.getInstance().isEventAutoScroll()) {
                    listView.setSelection(adapter.getCount());
                }
                listView.setDividerHeight(1);
                break;
        }
        autoScrollToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each list keeps its own auto-scroll flag in WALogcat, and switching the flag on
                // also jumps to the end at once.
                switch (logType) {
                    case 1:
                        WALogcat.getInstance().setLogAutoScroll(isChecked);
                        break;
                    case 2:
                        WALogcat.getInstance().setEventAutoScroll(isChecked);
                        break;
                }
                if (isChecked) {
                    listView.setSelection(adapter.getCount());
                }
            }
        });
        // Stores the CP-only setting in WALogcat, then notifies the adapter so the rows are
        // rebuilt under the new setting.
        onlyCpEventToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            WALogcat.getInstance().setEventOnlyCp(isChecked);
            adapter.notifyDataSetChanged();
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (logType) {
                    case 1:
                        WALogcat.getInstance().clearLogs();
                        break;
                    case 2:
                        WALogcat.getInstance().clearEvents();
                        break;
                }
                // Refreshes after the WALogcat store is cleared so the list shows the emptied
                // state.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // Only the event view shows the id row. User and server ids wrap their text, while the
        // game id gets weight 1 and fills whatever width is left on the line.
        if(logType == 2) {
            WASdkProperties properties = WASdkProperties.getInstance();
            LinearLayout info_layout = view.findViewById(R.id.ll_info);
            String gameUserId = properties.getGameUserId();
            String serverId = properties.getServerId();
            info_layout.addView(this.createInfoRow(0, "#UserId:", properties.getUserId()));
            info_layout.addView(this.createInfoRow(0, "  #ServerId:", serverId));
            info_layout.addView(this.createInfoRow(1, "  #GameUid:", gameUserId));
            info_layout.setVisibility(View.VISIBLE);
        }
    }

    // A positive weight makes the row take a weighted share of the width; otherwise it wraps its content
    private TextView createInfoRow(int is_fixed_width, String tag, String value) {
        TextView textView = new TextView(getContext());
        // A width of 0 combined with a weight sizes the view by weight alone. For example, with 1
        // the view takes all the width left after its wrapped siblings.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(is_fixed_width <= 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : 0, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (is_fixed_width > 0) params.weight = is_fixed_width;
        textView.setLayoutParams(params);
        // One line with a middle ellipsis keeps a long id on a single row while still showing both
        // its start and its end.
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setTextColor(Color.WHITE);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setText(tag + value);
        // Copies only the value, without the tag, and returning false leaves the long click
        // unconsumed.
        textView.setOnLongClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", value));
            showMessage("Copied:" + value);
            return false;
        });
        return textView;
    }

}
