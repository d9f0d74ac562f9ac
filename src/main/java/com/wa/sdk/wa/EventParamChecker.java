/*
 * Checks tracking events for required parameters and works out which parts of a given text to
 * highlight or remove when an event is shown. getRequiredParams maps an event key to the parameter
 * names that validateParams should check. validateParams returns either a list of problem lines or
 * a fixed success message. getParamPositions and getExtraParamPositions find each parameter name
 * and its value in the text and return [start, end] int pairs. The second of these covers only
 * context keys outside the default set from getExtraParams, and only inside the "context：" line.
 * removeInternalLines returns a copy of a builder with selected lines deleted. Every method is
 * static and keeps no state.
 */
package com.wa.sdk.wa;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.track.model.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class EventParamChecker {

    /**
     * 构建创建事件的必填参数列表
     */
    public static String[] getRequiredParams(String eventKey) {
        // Switching on a null String throws NullPointerException. Exact keys are tried before the
        // substring checks below. An empty array means the key is known but needs nothing, while
        // the null at the end means the key matched nothing.
        switch (eventKey) {
            case "ghw_initiated_purchase":
                return new String[0];
            case "ghw_purchase":
                return new String[]{"itemName", "itemAmount", "price"};
            case "ghw_user_create":
                return new String[]{"serverId", "gameUserId", "level", "nickname", "registerTime"};
            case "ghw_user_import":
                return new String[]{"serverId", "gameUserId", "isFirstEnter"};
            case "ghw_user_info_update":
                return new String[]{"serverId", "gameUserId", "nickname"};
            case "ghw_level_achieved":
                return new String[]{"level"};
        }
        // Only this check lowercases, so "GHW_SELF_LV10" requires level. The tutorial and stage
        // checks below are case-sensitive.
        if (eventKey.toLowerCase().contains("ghw_self_lv")) {
            return new String[]{"level"};
        }
        if (eventKey.contains("ghw_self_tutorial_completed")
                || eventKey.contains("ghw_self_stage_")) {
            return new String[0];
        }
        return null;
    }

    /**
     * 默认创建的字段
     */
    private static String[] getDefaultParams() {
        // These keys are left out by getExtraParams. "level" appears here and is also required by
        // some events.
        return new String[]{"level", "deviceType",
                "op", "product", "os", "tz", "model", "device",
                "resolution", "deviceBrand", "network",
                "startTime", "nowTime"};
    }

    /**
     * 验证参数的相关逻辑
     */
    public static String validateParams(Event event, String... params) {
        // One line is appended per failing parameter, each starting with a newline and a ◆ marker.
        // Names with no case here fall to default and add nothing.
        StringBuilder emptySb = new StringBuilder();
        Map<String, Object> context = event.getContext();
        for (String param : params) {
            switch (param) {
                case "serverId": {
                    String eventServerId = event.getServerId();
                    // Fails on null, empty, or the placeholder "_unknown".
                    if (TextUtils.isEmpty(eventServerId)
                            || "_unknown".equals(eventServerId)) {
                        emptySb.append("\n◆").append(param).append("：未设置；当前值：")
                                .append(eventServerId);
                    }
                    break;
                }
                case "gameUserId": {
                    String eventGameUserId = event.getGameUserId();
                    // A set value other than "-1" passes unless it equals the SDK user id, which
                    // gets its own message. "-1" is accepted only for ghw_user_import with
                    // isFirstEnter "1"; every other event reports empty, null or "-1".
                    if (!TextUtils.isEmpty(eventGameUserId) && !"-1".equals(eventGameUserId)) {
                        String sdkUid = WASdkProperties.getInstance().getUserId();
                        if (eventGameUserId.equals(sdkUid)) {
                            emptySb.append("\n◆").append(param).append("：设置异常，当前与SdkUid一致，" +
                                    "需要使用游戏角色ID；当前值：").append(eventGameUserId);
                        }
                    } else if ("ghw_user_import".equals(event.getEvent())
                            && "1".equals(String.valueOf(context.get("isFirstEnter")))) {
                        // gameUserId 必填，但是当可能出现-1时，isFirstEnter只能为1，所以要多一项判断
                        if (!"-1".equals(eventGameUserId)) {
                            // In this branch an empty or null id is still reported, but "-1"
                            // passes.
                            emptySb.append("\n◆").append(param).append("：未设置；当前值：")
                                    .append(eventGameUserId);
                        }
                    } else {
                        emptySb.append("\n◆").append(param).append("：未设置；当前值：")
                                .append(eventGameUserId);
                    }
                    break;
                }
                case "userId": {
                    String eventUserId = event.getUserId();
                    // Unlike gameUserId, there is no comparison with the SDK user id; only null,
                    // empty or "-1" fail.
                    if (!TextUtils.isEmpty(eventUserId) && !"-1".equals(eventUserId)) {
                        // nothing
                    } else {
                        emptySb.append("\n◆").append(param).append("：未设置；当前值：")
                                .append(eventUserId);
                    }
                    break;
                }
                case "isFirstEnter": {
                    Object value = context.get(param);
                    // String.valueOf turns a missing key into "null", which fails. Integer 1 and
                    // String "1" both pass.
                    String isFirstEnter = String.valueOf(value);
                    if (!"1".equals(isFirstEnter) && !"0".equals(isFirstEnter)) {
                        emptySb.append("\n◆").append(param).append("：非0或1；当前值：")
                                .append(isFirstEnter);
                    }
                    break;
                }
                case "registerTime": {
                    Object value = context.get(param);
                    String registerTime = String.valueOf(value);
                    // Only the length of the string form is checked. A Long with 13 digits passes,
                    // and a missing value becomes "null" (4 characters) and fails.
                    if (!TextUtils.isEmpty(registerTime) && registerTime.length() == 13) {
                        // nothing
                    } else {
                        emptySb.append("\n◆").append(param).append("：长度不等于13；当前值：")
                                .append(value);
                    }
                    break;
                }
                case "nickname":
                case "itemName": {
                    Object extra = context.get(param);
                    // Only null or an empty String fail; a string of spaces passes.
                    if (extra == null || "".equals(extra)) {
                        emptySb.append("\n◆").append(param).append("：为空；当前值：").append(extra);
                    }
                    break;
                }
                case "price": {
                    Object price = context.get(param);
                    // Any Number passes despite the message, e.g. Integer 5 or Double 9.99. The
                    // String "9.99" fails.
                    if (!(price instanceof Number)) {
                        emptySb.append("\n◆").append(param).append("：不为float；当前值：").append(price);
                    }
                    break;
                }
                case "itemAmount": {
                    Object itemAmount = context.get(param);
                    // The value must be exactly Integer, so a Long such as 3L fails.
                    if (!(itemAmount instanceof Integer)) {
                        emptySb.append("\n◆").append(param).append("：不为int；当前值：").append(itemAmount);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        if (TextUtils.isEmpty(emptySb.toString())) {
            return "校验正常";
        }
        return emptySb.toString();
    }

    /**
     * Each range starts one character before the first occurrence of the name. It ends at the end
     * of the first occurrence of the value at or after that start, but never before start plus
     * name length plus 3. For "\nserverId：_unknown", the name is found at 1, so start is 0. The
     * value is found at 10, giving end 18, above the floor of 11.
     */
    public static ArrayList getParamPositions(
            Event event, String text, String... params) {
        Map<String, Object> context = event.getContext();
        ArrayList typeSpanPos = new ArrayList();
        for (String targetStr : params) {
            // Only the first occurrence counts, which may fall inside a longer word. Names not
            // found produce no entry.
            int targetIndex = text.indexOf(targetStr);
            if (targetIndex != -1) {
                targetIndex = targetIndex - 1;
                String valueStr;
                switch (targetStr) {
                    case "serverId": {
                        valueStr = event.getServerId();
                        break;
                    }
                    case "gameUserId": {
                        valueStr = event.getGameUserId();
                        break;
                    }
                    case "userId": {
                        valueStr = event.getUserId();
                        break;
                    }
                    default: {
                        Object value = context.get(targetStr);
                        if (value != null) {
                            valueStr = value.toString();
                        } else {
                            valueStr = "";
                        }
                        break;
                    }
                }

                // serverId, gameUserId and userId come from getters and may be null. An empty
                // value makes the end fall back to the floor.
                if (valueStr == null) {
                    valueStr = "";
                }
                int start = targetIndex;
                // When the value is absent, indexOf gives -1, so the floor of name length plus 3
                // decides the end.
                int end = Math.max(text.indexOf(valueStr, targetIndex) + valueStr.length(),
                        targetIndex + targetStr.length() + 3);
                typeSpanPos.add(new int[]{start, end});
            }
        }
        return typeSpanPos;
    }

    /**
     * 把除了Default Parameter的其他参数找出来。
     */
    public static HashMap getExtraParams(Event event) {
        // Keys map to String values, with null stored as "". Empty keys are skipped.
        HashMap extraParams = new HashMap();
        String[] defaultParams = getDefaultParams();
        Map<String, Object> context = event.getContext();
        Set<String> paramKeys = context.keySet();
        for (String paramKey : paramKeys) {
            if (TextUtils.isEmpty(paramKey)) {
                continue;
            }
            Boolean flag = false;
            for (String defaultParam : defaultParams) {
                if (paramKey.equals(defaultParam)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                Object value = context.getOrDefault(paramKey, null);
                extraParams.put(paramKey, value == null ? "" : value.toString());
            }
        }
        return extraParams;
    }

    /**
     * 获得extraParams在context行内所在位置
     */
    public static ArrayList getExtraParamPositions(
            Event event, String text) {
        // If no newline follows the context label, lineEndIndex is -1 and every range is dropped.
        int contextKeyIndex = text.indexOf("context：");
        int lineEndIndex = text.indexOf("\n", contextKeyIndex);
        HashMap extraParams = getExtraParams(event);
        Set<String> paramKeys = extraParams.keySet();
        ArrayList typeSpanPos = new ArrayList();
        for (String targetStr : paramKeys) {
            // 当前key开始索引
            int targetIndex = text.indexOf(targetStr);
            if (targetIndex == -1) {
                continue;
            }
            targetIndex = targetIndex - 1;
            // Clamped to 0 here, unlike in getParamPositions.
            int start = Math.max(targetIndex, 0);
            // 根据key-value截取value字符串，在 text 中 从 找到key后的 start 继续找 value 索引
            String valueStr = (String) extraParams.getOrDefault(targetStr, "");
            if (valueStr == null) {
                valueStr = "";
            }
            // 根据 start 截取 end
            int end = Math.max(text.indexOf(valueStr, start) + valueStr.length(),
                    start + targetStr.length() + 3);
            // Ranges reaching outside the context line are logged and skipped rather than
            // returned.
            if (start < contextKeyIndex || end > lineEndIndex) {
                LogUtil.w(SdkConstants.logTag, "getParamsPositionExcludeDefault out bound: "
                        + targetStr + " ... " + start + " - " + end);
                continue;
            }
            typeSpanPos.add(new int[]{start, end});
        }
        return typeSpanPos;
    }

    /**
     * 根据 目标字串 删除 整行 of builder
     */
    public static SpannableStringBuilder removeInternalLines(SpannableStringBuilder builder) {
        // The deletions act on a copy, so the caller's builder is left unchanged.
        SpannableStringBuilder subBuilder = new SpannableStringBuilder(builder);
        String all = subBuilder.toString();
        ArrayList startEndList = new ArrayList();
        // Offsets assume single "\n" separators. lineStart advances by each line's length plus
        // one.
        String[] lines = all.split("\n");
        int lineStart = 0;
        for (String line : lines) {
            if (line.contains("sessionId：")
                    || line.contains("deviceId：")
                    || line.contains("fingerId：")
                    || line.contains("serialVersionUID：")
                    || line.contains("publishChannel：")
                    || line.contains("appId：")
                    || line.contains("sdkVersion：")
                    || line.contains("appSessionId：")
                    || line.contains("sdkTime：")
                    || line.contains("value：")
                    || line.contains("platform：")
                    || line.contains("event：")
            ) {
                // Matching lines are removed together with the newline before them. In
                // "a\nappId：x\nb", the line starts at 2 with length 7, giving range 1 to 8.
                // Deleting it leaves "a\nb".
                int start = lineStart - 1;
                int end = start + line.length() + 1;
                startEndList.add(new int[]{start, end});
            } else if (line.contains("发送平台：")) {
                // This line is removed with its trailing newline instead. It is only reached when
                // none of the labels above matched.
                int start = lineStart;
                int end = start + line.length() + 1;
                startEndList.add(new int[]{start, end});
            }
            lineStart += line.length() + 1;
        }
        // 需要从后向前移除，由于删除的时候会出现整行的\n，前向后会导致再搜索\n时因位置偏差而如错乱。
        for (int i = startEndList.size() - 1; i >= 0; i--) {
            subBuilder.delete(((int[]) startEndList.get(i))[0],
                    ((int[]) startEndList.get(i))[1]);
        }
        return subBuilder;
    }
}
