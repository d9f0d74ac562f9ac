/*
 * Final page of account deletion: shows the apply and delete dates passed in through newInstance
 * with the buffer-day count from the online parameters, each highlighted in the text. Finish sets
 * RESULT_OK and closes the page.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

/**
 * 申请注销成功页面
 */
public class DeleteApplySuccessFragment extends BaseFragment {
    public DeleteApplySuccessFragment() {

    }

    public static DeleteApplySuccessFragment newInstance(String applyDate, String deleteDate) {
        // The dates go into the arguments bundle so they survive the fragment being recreated;
        // bindViews reads the same two keys.
        Bundle data = new Bundle();
        data.putString("applyDate", applyDate);
        data.putString("deleteDate", deleteDate);
        DeleteApplySuccessFragment fragment = new DeleteApplySuccessFragment();
        fragment.setArguments(data);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_deletion_apply_success, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View root) {
        TextView tvDesc2 = root.findViewById(R.id.wa_sdk_tv_content2);
        TextView tvDesc3 = root.findViewById(R.id.wa_sdk_tv_content3);

        // Arguments exist only when the fragment was made through newInstance; the empty
        // constructor leaves them null and this line then throws.
        Bundle data = getArguments();
        String applyDate = data.getString("applyDate");
        String deleteDate = data.getString("deleteDate");
        int datetime = WASdkOnlineParameter.getInstance().getClientParameter().getAccountDeleteBufferDays();

        // The day count fills two placeholders of content2 after the two dates.
        String desc2Str = getString(R.string.wasdk_ad_finished_content2, applyDate, deleteDate, datetime, datetime);
        String desc3Str = getString(R.string.wasdk_ad_finished_content3, datetime);

        String datetimeStr = datetime + "";
        SpannableUtils.with(tvDesc2, desc2Str)
                .setColor(datetimeStr, Color.RED)
                .setColor(applyDate, Color.RED)
                .setColor(deleteDate, Color.RED)
                .complete();

        SpannableUtils.with(tvDesc3, desc3Str)
                .setColor(datetimeStr, Color.BLUE)
                .complete();

        TextView tvFinish = root.findViewById(R.id.wa_sdk_tv_finish);
        tvFinish.setOnClickListener(v -> {
            // RESULT_OK is set before finish so the caller sees the deletion as applied.
            setResult(Activity.RESULT_OK);
            finish();
        });
    }
}
