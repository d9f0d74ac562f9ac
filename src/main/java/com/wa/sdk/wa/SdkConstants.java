/*
 * Shared log tag, built from the SDK version, and the binding request path.
 */
package com.wa.sdk.wa;

/**
 * 常量类，用于存放 WASdk 模块中各种常量
 */
public abstract class SdkConstants {

    public static String logTag = "WASDK_" + WASdkVersion.SDK_VER;

    public static String bindingPath = "/v4/binding.do";

}
