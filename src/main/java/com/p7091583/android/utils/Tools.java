/*
 * Static helpers built around the session in StorageUtils. They cover device identification,
 * adding credentials to GET URLs, the app signing fingerprint, phone masking, access checks and
 * logout. The access checks read the user record and map rights from StorageUtils, so they reflect
 * whatever was last stored there. disposePhone splits a number list and sends each entry to
 * disposeFixed or disposeMobile.
 */
package com.p7091583.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.p7091583.android.activity.MainClickActivity;
import com.p7091583.android.bean.AgencyBean;
import com.p7091583.android.bean.DisposePhoneBean;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.bean.UserBean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import zf.tools.toolslibrary.connection.OKHttpTools;
import zf.tools.toolslibrary.sharedpreferences.SPUtils;
import zf.tools.toolslibrary.utils.ToolsUtils;
import zf.tools.toolslibrary.widget.BaseAppCompatActivity;

public class Tools {

    /**
     * Builds an id from a fixed prefix, ANDROID_ID and Build.SERIAL, and adds the telephony device
     * id only when READ_PHONE_STATE is granted.
     */
    public static String getDeviceIDFunc(Context context) {
        // ANDROID_ID + 序列号 + 设备号（有权限时）
        String deviceId = "FZCAD_" + android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.ANDROID_ID);
        deviceId += Build.SERIAL;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return deviceId;
        }
        deviceId += telephonyManager.getDeviceId();
        return deviceId;
    }

    /**
     * @param cxt
     * @param isReset 丢失时是否重新赋值。
     * @return
     */
    public static String getDeviceID(Context cxt, boolean isReset) {
        // Prefers the serial reported by ToolsUtils and falls back to the value saved under
        // deviceid. Only when that is also empty or unknown and isReset is true does it build a
        // new id and save it. With isReset false, the empty or unknown value is returned as read.
        SPUtils spUtils = new SPUtils(cxt);
        String deviceUniqueID = ToolsUtils.getHashMobileInfo().get("SERIAL");
        if (deviceUniqueID == null || deviceUniqueID.length() == 0) {
            deviceUniqueID = spUtils.getValue("deviceid", "");
            if (deviceUniqueID == null || deviceUniqueID.length() == 0 || deviceUniqueID.equals("unknown")) {
                if (isReset) {
                    deviceUniqueID = Tools.getDeviceIDFunc(cxt);
                    spUtils.setValue("deviceid", deviceUniqueID);
                }
            }
        }
        return deviceUniqueID;
    }

    public static String getDeviceID(Context cxt) {
        return getDeviceID(cxt, true);
    }

    /**
     * Appends user_id and userauth from the session; before login, userid is 0, so the value 0 is
     * sent.
     */
    public static String disposeGetParams(String url) {
        StorageUtils storageUtils = StorageUtils.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Constants.KEY_VISIT_USER_ID, storageUtils.userid + "");
        params.put(Constants.KEY_VISIT_USERAUTH, storageUtils.userauth);
        return OKHttpTools.disposeGetParams(url, params);
    }

    public static String sHA1(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            byte[] cert = packageInfo.signatures[0].toByteArray();

            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] publicKey = messageDigest.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255, and a one-digit result gets a
                // leading 0, so byte 10 becomes 0A.
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the trailing colon, so two bytes give AB:0A rather than AB:0A:.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 选择手机号
     *
     * @param item
     * @return
     */
    public static String choicePhone(MapItemBean item) {
        // Returns the full number only when the session's map flag is set; otherwise it returns
        // the masked hintPhone.
        if (StorageUtils.getInstance().currentMapAuth) {
            return item.phone;
        }
        return item.hintPhone;
    }

    /**
     * 选择手机号
     *
     * @param item
     * @return
     */
    public static String choiceSokingPhone(MapItemBean item) {
        // Here the full number needs both the soking right and an active account.
        if (Tools.isUserSokingsAuth()) {
            return item.phone;
        }
        return item.hintPhone;
    }

    /**
     * @param phone
     * @param separator 如 ; $% / 等
     * @return
     */
    public static DisposePhoneBean disposePhone(String phone, String keyword, String separator) {
        // phone must be non-null, and separator is treated as a regular expression by
        // String.split. Empty entries are skipped, and each kept entry is masked and followed by
        // ;. An entry that contains keyword or starts with 400 marks the bean fixed, and any other
        // entry marks it mobile, so a mixed list sets both flags. For example, 13812345678 alone
        // gives isMobile 1 and a newPhone that holds its masked form plus ;.
        DisposePhoneBean bean = new DisposePhoneBean();
        bean.phone = phone;
        bean.newPhone = "";
        bean.phones = phone.split(separator);
        for (String one : bean.phones) {
            if (!TextUtils.isEmpty(one)) {
                // Keyword is tested first, so an entry with both the keyword and a 400 prefix goes
                // to disposeFixed.
                if (one.contains(keyword)) {
                    bean.isFixed = 1;
                    bean.newPhone += disposeFixed(one, keyword);
                } else {
                    if (one.indexOf("400") == 0) {
                        bean.isFixed = 1;
                        bean.newPhone += disposeMobile(one);
                    } else {
                        bean.isMobile = 1;
                        bean.newPhone += disposeMobile(one);
                    }
                }
                bean.newPhone += Constants.VALUE_PHONE_SEPARATOR;
            }
        }
        return bean;
    }

    private static String disposeFixed(String after, String keyword) {
        int index = after.indexOf(keyword);
        // The cut starts three characters past where keyword begins.
        return ToolsUtils.changePhone(after, index + 3, Constants.VALUE_PHONE_REPLACESTR, 0);
    }

    private static String disposeMobile(String after) {
        // An 11-character number is passed 3 and 4; otherwise the last argument is the length
        // minus 7, so 12 characters give 5.
        if (after.length() == 11) {
            return ToolsUtils.changePhone(after, 3, Constants.VALUE_PHONE_REPLACESTR, 4);
        }
        return ToolsUtils.changePhone(after, 3, Constants.VALUE_PHONE_REPLACESTR, after.length() - 3 - 4);
    }

    /**
     * Requires an active account, then looks for the code wrapped in commas. With mapauth ,12,30,
     * code 1 fails and code 12 passes.
     */
    public static boolean isUserMap(String mapcode) {
        if (isUserActivate()) {
            return StorageUtils.getInstance().mapauth.contains("," + mapcode + ",");
        }
        return false;
    }

    public static boolean isUserActivate() {
        UserBean userBean = StorageUtils.getInstance().user;
        long currentTime = System.currentTimeMillis();
        // Both bounds are strict and are compared with the current time in milliseconds.
        return (userBean.isactivate && userBean.begintime_json < currentTime && currentTime < userBean.endtime_json);
    }

    public static boolean isUserSokingsAuth() {
        return StorageUtils.getInstance().user.soking_auth && isUserActivate();
    }

    public static AgencyBean getUserAgency() {
        UserBean userBean = StorageUtils.getInstance().user;
        // Falls back to the company when the agency id is 0 or less.
        if (userBean.agency.id > 0) {
            return userBean.agency;
        }
        return userBean.company;
    }

    public static void logout(BaseAppCompatActivity activity) {
        // Clears the stored id and auth token, opens MainClickActivity and finishes the current
        // activity.
        SPUtils spUtils = new SPUtils(activity);
        spUtils.setValue(Constants.KEY_USER_ID, (long) 0);
        spUtils.setValue(Constants.KEY_USERAUTH, "");
        Intent intent = new Intent(activity, MainClickActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
