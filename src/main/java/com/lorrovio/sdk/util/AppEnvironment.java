/*
 * Gathers app configuration from the APK's assets and device and network identifiers, then builds
 * the parameter map that requests carry. init runs the steps in a fixed order. AppConfig.load
 * reads the assets and NetworkState.initialize caches telephony and Wi-Fi values.
 * RequestParams.buildParams then reads both, taking the app version from AppConfig and the MAC,
 * device and subscriber IDs from NetworkState. All state sits in static fields of the nested
 * classes and is shared across the process. getParams re-queries connectivity through NetworkState
 * each time to refresh the net entry.
 */
package com.lorrovio.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.lorrovio.sdk.util.hash.HashUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class AppEnvironment
{
    private static String packageName;
    
    /**
     * Call before using any getter below, since until then strings keep their field defaults and
     * RequestParams has no JSON object. The order matters because buildParams reads values that
     * the two earlier calls store.
     */
    public static void init(Context context)
    {
        AppConfig.load(context);
        NetworkState.initialize(context);
        RequestParams.buildParams(context);
        packageName = context.getPackageName();
    }
    
    /**
     * Values read from the config, build and channel assets. Each field keeps its initializer
     * until load succeeds for it, so a missing asset leaves defaults such as testMode false and
     * logEnabled true.
     */
    public static final class AppConfig
    {
        /**
         * Every string entry of the config asset, keyed by its first attribute. It stays null if
         * parsing fails before it is assigned.
         */
        private static Map<String, String> configMap;
        private static String appVersion = "", versionName = "";
        private static boolean verificationEnabled = false, urlPrintEnabled = false;
        private static boolean testMode = false, appUpdateEnabled = true;
        private static boolean logEnabled = true, adSdkEnabled = true;
        private static String buildNumber = "", channel = "";

        public static String getAppVersion()
        {
            return appVersion;
        }
        
        public static String getVersionName()
        {
            return versionName;
        }
        
        public static boolean getUrlPrintEnabled()
        {
            return urlPrintEnabled;
        }
        
        public static boolean getTestMode()
        {
            return testMode;
        }
        
        /**
         * Matching ignores case, so "TRUE" gives true and "False" gives false. Null or any other
         * text, such as "yes", returns def.
         */
        private static boolean parseBoolean(String value, boolean def)
        {
            boolean result;
            if ("false".equalsIgnoreCase(value))
            {
                result = false;
            }
            else if ("true".equalsIgnoreCase(value))
            {
                result = true;
            }
            else
            {
                result = def;
            }
            return result;
        }
        
        /**
         * Reads three assets independently, each in its own try block. A failure in one only
         * prints a stack trace and leaves the others' results intact.
         */
        public static void load(Context context)
        {
            /* 
             * 解析APK中assets文件夹下的“config” 和 “build”文件  
             */
            // 1. Get config
            InputStream is = null;
            try
            {
                is = context.getAssets().open("config");
                Map<String, String> entityMap = new HashMap<String, String>();
                XmlPullParser mParser = XmlPullParserFactory.newInstance().newPullParser();
                mParser.setInput(is, "utf-8");
                int mType = mParser.getEventType();
                // Walks every parser event, and only start tags named string count. The first
                // attribute becomes the key and the element text the value, so <string
                // name="test_mode">true</string> maps test_mode to true. A later duplicate key
                // overwrites an earlier one. A string tag with no attributes throws, which
                // abandons the whole parse.
                while (mType != XmlPullParser.END_DOCUMENT)
                {
                    switch (mType)
                    {
                        case XmlPullParser.START_TAG:
                            if (mParser.getName().equals("string"))
                            {
                                String key = mParser.getAttributeValue(0);
                                String value = mParser.nextText();
                                if (key != null)
                                {
                                    entityMap.put(key, value);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    mType = mParser.next();
                }
                // Assigned only after the whole document has parsed, so a parse error leaves
                // configMap and every flag at its previous value.
                configMap = entityMap;
                
                try
                {
                    // An absent key gives null for appVersion and versionName, and gives the
                    // default argument for each flag.
                    appVersion = configMap.get("app_version");
                    verificationEnabled = parseBoolean(configMap.get("verification_enable"), false);
                    versionName = configMap.get("version_name");
                    urlPrintEnabled = parseBoolean(configMap.get("url_print_enable"), false);
                    testMode = parseBoolean(configMap.get("test_mode"), false);
                    appUpdateEnabled = parseBoolean(configMap.get("app_checkupdate_enable"), true);
                    logEnabled = parseBoolean(configMap.get("log_enable"), true);
                    adSdkEnabled = parseBoolean(configMap.get("ad_sdk_enable"), true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
            // 2. Get build number
            String build = "0";
            BufferedReader reader = null;
            try
            {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open("build")));
                // Only the first line is used. A missing asset keeps "0", while an empty one makes
                // readLine return null, so buildNumber becomes null.
                build = reader.readLine();
                if (build != null)
                    build = build.trim();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }      
            buildNumber = build;
            
            // 3. Get channel number
            String channelNumber = "0";
            reader = null;
            try
            {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open("channel")));
                String channelText = reader.readLine();
                if (channelText != null)
                {
                    channelText = channelText.trim();
                    // Keeps the text after the last underscore, so "market_ab_42" gives "42" and
                    // "market_" gives an empty string. Text without an underscore, or a missing
                    // asset, leaves "0".
                    int lastUnderBarIndex = channelText.lastIndexOf('_');
                    if (lastUnderBarIndex >= 0)
                    {
                        channelNumber = channelText.substring(lastUnderBarIndex + 1);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }      
            channel = channelNumber;
        }

    }
    
    public static final class StorageState
    {
        /**
         * True only for the fully mounted state, so a read-only mount returns false.
         */
        public static boolean isExternalStorageMounted()
        {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());   
        }
    }
    
    /**
     * Holds request parameters in a static map plus a JSONObject built from it at the end of
     * buildParams. setTrackingId writes to both, while getParams refreshes net only in the map.
     */
    public static final class RequestParams
    {
        private static HashMap<String, Object> params = new HashMap<String, Object>();
        private static JSONObject requestJson;
        
        public static String getAppCode()
        {
            return (String) params.get("f");
        }
        
        /**
         * Needs buildParams to have run first, because requestJson is only created there.
         */
        public static void setTrackingId(long tid)
        {
            params.put("tid", tid);
            // Update json object
            try
            {
                requestJson.put("tid", tid);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        public static void buildParams(Context context)
        {
            try
            {
                /*
                 * 请求参数的构建:  
                 * hid	去掉符号的手机物理地址的Hash值
                 * uid	真实的设备ID，如果取不到，用去掉符号的手机物理地址
                 * mid	手机型号
                 * imsi	SIM卡识别码
                 * splus	手机固件版本/SDK版本
                 * rom	手机ROM信息
                 * v	应用的版本号
                 * net	网络的类型
                 */
                
                // 去掉符号
                final String macNoSymbols = NetworkState.getMacAddress2().replaceAll("[-:]", "");
                // hid is the MD5 of the MAC with dashes and colons removed, so "aa:bb:cc:dd:ee:ff"
                // becomes "aabbccddeeff" before hashing.
                params.put("hid", HashUtils.md5(macNoSymbols));
                String devId = NetworkState.getDeviceId();
                // Falls back to the separator-free MAC when the device ID is empty. NetworkState
                // turns a null ID into "", so a missing ID also lands here.
                params.put("uid", !StringUtils.isEmpty(devId) ? devId : macNoSymbols);
                // Text values are URL-encoded, so a model such as "Pixel 5" is stored as
                // "Pixel+5".
                params.put("mid", URLEncoder.encode(Build.MODEL,"UTF-8"));
                params.put("imsi", URLEncoder.encode(NetworkState.getSubscriberId(), "UTF-8"));
                
                params.put("s", "s200");
                // "splus"  Android 版本和SDK版本信息
                params.put("splus", URLEncoder.encode(new StringBuilder()
                    .append(Build.VERSION.RELEASE).append("/").append(Build.VERSION.SDK_INT)
                    .toString(), "UTF-8"));
                params.put("rom", URLEncoder.encode(Build.FINGERPRINT, "UTF-8"));
                params.put("v", "v" + AppConfig.getAppVersion());
                params.put("f", "1000002");
                
                // 首次启动时 active = 1
                params.put("active", isFirstLaunch(context) ? 1 : 0);
                
                // net starts at 0 here and is replaced with the live connection type on each
                // getParams call.
                int connectionType = 0;
                params.put("net", connectionType);
                // Tracking Id
                params.put("tid", Long.valueOf(0));
                // app is the last field of the package name, set only when the split yields any
                // field.
                List<?> fields = StringUtils.split(context.getPackageName(), ".");
                int arrayLength;
                if ((arrayLength = fields.size()) > 0)
                {
                    params.put("app", fields.get(arrayLength - 1));
                }
                // Built from params as they stand at this point. Later changes to params, other
                // than through setTrackingId, do not reach requestJson.
                requestJson = new JSONObject(params);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        
        private static void closeQuietly(Closeable c)
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Returns the shared map itself, so changes a caller makes persist. Each call first
         * re-queries connectivity.
         */
        public static HashMap<String, Object> getParams()
        {
            // update connection type
            params.put("net", NetworkState.getConnectionType());
            return params;
        }
        
        /**
         * Uses a private file named flag as the marker. If opening it fails, the file is created
         * with mode 0 (private) and true is returned; later launches open it and get false. If
         * creation also fails, the next launch reports true again.
         */
        private static boolean isFirstLaunch(Context context)
        {
            boolean first = false;
            try
            {
                closeQuietly(context.openFileInput("flag"));
            }
            catch (Exception e)
            {
                // No flag file yet: create it
                try
                {
                    closeQuietly(context.openFileOutput("flag", 0));
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
                
                first = true;
            }
            return first;
        }
    }
    
    /**
     * Identifier strings start as "", and initialize replaces null platform results with "", so
     * these getters never return null. Only the active network is re-queried after initialize.
     */
    public static final class NetworkState
    {
        private static ConnectivityManager connectivityManager;
        private static NetworkInfo activeNetwork;

        private static String deviceId = "", subscriberId = "", macAddress = "";
                
        /**
         * Indexed by TelephonyManager.getNetworkType(), with the index clamped in initialize.
         */
        private static final int[] networkTypeMap = new int[] {0, 0, 0, 3, 0, 3, 3, 0, 3, 3, 3, 0, 3, 3, 3, 3};  
        private static int networkType;
        
        public static String getDeviceId()
        {
            return deviceId;
        }
        
        public static void initialize(Context context)
        {
            final TelephonyManager tm = (TelephonyManager) 
                context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (deviceId == null)
                deviceId = "";
            subscriberId = tm.getSubscriberId();
            if (subscriberId == null)
                subscriberId = "";
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            macAddress = wi.getMacAddress();
            if (macAddress == null)
                macAddress = "";
            
            final int[] mapTable = networkTypeMap;
            final TelephonyManager tmgr = (TelephonyManager) 
                context.getSystemService(Context.TELEPHONY_SERVICE);
            // An index outside the table, such as 20, falls back to entry 0, so networkType always
            // holds one of the table's values.
            int index = tmgr.getNetworkType();
            if (index < 0 || index >= mapTable.length)
            {
                index = 0;
            }
            networkType = networkTypeMap[index];    
            connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        
        private static boolean isConnected(NetworkInfo network)
        {
            if (network != null)
            {
                return network.isConnected();
            }
            return false;
        }
        
        public static String getSubscriberId()
        {
            return subscriberId;
        }
        
        public static String getMacAddress2()
        {
            return macAddress;
        }
        
        /**
         * If the manager is null because initialize has not run, this returns 1. A disconnected or
         * absent network returns -1 and Wi-Fi returns 2. A mobile network with a non-empty default
         * proxy host keeps 1, and any other connected network, including non-mobile ones, returns
         * the cached networkType.
         */
        public static int getConnectionType()
        {
            // -1 无网络，2 WIFI，1 有代理的移动网络，否则为移动网络的类型
            int connectionType = 1;
            if (connectivityManager != null)
            {
                // In case it changes
                activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (!isConnected(activeNetwork))
                {
                    connectionType = -1;
                }
                else
                {
                    boolean wifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
                    if (wifi)
                        connectionType = 2;
                    else
                    {
                        boolean wap = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                            && !StringUtils.isEmpty(Proxy.getDefaultHost());
                        if (!wap)
                            connectionType = networkType;
                    }
                }
            }
            return connectionType;
        }
        
        /**
         * Requires initialize first, since connectivityManager is used here with no null check.
         */
        public static boolean isNetworkConnected()
        {
            return isConnected(connectivityManager.getActiveNetworkInfo());
        }
    }
}
