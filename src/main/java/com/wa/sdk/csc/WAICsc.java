package com.wa.sdk.csc;

import com.wa.sdk.common.model.WACallback;

/**
 * The customer service component: its feedback pages and unread messages.
 */
public abstract class WAICsc {

    /**
     * 设置客服界面的语言
     */
    public abstract void setSDKLanguage(String lang);

    /**
     * 是否开放了AI客服
     */
    public abstract boolean isOpenAiHelp();

    /**
     * 打开AI客服反馈页面
     */
    public abstract void openAiHelpV2();

    /**
     * 是否开放了游戏评价的AI客服
     */
    public abstract boolean isOpenGameReviewAiHelp();

    /**
     * 打开游戏评价的AI客服页面
     */
    public abstract void openGameReviewAiHelp();

    /**
     * 获取未读消息数量
     */
    public abstract void getUnreadMessageCount(WACallback<Integer> callback);
}
