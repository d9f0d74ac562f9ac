/*
 * Gathers static helpers an Android SDK uses to read device and app facts, hash values, convert
 * money amounts and wrap a pass-through extra string into JSON. Most methods take a Context and
 * query PackageManager, TelephonyManager, Build or the APK file directly, and keep nothing between
 * calls. Manifest meta-data is fetched fresh through getMataDatasFromManifest on each call, and
 * two of its flags turn the device-id and Android-id lookups on or off. Many failures are logged
 * and turned into an empty string, null or zero rather than thrown, while getMD5Hex and getFileMD5
 * declare checked exceptions for the caller.
 */
package com.wa.sdk.common.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.wa.sdk.common.bean.WAApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no fields besides the log tag, so methods can be
 * called in any order without setup.
 */
public class WAUtil {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "WA_INTERFACE_5.3.0";

    /**
     * 从清单文件中获取指定Meta-data 值
     *
     * @param context Context
     * @param key     Meta-data key
     * @return Meta-data value
     */
    public static String getMataDataFromManifest(Context context, String key) {
        // Any stored value type is turned into text with String.valueOf, so an integer 5 gives "5"
        // and a boolean gives "true"; a missing bundle, a missing key or a NameNotFoundException
        // all give "".
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                return "";
            }
            if (bundle.containsKey(key)) {
                return String.valueOf(bundle.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return "";
    }

    /**
     * Bundle.getBoolean also falls back to defaultVal when the key holds a value that is not a
     * Boolean, so only a real boolean entry can override the default.
     */
    public static Boolean getMataDataFromManifest(Context context, String key, boolean defaultVal) {
        Bundle bundle = getMataDatasFromManifest(context);
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getBoolean(key, defaultVal);
        }
        return defaultVal;
    }

    /**
     * 获取清单文件中的Meta-data项
     *
     * @param context Context
     * @return 清单文件中全部的Meta-data
     */
    public static Bundle getMataDatasFromManifest(Context context) {
        // Hands back the application's metaData bundle itself, which is null when the manifest
        // declares no meta-data; the other readers here check for that null before use.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            return bundle;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return null;
    }

    /**
     * Delegates with isInt false, so an entry the platform stored as an Integer comes back as
     * null, because getString yields null for a non-String value.
     */
    public static String getMetaDefined(Context context, String key) {
        return getMetaDefined(context, key, false);
    }

    public static String getMetaDefined(Context context, String key, boolean isInt) {
        String value = null;
        Bundle bundle = WAUtil.getMataDatasFromManifest(context);
        // With isInt true the value goes through getInt, which gives 0 for a non-integer entry, so
        // a stored 123 becomes "123"; with isInt false a non-String entry gives null. A missing
        // key or empty bundle logs and returns null, not "".
        if (bundle != null && !bundle.isEmpty() && bundle.containsKey(key)) {
            value = isInt ? (bundle.getInt(key) + "") : bundle.getString(key);
        } else {
            LogUtil.e(TAG, "meta key:" + key + " not found.");
        }
        return value;
    }

