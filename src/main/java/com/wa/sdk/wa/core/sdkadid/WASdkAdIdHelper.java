/*
 * Keeps one shared advertising id for the device in a content provider that this app exposes, and
 * can adopt an id already stored by another installed app. Authorities are found by scanning
 * installed packages for a provider whose authority contains a fixed marker. The app's own
 * authority is used for writes and for clearing; other apps' authorities are only read.
 * writeSdkAppId ties the steps together: it reads other apps, reads its own store, then keeps,
 * adopts or creates an id and stores it as the single row with id 1.
 */
package com.wa.sdk.wa.core.sdkadid;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkConstants;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

public class WASdkAdIdHelper {

    /**
     * Deletes every row in the app's own provider through the directory URI and returns the result
     * of releasing the client. Returns false when no client can be acquired for the authority or a
     * RemoteException is thrown.
     */
    public static boolean clear(Context context) {

        try {
            String authority = getAppProviderAuthority(context);
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authority);
            if (null != client) {

                Uri uri = getContentUri(authority);
                int delete = client.delete(uri, null, null);
                LogUtil.i(SdkConstants.logTag, TAG, "delete size: " + delete);
                return client.release();
            }
        } catch (RemoteException e) {
            LogUtil.e("WA_INTERFACE_5.3.0", "清空异常：" + e);
        }

