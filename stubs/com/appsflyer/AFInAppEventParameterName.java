/*
 * Stand-in for the AppsFlyer SDK's in-app event parameter names
 * (com.appsflyer.AFInAppEventParameterName), which can't be had here: only the names the SDK's
 * AppsFlyer module maps to.
 */
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REVENUE = "af_revenue";
    String CURRENCY = "af_currency";
    String CONTENT_TYPE = "af_content_type";
    String CONTENT_ID = "af_content_id";
    String QUANTITY = "af_quantity";
    String SUCCESS = "af_success";
    String LEVEL = "af_level";
    String SCORE = "af_score";
    String PRICE = "af_price";
    String SEARCH_STRING = "af_search_string";
    String DESCRIPTION = "af_description";
    String RECEIPT_ID = "af_receipt_id";
}
