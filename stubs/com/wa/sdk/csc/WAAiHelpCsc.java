package com.wa.sdk.csc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

import net.aihelp.ui.HostActivity;

/**
 * Stand-in for the SDK's AIHelp customer-service module (the CSC / CSC component; AIHelp can't be
 * had here): opens the customer-service screen (the AIHelp stand-in net.aihelp.ui.HostActivity)
 * and counts its unread messages. Customer service is open when the online parameter
 * isOpenKefuV2 is set; its game-review entrance when kefuGameReviewEntranceId is set too.
 */
public class WAAiHelpCsc extends WAICsc {

    private String language = "";

    @Override
    public void setSDKLanguage(String lang) {
        language = lang == null ? "" : lang;
    }

    @Override
    public boolean isOpenAiHelp() {
        WAParameterResult parameters = WASdkOnlineParameter.getInstance().getClientParameter();
        return parameters != null && parameters.getIsOpenKefuV2() != 0;
    }

    @Override
    public void openAiHelpV2() {
        open("Customer service");
    }

    @Override
    public boolean isOpenGameReviewAiHelp() {
        return isOpenAiHelp() && !TextUtils.isEmpty(WASdkOnlineParameter.getInstance().getClientParameter().getKefuGameReviewEntranceId());
    }

    @Override
    public void openGameReviewAiHelp() {
        open("Game feedback");
    }

    @Override
    public void getUnreadMessageCount(WACallback<Integer> callback) {
        if (callback != null) {
            callback.onSuccess(200, "success", HostActivity.getUnreadCount());
        }
    }

    private void open(String title) {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        context.startActivity(new Intent(context, HostActivity.class)
                .putExtra("title", language.isEmpty() ? title : title + " (" + language + ")")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