        return false;
    }


    /**
     * 生成规则：去掉连字符的 uuid 直接 md5 得到
     *
     * @return sdkAdId，失败时为空字符串
     */
    private static String createSdkAdId() {
        // Stripping hyphens leaves 32 hex characters, which are hashed as text, so the id is built
        // from random data only.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        try {
            return WAUtil.getMD5Hex(uuid);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("WA_INTERFACE_5.3.0", TAG, "create SdkAdId error:" + e);
        }

        return "";
    }

    private static Uri getContentUri(String authority) {
        // Directory URI, which the provider treats as a whole-table request; used for delete and
        // insert.
        return Uri.parse("content://" + authority + "/sdkAdId");
    }

    private static Uri getContentUriAppendId(String authority) {
        // Item URI for row id 1, the only id writeSdkAppId ever inserts, so reads target that row.
        return Uri.parse("content://" + authority + "/sdkAdId/1");
    }

    /**
     * Returns an id stored by another app's provider, or an empty string for a non-official
     * package or when none is found. Every installed package except this one is scanned, and every
     * matching authority is read. A later non-empty result replaces an earlier one, so the winner
     * depends on the order in which the package manager lists packages.
     */
    public static String readOtherApp(Context context) {
        if (!WASdkProperties.getInstance().isOfficialPackage()) {
            return ""; // 非官方包不读取其他游戏数据
        }
        PackageManager pm = context.getPackageManager();
        // GET_PROVIDERS is needed for pack.providers to be filled in; without it ps stays null and
        // nothing is read.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        String sdkAdId = "";
        for (PackageInfo pack : packageInfos) {
            ProviderInfo[] ps = pack.providers;
            String packageName = pack.packageName;
            if (context.getPackageName().equals(packageName)) continue;
            if (ps != null) {
                for (ProviderInfo p : ps) {
                    String authority = p.authority;
                    if (!TextUtils.isEmpty(authority)) {

                        // A substring match, so any authority that merely contains the marker is
                        // read.
                        if (authority.contains(AD_PROVIDER_AUTHORITY_FLAG)) {
                            LogUtil.i("WA_INTERFACE_5.3.0", "读取 wa provider: " + authority);

                            String sid = readSdkAdId(context, authority);
                            if (!TextUtils.isEmpty(sid)) {
                                sdkAdId = sid;
                            }
                        }
                    }
                }
            }
        }

        return sdkAdId;
    }


    public static String readSdkAdId(Context context) {

        String authority = getAppProviderAuthority(context);
        return readSdkAdId(context, authority);
    }


    /**
     * Chooses and stores the app's own id. With own 'a' and others 'a' or none, it keeps 'a' and
     * returns true without writing. With own 'a' and others 'b', 'b' replaces 'a'. With own empty
     * and others 'b', it stores 'b'. With both empty, it stores a freshly made id, which is empty
     * if MD5 is unavailable. Returns true once an insert has been attempted, and false when the
     * own provider is missing or anything throws.
     */
    public static boolean writeSdkAppId(Context context) {

        String authority = getAppProviderAuthority(context);

        try {

            String sdkAdIdOther = WASdkAdIdHelper.readOtherApp(context);
            String sdkAdIdOld = WASdkAdIdHelper.readSdkAdId(context, authority);
            if (!TextUtils.isEmpty(sdkAdIdOld)) {

                if (sdkAdIdOld.equals(sdkAdIdOther) || TextUtils.isEmpty(sdkAdIdOther)) {
                    LogUtil.d("WA_INTERFACE_5.3.0", "old SdkAdId:" + sdkAdIdOld + ", other:" + sdkAdIdOther + " , not need write new one.");
                    return true;
                }
            }

            String sdkAdId = "";
            if (!TextUtils.isEmpty(sdkAdIdOther)) {
                sdkAdId = sdkAdIdOther;
            } else {
                sdkAdId = WASdkAdIdHelper.createSdkAdId();
            }

            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authority);
            if (null != client) {

                Uri uri = getContentUri(authority);
                // Clearing the table first leaves the insert as the only row, with id 1, which
                // readSdkAdId's item query then finds.
                int delete = client.delete(uri, null, null);
                LogUtil.i(SdkConstants.logTag, TAG, "delete size: " + delete);

                ContentValues contentValues = new ContentValues();
                // Fixed id 1 matches the id in getContentUriAppendId.
                contentValues.put(AD_ID, Integer.valueOf(1));
                contentValues.put(AD_AD_ID, sdkAdId);
                // Set time is stored as epoch milliseconds in text form.
                contentValues.put(AD_SET_TIME, "" + System.currentTimeMillis());

                Uri insert = client.insert(uri, contentValues);
                LogUtil.i("WA_INTERFACE_5.3.0", "write new SdkAdId:" + sdkAdId + ", other:" + sdkAdIdOther + ", result:" + insert);
                client.close();
                return true;
            } else {
                LogUtil.w("WA_INTERFACE_5.3.0", TAG, "not found provider authority：" + authority);
            }

        } catch (Exception e) {
            LogUtil.e("WA_INTERFACE_5.3.0", TAG, "read SdkAdId exception! authority：" + authority + " ，error：" + e);
        }

        return false;
    }

    /**
     * Returns the first authority declared by this app's own package that contains the marker, or
     * an empty string when there is none. The provider resolves its own authority through this
     * same method, so both sides agree on it.
     */
    public static String getAppProviderAuthority(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo pack : packageInfos) {
            ProviderInfo[] ps = pack.providers;
            String packageName = pack.packageName;
            if (!context.getPackageName().equals(packageName)) continue;

            if (null != ps) {
                for (ProviderInfo p : ps) {
                    String authority = p.authority;
                    LogUtil.d(SdkConstants.logTag, TAG, packageName + ", provider:" + authority);
                    if (!TextUtils.isEmpty(authority)) {
                        if (authority.contains(AD_PROVIDER_AUTHORITY_FLAG)) {
                            return authority;
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * Queries row id 1 at the given authority and returns its ad_id. Returns an empty string when
     * the provider, cursor or row is missing. If several rows come back, the last one wins. Any
     * exception is caught and logged, and the value read so far is returned.
     */
    public static String readSdkAdId(Context context, String authority) {

        String sdkAdId = "";

        try {

            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authority);
            if (null != client) {

                Uri uri = getContentUriAppendId(authority);
                Cursor cursor = client.query(uri, null, null, null, null);
                if (null != cursor) {

                    while (cursor.moveToNext()) {
                        // Column indexes are looked up by name for each row, so the provider's
                        // column order does not matter.
                        int idIndex = cursor.getColumnIndex(AD_ID);
                        int adIdIndex = cursor.getColumnIndex(AD_AD_ID);
                        int setTimeIndex = cursor.getColumnIndex(AD_SET_TIME);

                        String id = cursor.getString(idIndex);
                        String adId = cursor.getString(adIdIndex);
                        String setTime = cursor.getString(setTimeIndex);
                        LogUtil.i("WA_INTERFACE_5.3.0", authority + " 读取结果 - id:" + id + " , ad_id:" + adId + " , set_time:" + setTime);
                        sdkAdId = adId;
                    }
                    if (TextUtils.isEmpty(sdkAdId)) {
                        LogUtil.i("WA_INTERFACE_5.3.0", authority + " 读取结果 - 无");

                    }

                    cursor.close();

                } else {
                    LogUtil.w("WA_INTERFACE_5.3.0", TAG, "query error, authority：" + authority + " , uri ：" + uri);
                }
                client.release();
            } else {
                LogUtil.w("WA_INTERFACE_5.3.0", TAG, "not found provider authority：" + authority);
            }

        } catch (Exception e) {
            LogUtil.e("WA_INTERFACE_5.3.0", TAG, "read SdkAdId exception! authority：" + authority + " ，error：" + e);
        }

        return sdkAdId;
    }

    private static final String TAG = "SdkAdId";
    /**
     * Marker that identifies this SDK's provider authorities; both package scans match it by
     * substring.
     */
    private static final String AD_PROVIDER_AUTHORITY_FLAG = "com.wa.provider.ad";

    /**
     * Column names shared by the insert in writeSdkAppId and the reads in readSdkAdId.
     */
    private static final String AD_ID = "id";
    private static final String AD_AD_ID = "ad_id";
    private static final String AD_SET_TIME = "set_time";

}