    /**
     * 获取Google广告ID
     *
     * @param context Context
     * @return Google广告ID
     */
    public static String getGoogleAdsId(Context context) {
        String aID = "";
        try {
            LogUtil.v(TAG, "start get GAID");
            // Looks the advertising-id client up by reflection so the code runs without that
            // library on the classpath; a missing class is caught and the result stays "".
            // Exceptions thrown inside the library, such as its refusal to run on the main thread,
            // arrive wrapped in InvocationTargetException and also give "". Runtime exceptions
            // outside the four caught types are not handled here.
            Class cls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method method = cls.getMethod("getAdvertisingIdInfo", Context.class);
            method.invoke(null, context);
            Object info = method.invoke(null, context);
            // getId is called reflectively on the returned info object; a null id is reported as
            // "".
            Method getIdMethod = info.getClass().getMethod("getId");
            Object object = getIdMethod.invoke(info);

            aID = object == null ? "" : object.toString();
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "------Could not invoke aID method, ClassNotFoundException------" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtil.w(TAG, "------Could not invoke aID method, NoSuchMethodException------" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.w(TAG, "------Could not invoke aID method, IllegalAccessException------" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtil.w(TAG, "------Could not invoke aID method, InvocationTargetException------" + e.getMessage());
        }
        LogUtil.i(TAG, "GoogleAdsId: " + aID);
        return aID;
    }

    /**
     * 获取设备ID<br/>
     * 需要权限：READ_PHONE_STATE
     *
     * @param context Context
     * @return 设备ID，未启用或获取失败时返回空字符串
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        // The IMEI lookup runs only when the meta-data flag com.wa.sdk.interface.ENABLE_IM is
        // explicitly true; a missing bundle or flag returns "" before TelephonyManager is touched.
        Bundle bundle = getMataDatasFromManifest(context);
        boolean isIMEnable = bundle != null && bundle.getBoolean("com.wa.sdk.interface.ENABLE_IM", false);
        if (!isIMEnable) {
            return "";
        }
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei only exists from API 26 (O); older releases use getDeviceId. Both read the
            // default slot.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                deviceId = telephonyManager.getDeviceId();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = telephonyManager.getImei();
            }
        } catch (Exception e) {
            // A SecurityException from a missing phone-state permission lands here, so the method
            // returns "" instead of throwing.
            LogUtil.e(TAG, e.getMessage());
        }
        return null == deviceId ? "" : deviceId;
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号，如 ：HUAWEI D199
     */
    public static String getDeviceType() {
        // Joins brand and model with a single space.
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * 获取设备名
     *
     * @return 始终返回空字符串
     */
    public static String getDeviceName() {
        return "";
    }

    /**
     * 获取操作系统版本号
     *
     * @return 操作系统版本号
     */
    public static int getClientOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getClientOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    public static String getClientModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备主板名称
     *
     * @return 主板名称
     */
    public static String getClientBoard() {
        return Build.BOARD;
    }

    /**
     * 获取工业设计名称
     *
     * @return 工业设计名称
     */
    public static String getClientDevice() {
        return Build.DEVICE;
    }

    /**
     * 获取客户机构建ID
     *
     * @return 构建ID
     */
    public static String getClientBuildId() {
        return Build.ID;
    }

    /**
     * 获取客户机品牌信息
     *
     * @return 品牌信息
     */
    public static String getClientBrand() {
        return Build.BRAND;
    }

    /**
     * 获取客户机构建时间
     *
     * @return 构建时间
     */
    public static long getClientBuildTime() {
        return Build.TIME;
    }

    public static String getCurrentCountryCode() {
        // Reads the region of the default Locale, which is "" when that locale carries no country.
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * 获取运营商代号
     *
     * @param context Context
     * @return 运营商
     */
    public static String getSimOperator(Context context) {
        String simOperator = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // TelephonyManager reports the SIM operator as its MCC+MNC digits; any exception
            // leaves the initial "".
            simOperator = telephonyManager.getSimOperator();
        } catch (Exception e) {
            LogUtil.e(TAG, LogUtil.getStackTrace(e));
        }
        return simOperator;
    }

    /**
     * 获取磁盘空间
     *
     * @param context Context
     * @return 磁盘空间大小
     */
    public static String getStorageSize(Context context) {
        // Measures the total size, not the free space, of the data partition.
        File f = Environment.getDataDirectory();
        StatFs statFs = new StatFs(f.getPath());
        long size = -1;
        try {
            // getTotalBytes is missing on older API levels, so NoSuchMethodError switches to block
            // size times block count; the cast to long comes before the multiply so the product is
            // computed in long rather than int.
            size = statFs.getTotalBytes();
        } catch (NoSuchMethodError e) {
            // 旧版本不支持 getTotalBytes
            size = (long) statFs.getBlockSize() * statFs.getBlockCount();
        }

        return getReadableFileSize(size);
    }

    /**
     * 对字节单位进行转换
     *
     * @param size 字节大小
     * @return 转换且格式化后的字符串
     */
    private static String getReadableFileSize(long size) {
        try {
            // Non-positive sizes short-circuit to "0 B", which also keeps Math.log10 away from
            // zero and negative input.
            if (size <= 0) {
                return "0 B";
            }
            final String[] units = new String[]{"B", "kB", "MB", "GB", "TB", "PB", "EB"};
            // The unit index is floor(log base 1024 of size); for 1,500,000,000 bytes that is 3,
            // and 1.5e9 / 1024^3 = 1.397, times 100 rounded is 140, giving "1.4 GB". A long can
            // reach at most group 6, the last entry in units.
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return Math.round(size / Math.pow(1024, digitGroups) * 100) / 100D + " " + units[digitGroups];
        } catch (Exception e) {
            LogUtil.e(TAG, "getReadableFileSize format exception:" + LogUtil.getStackTrace(e));
        }
        // The exception path returns "0" without a unit, unlike the "0 B" of the size check.
        return "0";
    }

    /**
     * 获取当前时间戳<br/>
     * 格式：秒
     *
     * @return 秒时间戳
     */
    public static Long getCurrentTimestamp() {
        // Integer division truncates, so 12,345 ms becomes 12 s.
        Long currentTimestamp = System.currentTimeMillis() / 1000;
        return currentTimestamp;
    }

    /**
     * 获取字符串的MD5值
     *
     * @param str 要进行MD5的字符串
     * @return MD5值
     */
    public static String getMD5Hex(String str) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, so non-ASCII input hashes to whatever bytes
        // that charset produces; the result is 32 lowercase hex characters.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(str.getBytes());
        byte[] mdBytes = md5.digest();
        return convertByteToHex(mdBytes);
    }

    /**
     * 获取某个文件的MD5值
     *
     * @param fileName 文件路径
     * @return 文件MD5值
     */
    public static String getFileMD5(String fileName) throws IOException, NoSuchAlgorithmException {
        // A missing file gives null, not an exception; other read errors propagate as IOException.
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads in 16 KiB chunks so memory use stays fixed regardless of file size, and the
            // finally block closes the stream even when a read throws.
            byte[] buf = new byte[16 * 1024];
            int len = -1;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while ((len = in.read(buf)) != -1) {
                md5.update(buf, 0, len);
            }
            byte[] mdBytes = md5.digest();
            return convertByteToHex(mdBytes);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * 获取SHA值并base64序列化
     *
     * @param updateString 要进行运算的字段
     * @return SHA值经过base64序列化的字段
     */
    public static String getSHAWithBase64(String updateString) {
        // Null input gives "" without hashing.
        if (null == updateString) {
            return "";
        }
        try {
            // "SHA" is the standard JCA name for SHA-1; the DEFAULT Base64 flag adds a trailing
            // line break, so this output differs from the NO_WRAP encodings used elsewhere in this
            // class.
            MessageDigest md5 = MessageDigest.getInstance("SHA");
            md5.update(updateString.getBytes());
            String signatureB64 = Base64.encodeToString(md5.digest(), Base64.DEFAULT);
            return signatureB64;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取Sign的SHA值并生成MD5值
     *
     * @param updateSign 签名
     * @return SHA值的MD5值
     */
    public static String getSignSHAWithMD5(Signature updateSign) {
        // A null signature gives "" without hashing.
        if (null == updateSign) {
            return "";
        }
        try {
            // Two-step digest: SHA-1 of the certificate bytes, Base64 without line breaks, then
            // the MD5 of that Base64 text as 32 lowercase hex characters; a
            // NoSuchAlgorithmException from either step gives "".
            MessageDigest md5 = MessageDigest.getInstance("SHA");
            md5.update(updateSign.toByteArray());
            String signatureB64 = Base64.encodeToString(md5.digest(), Base64.NO_WRAP);
            return getMD5Hex(signatureB64);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 微元转美元
     *
     * @param microsInDollars 微元的值
     * @return 美元值
     */
    public static float microsToDollar(long microsInDollars) {
        try {
            BigDecimal amountMicrosB = new BigDecimal(microsInDollars);
            // Shifting the decimal point six places left turns 1,990,000 micros into 1.99 before
            // the float conversion.
            return amountMicrosB.movePointLeft(6).floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return microsInDollars / (1000 * 1000f);
    }

    /**
     * 美元转微元
     *
     * @param priceToUsDollars 美元的值
     * @return 微元值
     */
    public static long dollerToMicros(float priceToUsDollars) {
        try {
            // String.valueOf(float) yields the short decimal text, so 1.99f parses as 1.99 instead
            // of its binary expansion; movePointRight(6) then gives 1990000 and longValue drops
            // any remaining fraction. NaN or infinite input makes the parse throw and lands on the
            // integer-part fallback below.
            BigDecimal dollerB = new BigDecimal(String.valueOf(priceToUsDollars));
            BigDecimal dollerBMovePointRight = dollerB.movePointRight(6);
            return dollerBMovePointRight.longValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ((long) priceToUsDollars) * 1000 * 1000L;
    }

    /**
     * 获取当前时区
     *
     * @return 当前时区
     */
    public static String getTimeZone() {
        String strTime = "";
        // Pattern "Z" formats the current instant's offset in RFC 822 form such as "+0800", so
        // daylight-saving shifts are included.
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());
        strTime = sdf.format(new Date(System.currentTimeMillis()));
        return strTime;
    }

    /**
     * 获取IP地址
     *
     * @param useIPv4 是否使用IP4
     * @return IP地址
     */
    public static String getIPAddress(boolean useIPv4) {
        StringBuilder sb = new StringBuilder();
        try {
            // Walks every address of every network interface; a SocketException is swallowed and
            // whatever was collected so far is returned.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // Keeps only site-local addresses that are neither loopback nor link-local.
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress() && addr.isSiteLocalAddress()) {
                        String sAddr = addr.getHostAddress();
                        if (null != sAddr && useIPv4) {
                            return sAddr;
                        }
                        sb.append(addr.getHostAddress() + "\n");
                    }
                }
            }
        } catch (SocketException e) {
        }
        return sb.toString();
    }

    /**
     * 获取设备MAC地址<br/>
     * 始终返回空字符串
     *
     * @param context Context
     * @return 设备MAC地址
     */
    public static String getMac(Context context) {
        String mac = "";
        return mac;
    }

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param byteSource 字节数组
     * @return 十六进制字符串
     */
    private static String convertByteToHex(byte[] byteSource) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byteSource.length; i++) {
            // Adding 0x100 forces three hex digits so that substring(1) keeps a leading zero: byte
            // 0x0a becomes 266, hex "10a", then "0a".
            sb.append(Integer.toString((byteSource[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * 检测集合中的权限是否全部已经获取
     *
     * @param context     Context
     * @param permissions 权限集合
     * @return true：都已获取, false：未获取
     */
    public static boolean checkPermissions(Context context, Collection<String> permissions) {
        // A null or empty collection counts as all held, so the package is not even queried.
        if (permissions == null || permissions.isEmpty()) return true;
        PackageManager pm = context.getApplicationContext().getPackageManager();

        Set<String> permissionHas = new TreeSet<>();

        try {
            // Compares against the permissions the package requests in its manifest, not against
            // runtime grant state; a NameNotFoundException leaves the set empty, so any non-empty
            // input then returns false.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            String[] permissionArr = packageInfo.requestedPermissions;

            if (null != permissionArr) {
                for (String per : permissionArr) {
                    permissionHas.add(per);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return permissionHas.containsAll(permissions);
    }


    /**
     * 通过反射 PackageParser 解析 APK 文件的包名、版本与签名信息
     *
     * @param path APK 文件路径
     * @return 解析结果，失败时返回 null
     */
    @SuppressWarnings("unchecked")
    public static WAApkInfo getAPKInfo(String path) {
        try {
            WAApkInfo wsApkInfo = null;
            // Parses an APK file with the hidden PackageParser class through reflection; any
            // exception anywhere returns null through the outer catch.
            Class<?> clsPkgParser = Class.forName("android.content.pm.PackageParser");
            Method[] methodArr = null;
            Constructor[] constructorArr = clsPkgParser.getDeclaredConstructors();
            if (constructorArr == null || constructorArr.length < 1) {
                return null;
            }
            // Uses only the first declared constructor: one parameter receives the path, no
            // parameters means no arguments, and any other count returns null.
            Constructor constructor = constructorArr[0];
            Class[] classArr = constructor.getParameterTypes();
            Object pkgParserObj = null;
            if (classArr != null && classArr.length >= 1) {
                if (classArr.length == 1) {
                    pkgParserObj = constructor.newInstance(path);
                } else {
                    return null;
                }
            } else {
                pkgParserObj = constructor.newInstance();
            }
            // The default display metrics are used only by the four-parameter parsePackage form.
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            methodArr = clsPkgParser.getDeclaredMethods();
            Method method = null;
            // Takes the first public method named parsePackage in declaration order.
            for (Method mtd : methodArr) {
                int stringModifier = mtd.getModifiers();
                if (Modifier.isPublic(stringModifier) && "parsePackage".equals(mtd.getName())) {
                    LogUtil.e(TAG, "Find parsePackage method success");
                    method = mtd;
                    break;
                }
            }
            if (method == null) {
                LogUtil.e(TAG, "Find parsePackage method failed");
                return null;
            }
            Class[] classArr2 = method.getParameterTypes();
            Object[] objArray = new Object[classArr2.length];
            int len = classArr2.length;
            // Arguments are placed in fixed slots by type: two parameters get File and the
            // GET_SIGNATURES flag; four get File, the path string, the metrics and the flag. Any
            // other arity passes an array of nulls.
            if (len == 2) {
                for (Class cls : classArr2) {
                    if (File.class.getName().equals(cls.getName())) {
                        objArray[0] = new File(path);
                    } else if (int.class.getName().equals(cls.getName())) {
                        objArray[1] = PackageManager.GET_SIGNATURES;
                    }
                }
            } else if (len == 4) {
                for (Class cls : classArr2) {
                    if (File.class.getName().equals(cls.getName())) {
                        objArray[0] = new File(path);
                    } else if (String.class.getName().equals(cls.getName())) {
                        objArray[1] = path;
                    } else if (DisplayMetrics.class.getName().equals(cls.getName())) {
                        objArray[2] = metrics;
                    } else if (int.class.getName().equals(cls.getName())) {
                        objArray[3] = PackageManager.GET_SIGNATURES;
                    }
                }
            }
            // The returned package object is the source of every field read below; null stops the
            // parse.
            Object pkg = method.invoke(pkgParserObj, objArray);
            if (pkg == null) {
                return null;
            }
            LogUtil.e(TAG, pkg.getClass().getName());
            methodArr = clsPkgParser.getDeclaredMethods();
            method = null;
            // Looks up collectCertificates the same way; with exactly two parameters it gets the
            // parsed package and the signature flag.
            for (Method mtd : methodArr) {
                int modifier = mtd.getModifiers();
                if (Modifier.isPublic(modifier) && "collectCertificates".equals(mtd.getName())) {
                    LogUtil.e(TAG, "Find collectCertificates method success");
                    method = mtd;
                    break;
                }
            }
            if (method == null) {
                LogUtil.e(TAG, "Find collectCertificates method failed");
                return null;
            }
            objArray = new Object[method.getParameterTypes().length];

            if (objArray.length == 2) {
                objArray[0] = pkg;
                objArray[1] = PackageManager.GET_SIGNATURES;
            }
            Class rtype = method.getReturnType();
            Object obj = method.invoke(pkgParserObj, objArray);
            // A boolean return of false means certificates could not be collected and gives null;
            // a void return is not checked.
            if (boolean.class.getName().equals(rtype.getName())) {
                if (!((Boolean) obj).booleanValue()) {
                    return null;
                }
            }
            wsApkInfo = new WAApkInfo();
            // Reads fields by name from the package object's own declared fields; names that are
            // absent leave the WAApkInfo defaults, and mVersionCode is unboxed from Integer.
            Field[] packageFields = pkg.getClass().getDeclaredFields();
            for (Field field : packageFields) {
                if ("mSignatures".equals(field.getName())) {
                    Signature[] signatures = (Signature[]) field.get(pkg);
                    wsApkInfo.setSignatures(signatures);
                }
                if ("packageName".equals(field.getName())) {
                    String packageName = (String) field.get(pkg);
                    wsApkInfo.setPackageName(packageName);
                }
                if ("mVersionCode".equals(field.getName())) {
                    int versionCode = (Integer) field.get(pkg);
                    wsApkInfo.setVersionCode(versionCode);
                }
                if ("mVersionName".equals(field.getName())) {
                    String versionName = (String) field.get(pkg);
                    wsApkInfo.setVersionName(versionName);
                }

            }
            return wsApkInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取已安装应用的第一个签名
     *
     * @param context  Context
     * @param packname 应用包名
     * @return 签名字符串，未找到时返回 null
     */
    public static String getInstalledAppSignatures(Context context, String packname) {
        PackageManager packageManager = context.getPackageManager();
        // Scans every installed package for an exact name match and uses only its first signature,
        // in the hex text form of toCharsString. A match without signatures logs and breaks out,
        // so both that case and an unknown package return null.
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo packageInfo : packages) {
            if (!packname.equals(packageInfo.packageName)) {
                continue;
            }
            if (packageInfo.signatures == null || packageInfo.signatures.length < 1) {
                LogUtil.e(TAG, "No signature info");
                break;
            }
            String packageAndSign = packageInfo.signatures[0].toCharsString();
            return packageAndSign;
        }

        return null;
    }

    public static String getCurrentLanguage(Context context) {
        // Returns the language code of the configuration locale, such as "en", or "" when the
        // locale is null.
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            return "";
        }
        return locale.getLanguage();
    }

    /**
     * 从系统中获取一个Android ID
     *
     * @param context Context
     * @return 获取到的Android ID
     */
    @SuppressLint("HardwareIds")
    @SuppressWarnings("unchecked")
    public static String getAndroidId(Context context) {
        Bundle bundle = getMataDatasFromManifest(context);
        // Unlike the device-id gate, a missing bundle or missing ENABLE_AND flag counts as
        // enabled; only an explicit false returns "".
        boolean isAndEnable = bundle == null || bundle.getBoolean("com.wa.sdk.interface.ENABLE_AND", true);
        if (!isAndEnable) {
            return "";
        }
        try {
            String className = "android.provider.Settings";
            Class cls = Class.forName(className);
            // Finds the nested Settings$Secure class among the declared classes, printing each
            // class name to standard output while scanning.
            Class[] clsArr = cls.getDeclaredClasses();
            Class settingsSecure = null;
            for (int i = 0; i < clsArr.length; ++i) {
                System.out.println("Class = " + clsArr[i].getName());
                if (clsArr[i].getName().equals("android.provider.Settings$Secure")) {
                    settingsSecure = clsArr[i];
                    break;
                }
            }
            if (settingsSecure != null) {
                // Resolves the static getString(ContentResolver, String) method and reads the
                // ANDROID_ID key constant from its static field, whose receiver argument is
                // ignored; the setting is then read through the app's content resolver. A null
                // value or any listed reflection failure gives "".
                Method method = settingsSecure.getMethod(new StringBuffer("get").append("String").toString(), ContentResolver.class, String.class);
                String andId = settingsSecure.getField(new StringBuffer("AND").append("ROID").append("_ID").toString()).get(settingsSecure).toString();
                Object object = method.invoke(null, context.getContentResolver(), andId);
                if (object != null) {
                    return object.toString();
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "------Could not invoke andId method, ClassNotFoundException------");
        } catch (NoSuchMethodException e) {
            LogUtil.w(TAG, "------Could not invoke andId method, NoSuchMethodException------");
        } catch (IllegalAccessException e) {
            LogUtil.w(TAG, "------Could not invoke andId method, IllegalAccessException------");
        } catch (InvocationTargetException e) {
            LogUtil.w(TAG, "------Could not invoke andId method, InvocationTargetException------");
        } catch (NoSuchFieldException e) {
            LogUtil.w(TAG, "------Could not invoke andId method, NoSuchFieldException------");
        }

        return "";
    }

    /**
     * 测量View以获取View的宽度和高度
     *
     * @param view 需要测量的View
     */
    public static void measureView(View view) {
        // A view without layout params is measured as match-parent width and wrap-content height.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a zero parent spec, a positive layout width becomes an exact width and match-parent
        // or wrap-content becomes unbounded.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive height is measured exactly; zero or a negative layout constant measures
        // unbounded, so the view reports its natural height. The results are read afterwards
        // through getMeasuredWidth and getMeasuredHeight.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 在META-INF目录下寻找指定前缀项而得到后缀字符串
     *
     * @param context  Context
     * @param identity 指定前缀
     * @return 前缀对应的后缀
     */
    public static String getChannelFromMetaInf(Context context, String identity) {
        ZipFile zip = null;
        // Opens the installed APK itself, whose path is sourceDir, and looks for an entry under
        // META-INF.
        String path = context.getApplicationInfo().sourceDir;
        String jarFileName = "META-INF/" + identity;
        String findMetaInfoPath = null;
        try {
            zip = new ZipFile(path);
            Enumeration enumeration = zip.entries();
            // 遍历
            while (enumeration.hasMoreElements()) {
                ZipEntry nextElement = (ZipEntry) enumeration.nextElement();
                String entryName = nextElement.getName();
                // Compares case-insensitively and stops at the first entry, in zip order, whose
                // name starts with the prefix.
                if (entryName.toUpperCase().startsWith(jarFileName.toUpperCase())) {
                    findMetaInfoPath = entryName;
                    break;
                }
            }
            String s;
            if (!StringUtil.isEmpty(findMetaInfoPath)) {
                // Splits the whole entry name on "_" and returns the second piece: identity
                // "channel" with entry "META-INF/channel_abc_x" gives "abc". An underscore inside
                // identity shifts the pieces, and a name with no underscore gives "".
                String[] subStr = findMetaInfoPath.split("_");
                if (subStr != null && subStr.length > 1) {
                    s = subStr[1];
                    return s;
                }
            }
        } catch (Exception e) {
            // Any zip error gives ""; the finally block closes the archive on every path,
            // including the early return.
            e.printStackTrace();
            return "";
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                    zip = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * 不严谨的判断是否安装了指定APP
     *
     * @param context Context
     * @param appName App包名
     * @return true：安装   false：未安装
     */
    public static boolean isAppInstalled(Context context, String appName) {
        if (StringUtil.isEmpty(appName)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();

        try {
            // The GET_ACTIVITIES flag only affects what extra data is returned; presence is
            // decided by whether NameNotFoundException is thrown.
            PackageInfo packageInfo = pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return false;
    }

    /**
     * 判断设备是否是平板
     *
     * @param context Context
     * @return true：是平板   false：不是平板
     */
    public static boolean isTablet(Context context) {
        // Masks the screen-size bucket out of screenLayout; large and extra-large both count as
        // tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取App的名称
     *
     * @param context Context
     * @return 获取到的App的名称
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the manifest label is a literal string rather than a resource, so
            // getString throws and the method returns "".
            int labelRes = info.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return appName;
    }

    /**
     * 手机号码验证
     *
     * @param phone 要验证的手机号
     * @return true：校验通过   false：校验失败
     */
    public static boolean verifyMobile(String phone) {
        if (StringUtil.isEmpty(phone)) {
            return false;
        }
        if (phone.length() < 11) {
            return false;
        }
        // matches tests the whole string, so exactly 11 digits starting with 1 pass and a 12-digit
        // number fails; the length check before it only short-circuits shorter input.
        String rule = "1\\d{10}";
        if (phone.matches(rule)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加密手机号
     *
     * @param phoneNo 要加密的手机号
     * @return 加密后的手机号形如：138****5678
     */
    public static String encryptMobile(String phoneNo) {
        if (StringUtil.isEmpty(phoneNo)) {
            return "";
        }
        if (phoneNo.length() < 11) {
            return "";
        }
        // Keeps the first three characters and everything from index 7, so "13812345678" becomes
        // "138****5678"; longer input keeps its whole tail after index 7.
        phoneNo = phoneNo.substring(0, 3) + "****" + phoneNo.substring(7, phoneNo.length());
        return phoneNo;
    }

    /**
     * 根据名称和类型获取应用程序中的资源ID
     *
     * @param context      Context
     * @param name         资源名称
     * @param resourceType 资源类型
     */
    public static int getIdentifier(Context context, String name, String resourceType) {
        // Looks up by name in the host app's package, so code without a generated R class can find
        // resources; an unknown name gives 0.
        return context.getResources().getIdentifier(name, resourceType, context.getPackageName());
    }

    public static String getUserCountry(Context context) {
        String country = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Prefers the SIM country, then the network country unless the phone is CDMA; only
            // two-letter values are accepted and lowercased, and any exception leaves "".
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                country = simCountry.toLowerCase();
                LogUtil.v(TAG, "使用SIM卡获取用户国家简码：" + country);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    country = networkCountry.toLowerCase();
                    LogUtil.v(TAG, "使用网络获取用户国家简码：" + country);
                }
            }
        } catch (Exception e) {
        }
        if (StringUtil.isEmpty(country)) {
            LogUtil.v(TAG, "无法获取用户国家简码");
        }
        return country;
    }

    public static String loadDataFromAsset(Context context, String fileName) {
        try {
            // 获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            // 通过管理器打开文件并读取
            InputStream is = assetManager.open(fileName);
            // Sizes the buffer from available() and fills it with a single read, then decodes the
            // bytes as UTF-8; an IOException gives null.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            // 如果是用来读取json文件，返回一个json字符串。
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 改造 extra 字段（平台字段与实际字段）
     *
     * @param platform 第三方平台
     * @param extra    透传字段
     * @return 改造后的字符串
     */
    public static String extraWrapper(String platform, String extra) {
        String uploadExtra = "";
        if (!StringUtil.isEmpty(extra)) {
            LogUtil.v(TAG, "extra原：" + extra);
            // Only double quotes are escaped before the text is embedded as a JSON string, so
            // extra {"a":1} becomes {\"a\":1} inside realExtInfo.
            uploadExtra = extra.replace("\"", "\\\"");
            LogUtil.v(TAG, "extra转:" + uploadExtra);
        }
        // platform is inserted verbatim, so it must not contain quotes or backslashes for the
        // result to stay valid JSON.
        String json = "{\"platform\":\"" + platform + "\",\"realExtInfo\":\"" + uploadExtra + "\"}";
        return json;
    }

    public static String extraWrapper(String platform) {
        // This form carries no realExtInfo key, so getJsonWrapExtra and getExtraInJsonObject will
        // not treat its output as already wrapped.
        return "{\"platform\":\"" + platform + "\"}";
    }

    /**
     * 在已有的 extra 字符串的基础上添加新字段（自动识别并保留已有的 realExtInfo 字段）
     *
     * @param key   自定义字段的 key
     * @param value 自定义字段的 value
     * @param extra 原始 extra 字符串
     * @return 改造后的字符串
     */
    public static String getJsonWrapExtra(String key, Object value, String extra) {
        try {
            // If extra is already a JSON object holding realExtInfo, the key is added or
            // overwritten in place and the object is re-serialized; null or non-JSON extra throws
            // here and falls through to the string wrapping below.
            JSONObject obj = new JSONObject(extra);
            if (obj.has("realExtInfo")) {
                obj.put(key, value);
                String objectString = obj.toString();
                LogUtil.v(TAG, "getJsonWrapExtra：objectString：" + objectString);
                return objectString;
            }
        } catch (Exception e) {
            LogUtil.v(TAG, "getJsonWrapExtra：extra 字符串不是 json 格式：" + e);
        }

        String uploadExtra = "";
        if (!TextUtils.isEmpty(extra)) {
            LogUtil.v(TAG, "getJsonWrapExtra 原：" + extra);
            uploadExtra = extra.replace("\"", "\\\"");
            LogUtil.v(TAG, "getJsonWrapExtra 转:" + uploadExtra);
        }
        // The value is stringified by concatenation and always written as a JSON string: key "k",
        // value 3 and extra "abc" give {"k":"3","realExtInfo":"abc"}.
        String json = "{\"" + key + "\":\"" + value + "\",\"realExtInfo\":\"" + uploadExtra + "\"}";
        LogUtil.v(TAG, "getJsonWrapExtra 返回 json:" + json);
        return json;
    }

    /**
     * 使用 extra 的转发方案提取 extra 信息
     *
     * @param extra extra 字段
     * @return 提取到的 json object
     */
    public static JSONObject getExtraInJsonObject(String extra) {
        try {
            // An object that already holds realExtInfo is returned as parsed, with no rewrapping.
            JSONObject obj = new JSONObject(extra);
            if (obj.has("realExtInfo")) {
                LogUtil.v(TAG, "getExtraInJsonObject：直接返回已包裹的 JSON：" + obj);
                return obj;
            }
        } catch (Exception e) {
            LogUtil.v(TAG, "getExtraInJsonObject：extra 字符串不是 json 格式：" + e);
        }
        LogUtil.v(TAG, "getExtraInJsonObject：未经处理的 extra：" + extra);
        String uploadExtra = "";
        if (!TextUtils.isEmpty(extra)) {
            LogUtil.v(TAG, "getExtraInJsonObject 原：" + extra);
            uploadExtra = extra.replace("\"", "\\\"");
            LogUtil.v(TAG, "getExtraInJsonObject 转:" + uploadExtra);
        }
        try {
            // Wraps the quote-escaped extra as the realExtInfo string; text that still breaks JSON
            // after escaping, such as a trailing backslash, makes the parse fail and an empty
            // object is returned.
            String wrappedJson = "{\"realExtInfo\":\"" + uploadExtra + "\"}";
            LogUtil.v(TAG, "getExtraInJsonObject：返回已处理的包裹 JSON：" + wrappedJson);
            return new JSONObject(wrappedJson);
        } catch (JSONException e) {
            LogUtil.e(TAG, "getExtraInJsonObject：处理包括JSON异常:" + e);
            return new JSONObject();
        }
    }

    /**
     * 解析 JWT
     *
     * @param jwt 输入的 jwt
     * @return 解析结果
     */
    public static JSONObject decodedJwtBody(String jwt) {
        JSONObject body = null;
        try {
            // Splits on literal dots and Base64-URL decodes the first two segments; the third
            // segment is not read. Null input, fewer than two segments or a body that is not a
            // JSON object all end in an empty JSONObject.
            String[] split = jwt.split("\\.");
            String header = new String(Base64.decode(split[0], Base64.URL_SAFE), StandardCharsets.UTF_8);
            String body_str = new String(Base64.decode(split[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
            LogUtil.d(TAG, "Jwt Header: " + header
                    + "\n" + "Body: " + body_str);
            body = new JSONObject(body_str);
        } catch (Exception e) {
            LogUtil.e(TAG, "decodedJwt error:" + e);
        }
        return body == null ? new JSONObject() : body;
    }

    /**
     * 将指定字符串的价格转为AmountMicros.
     *
     * @param price A formatted amount as a string, for example '9.0'.
     * @return 指定字符串价格 * 1000000.
     */
    public static long string2AmountMicros(String price) {
        long result = 0;
        try {
            // Scales by one million and rounds half up: "9.0" gives 9000000 and "0.0000005" gives
            // 1; unparsable or null input logs and returns 0.
            BigDecimal priceBigDecimal = new BigDecimal(price);
            BigDecimal microsBigDecimal = priceBigDecimal.multiply(new BigDecimal("1000000"));
            result = microsBigDecimal.setScale(0, RoundingMode.HALF_UP).longValue();
        } catch (Exception e) {
            LogUtil.e(TAG, " price convert to AmountMicros exception: " + e);
        }
        return result;
    }

    /**
     * 获取应用 VersionName
     *
     * @param context Context
     * @return 应用 VersionName
     */
    public static String getApkVersionName(Context context) {
        // A null context or a lookup failure gives "".
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                String versionName = info.versionName;
                int versionCode = info.versionCode;
                return versionName;
            } catch (Exception e) {
                LogUtil.w(TAG, "getApkVersionName error:" + e);
            }
        }
        return "";
    }

    /**
     * 获取应用 VersionCode
     *
     * @param context Context
     * @return 应用 VersionCode
     */
    public static String getApkVersionCode(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                String versionName = info.versionName;
                int versionCode = info.versionCode;
                // The integer version code is returned as its decimal text, such as "42".
                return versionCode + "";
            } catch (Exception e) {
                LogUtil.w(TAG, "getApkVersionCode error:" + e);
            }
        }
        return "";
    }

    /**
     * 获取应用 sha1
     *
     * @param context Context
     * @return 应用 sha1
     */
    public static String getApkSha1(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                // Only the first signing certificate is hashed; missing signature data gives "".
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (info == null || info.signatures == null || info.signatures.length == 0)
                    return "";
                byte[] cert = info.signatures[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] digest = md.digest(cert);
                StringBuilder hexString = new StringBuilder();
                for (byte b : digest) {
                    String appendString = Integer.toHexString(0xFF & b);
                    // Each byte is padded to two hex digits and followed by a colon, so bytes
                    // 0x0A, 0xFF become "0A:FF:"; deleting the last character drops the trailing
                    // colon, and the 20-byte SHA-1 yields 59 characters after upper-casing.
                    if (appendString.length() == 1)
                        hexString.append('0');
                    hexString.append(appendString);
                    hexString.append(":");
                }
                hexString.deleteCharAt(hexString.length() - 1);
                return hexString.toString().toUpperCase();
            } catch (Exception e) {
                LogUtil.w(TAG, "getApkSha1 error:" + e);
            }
        }
        return "";
    }

    /**
     * 获取应用 keyHash
     *
     * @param context Context
     * @return 应用 keyHash
     */
    public static String getApkKeyHash(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (info == null || info.signatures == null || info.signatures.length == 0)
                    return "";
                byte[] cert = info.signatures[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] digest = md.digest(cert);
                // The same SHA-1 of the first certificate, encoded as 28 Base64 characters without
                // line breaks.
                return Base64.encodeToString(digest, Base64.NO_WRAP);
            } catch (Exception e) {
                LogUtil.w(TAG, "getApkKeyHash error:" + e);
            }
        }
        return "";
    }

    /**
     * base64 编码字符串
     */
    public static String encodeBase64(String str) {
        // Encodes the UTF-8 bytes without line breaks, so the output fits on one line.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * base64 解码字符串
     */
    public static String decodeBase64(String str) {
        // DEFAULT decoding tolerates embedded line breaks; malformed input throws
        // IllegalArgumentException to the caller.
        byte[] decode = Base64.decode(str, Base64.DEFAULT);
        return new String(decode, StandardCharsets.UTF_8);
    }

    /**
     * URLEncoder 编码字符串
     */
    public static String encodeURL(String url) {
        try {
            // Uses form encoding: a space becomes "+" and reserved characters are percent-escaped,
            // so "a b&c" becomes "a+b%26c".
            String encode = URLEncoder.encode(url, StandardCharsets.UTF_8.name());
            return encode;
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * URLDecoder 解码字符串
     */
    public static String decodeURL(String url) {
        try {
            // "+" decodes to a space; a malformed percent escape throws IllegalArgumentException,
            // which is not caught here.
            String decode = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
            return decode;
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * base64 转成图片
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        try {
            // Returns null when the Base64 is invalid or when BitmapFactory cannot read the bytes
            // as an image.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            LogUtil.e(TAG, "base64ToBitmap error:" + LogUtil.getStackTrace(e));
        }
        return null;
    }

    /**
     * 跳转浏览器
     */
    public static void openUrl(Context context, String url) {
        LogUtil.d(TAG, "open url:" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the browser; with no app to
        // handle the URI, ActivityNotFoundException reaches the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 复制
     */
    public static void copyText(Context context, String string) {
        // The toast text is found by resource name in the host package, so it can be supplied
        // there; the clip is stored with the label "text".
        int resStringId = context.getResources().getIdentifier("wa_sdk_copied", "string", context.getPackageName());
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", string);
        cm.setPrimaryClip(mClipData);
        ToastUtils.showShortToast(resStringId);
    }

    /**
     * 获取下一次补单时间
     */
    public static long getNextReportPaymentDuration(long currentDuration) {
        // Retry delay ladder: under 1 min gives 1 min, under 5 min gives 5 min, under 30 min adds
        // 5 min (10 min becomes 15 min), and 30 min or more stays at 30 min.
        if (currentDuration < 60 * 1000) {
            return 60 * 1000;
        } else if (currentDuration < 5 * 60 * 1000) {
            return 5 * 60 * 1000;
        } else if (currentDuration < 30 * 60 * 1000) {
            return currentDuration + 5 * 60 * 1000;
        }
        return 30 * 60 * 1000;
    }
}
