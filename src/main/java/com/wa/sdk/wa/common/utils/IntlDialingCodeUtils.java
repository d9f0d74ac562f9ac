/*
 * Builds the country dialing-code list from a bundled JSON asset and moves priority countries to
 * the front. The priority order is the user's own country first, then the countries in the
 * server-configured comma-separated mobile country parameter, in that order. Each priority country
 * takes its name and code from the matching asset entry, and that entry is removed from the main
 * list. Priority countries with no match are dropped, and the remaining asset entries keep their
 * file order.
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.wa.DialingCodeBean;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntlDialingCodeUtils {

    public static int getFlagResId(Context context, String iso2Code) {
        // The resource name is wa_flag_ plus the lowercased code, so "US" looks up the drawable
        // wa_flag_us.
        return WAUtil.getIdentifier(context, "wa_flag_" + iso2Code.toLowerCase(), "drawable");
    }

    /**
     * 从json文件初始化国家区号数据
     */
    public static List<DialingCodeBean> initDialingCodeData(Context context) {
        List<DialingCodeBean> countryDialingCodeBeanList = new ArrayList<>();
        try {
            // Any failure while reading or parsing returns the entries collected so far, without
            // priority sorting.
            String result = WAUtil.loadDataFromAsset(context, "data/IntlDialingCode.json");
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.optString("name");
                String iso2 = jsonObject.optString("iso2");
                String dialCode = jsonObject.optString("dialCode");

                DialingCodeBean bean = new DialingCodeBean(name, iso2, dialCode);
                countryDialingCodeBeanList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(SdkConstants.logTag, "国家区号JSON解析异常：" + e.getMessage());
            return countryDialingCodeBeanList;
        }

        String userPhoneCountryCode = WAUtil.getUserCountry(context); // 用户国家
        String sdkMobileCountry = WASdkOnlineParameter.getInstance().getClientParameter().getMobileCountry(); // 后台配置需要排在前面的国家
        // An empty or missing parameter gives no server priority countries.
        String[] sdkMobileCountryArray = TextUtils.isEmpty(sdkMobileCountry) ? new String[]{} : sdkMobileCountry.split(",");
        LogUtil.v(SdkConstants.logTag, "用户国家：" + userPhoneCountryCode + ",后台配置：" + sdkMobileCountry);

        // 能排序的国家数据，按优先级排序
        ArrayList<DialingCodeBean> willSortData = new ArrayList<>();
        if (!TextUtils.isEmpty(userPhoneCountryCode))
            willSortData.add(new DialingCodeBean("", userPhoneCountryCode, ""));
        if (sdkMobileCountryArray.length > 0) {
            for (String s : sdkMobileCountryArray) {
                // Entries equal to the user's country are skipped so it appears only once.
                // Repeated codes within the parameter each still get a placeholder.
                if (!s.equals(userPhoneCountryCode)) {
                    DialingCodeBean sdkPriorityDataBean = new DialingCodeBean("", s, "");
                    willSortData.add(sdkPriorityDataBean);
                }
            }
        }
        ArrayList<DialingCodeBean> newDialingCodes = new ArrayList<>();
        // 遍历，补充jsonData中的国家名字与区号数据
        OUT:
        for (DialingCodeBean item : countryDialingCodeBeanList) {
            for (int i = 0; i < willSortData.size(); i++) {
                DialingCodeBean willSortItem = willSortData.get(i);
                // Each asset entry is matched against the lowercased priority code, so asset codes
                // must be lowercase to match. The search stops at the first match, so a repeated
                // priority code leaves its later placeholders empty, and those are removed below.
                if (item.getIso2Code().equals(willSortItem.getIso2Code().toLowerCase())) {
                    willSortItem.setDialCode(item.getDialCode());
                    willSortItem.setName(item.getName());
                    continue OUT;
                }
            }
            // Only asset entries that match no priority country stay in the main list.
            newDialingCodes.add(item);
        }

        // 过滤掉区号为空的
        ArrayList<DialingCodeBean> remove = new ArrayList<>();
        for (DialingCodeBean dialingCodeBean : willSortData) {
            // A placeholder with an empty dial code found no asset match and is dropped.
            if (TextUtils.isEmpty(dialingCodeBean.getDialCode())) {
                remove.add(dialingCodeBean);
            }
        }
        willSortData.removeAll(remove);

        // 添加到最前置
        newDialingCodes.addAll(0, willSortData);

        return newDialingCodes;
    }
}
