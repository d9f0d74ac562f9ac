/*
 * Lists the crash log files found under the app's external cache directory and lets the user open
 * one or delete them all. onCreateView inflates the layout and passes the root to initViews.
 * initViews wires the delete button and item clicks, prepares the adapter and then calls
 * loadCrashLogs to fill it. Tapping a row reads that file fully into memory and shows its text in
 * a CrashDetailDialog. The delete button empties the directory and the adapter together.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wa.sdk.common.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrashLogFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;

    /**
     * Holds the crash log File objects shown in listView; created once per fragment instance and
     * reused when the view is rebuilt.
     */
    private CrashLogAdapter adapter;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wa_sdk_btn_crash_delete_all) { // clean up button
            deleteAllCrashLogs();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View root = inflater.inflate(R.layout.wa_sdk_fragment_crash, container, false);
        initViews(root);
        return root;
    }

    /**
     * initialize ui
     *
     * @param root root
     */
    private void initViews(View root) {
        listView = root.findViewById(R.id.wa_sdk_lv_crash);
        root.findViewById(R.id.wa_sdk_btn_crash_delete_all).setOnClickListener(this);

        // listen to the click event of the item to see the details of the crash log.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The adapter holds the same File objects that loadCrashLogs passed to
                    // setData.
                    File file = adapter.getItem(position);
                    FileInputStream in = null;
                    ByteArrayOutputStream out = null;
                    try {
                        in = new FileInputStream(file);
                        out = new ByteArrayOutputStream();
                        // Copies the whole file in 8 KB chunks; a 20 KB log takes three reads
                        // (8192, 8192, 4096) before read returns -1.
                        byte[] buff = new byte[8192];
                        int readLength = 0;
                        while ((readLength = in.read(buff)) != -1) {
                            out.write(buff, 0, readLength);
                        }
                        // new String(byte[]) decodes the bytes with the platform default charset.
                        String content = new String(out.toByteArray());
                        CrashDetailDialog dialog = new CrashDetailDialog(getActivity());
                        dialog.setContent(content);
                        dialog.show();
                    } catch (IOException e) {
                        // a log that cannot be read is skipped; the streams are closed below
                    } finally {
                        // Each stream is closed in its own try block, so a failure closing the
                        // input still lets the output be closed.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // A fragment whose view is rebuilt keeps its adapter; clearing it before loadCrashLogs
        // keeps the same files from being listed twice.
        if (adapter == null) {
            adapter = new CrashLogAdapter(getActivity());
        } else {
            adapter.clearData();
        }
        listView.setAdapter(adapter);

        loadCrashLogs();
    }

    /**
     * Get crash log from local storage.
     */
    private void loadCrashLogs() {
        // Nothing is loaded unless external storage is mounted, since the crash directory lives
        // under the external cache directory; the list then stays empty.
        String state = Environment.getExternalStorageState();
        // if the sd card is normal
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File crashDir = new File(FileUtil.getExternalCacheDir(getActivity()), "/log/crash");
            if (crashDir.exists() && crashDir.isDirectory()) {
                // Every entry of the directory is added, in whatever order listFiles returns it.
                File[] files = crashDir.listFiles();
                List<File> data = new ArrayList<File>();
                for (File file : files) {
                    data.add(file);
                }

                if (adapter != null) {
                    adapter.setData(data);
                }
            }
        }
    }

    /**
     * delete all crash logs
     */
    private void deleteAllCrashLogs() {
        // Uses the same mount check and path as loadCrashLogs; if the directory is absent nothing
        // is deleted and the list is left as it was.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File crashDir = new File(FileUtil.getExternalCacheDir(getActivity()), "/log/crash");
            if (crashDir.exists() && crashDir.isDirectory()) {
                FileUtil.clearDir(crashDir);
                if (adapter != null) {
                    // Clearing the adapter after clearDir keeps the visible list in step with the
                    // now-empty directory without rescanning it.
                    adapter.clearData();
                }
            }
        }
    }

}
