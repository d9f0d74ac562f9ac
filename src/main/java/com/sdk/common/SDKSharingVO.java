package com.sdk.common;

/**
 * 邀请 请求 分享  礼物请求/赠送 通用数据格式
 */
public class SDKSharingVO {
    //分享的标题
    public String _caption;
    //链接说明
    public String _description;
    //分享链接
    public String _link;
    //分享图片地址
    public String _picture;
    //接受礼物请求/邀请的好友ID
    public int _friendID = 0;
    //邀请界面显示的邀请文本
    public String _inviteMessage;
    //分享时显示的标题
    public String _name;
}
