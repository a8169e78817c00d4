/*
 * Groups stateless static helpers used across the app: masking and validating user input (phone
 * numbers, email, passwords), date arithmetic, sharing a store link, and collecting device
 * details. The device path runs collectDeviceInfo into getImei. getImei checks hasPermissions, and
 * when any of the three permissions is missing it shows a toast and calls requestPermissions,
 * which needs the context to be an Activity. Several helpers catch exceptions, print the stack
 * trace and return a default value instead of throwing.
 */
package com.renvaren.imps.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvaren.imps.model.DeviceInfo;
import com.renvaren.nagebabaimps.R;

import java.util.Calendar;
import java.util.Date;

public class AppUtils {

    /**
     * @param mobileNo
     * @return maskNumber
     */

    public static String maskNumber(String mobileNo) {
        // Keeps the first two and last four characters with XXXX between them. A 12-character
        // input first loses its first two characters, e.g. 919876543210 becomes 9876543210 and
        // then 98XXXX3210. Short inputs overlap, e.g. 12345 gives 12XXXX2345. Inputs of four or
        // fewer characters come back unchanged, and a null input throws NullPointerException.
        String maskNumber = mobileNo;
        int charCount = maskNumber.length();
        if (charCount > 4) {
            if (charCount == 12) {
                maskNumber = maskNumber.substring(2);
            }
            String lastFourNumbers = maskNumber.substring(maskNumber.length() - 4);
            maskNumber = maskNumber.substring(0, 2) + "XXXX" + lastFourNumbers;
        }
        return maskNumber;
    }

    /**
     * Returns the date the given number of days before now.
     */

    public static Date getDateDaysAgo(int daysAgo) {
        try {
            Calendar cal = Calendar.getInstance();
            // A negative daysAgo moves the date forward instead. The calendar handles month and
            // year rollover, so 5 days before the 3rd of a month lands in the previous month.
            cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
            System.out.println(cal.getTime());
            return cal.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * @param context share app
     */
    public static void shareApp(Context context) {
        try {
            String appPackageName = context.getPackageName();
            // The share text is the shareApp string resource followed directly by this store link,
            // with no separator added.
            String shareBody = "https://play.google.com/store/apps/details?id=" + appPackageName;
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            String shareSub = context.getResources().getString(R.string.shareApp);
            shareSub += shareBody;
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
            sharingIntent.setType("text/plain");
            // Any failure here, such as no app being able to handle ACTION_SEND, is caught and
            // only printed, so the method never throws.
            context.startActivity(sharingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param target check mail validation
     */
    public static boolean isValidEmail(CharSequence target) {
        // Null and empty input return false without consulting the pattern.
        if (!TextUtils.isEmpty(target)) {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        } else {
            return false;
        }
    }

    /**
     * @param mContext
     * @return get current mobile imei Number
     */

    @SuppressLint("MissingPermission")
    public static String getImei(Context mContext) {
        TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // If any of the three permissions checked by hasPermissions is missing, this shows a
        // toast, starts the permission request and returns an empty string. Callers therefore get
        // an empty string rather than null until the user grants them.
        if (hasPermissions(mContext)) {
            /*
Manifest Permisson Check
*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei();
            } else {
                return telephonyManager.getDeviceId();
            }
        } else {
            Toast.makeText(mContext, "Please grant all permissions", Toast.LENGTH_LONG).show();
            requestPermissions(mContext);
            return "";
        }

    }

    /**
     * Applies the same null-or-empty rule as isValidEmail, using the platform phone pattern.
     */
    public static boolean isValidPhone(CharSequence target) {
        if (!TextUtils.isEmpty(target)) {
            return Patterns.PHONE.matcher(target).matches();
        } else {
            return false;
        }
    }

    /**
     * The literal text null, in any letter case, also counts as blank, so NULL returns true. A
     * whitespace-only string returns false.
     */
    public static boolean isBlankOrNull(String str) {
        return (str == null || str.equalsIgnoreCase("") || str.equalsIgnoreCase("null"));
    }

    public static void requestPermissions(Context mContext) {
        // The cast throws ClassCastException when the context is not an Activity. Request code 1
        // identifies the result in the activity's permission callback.
        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1
        );
    }

    public static boolean isStrongPassword(String password) {
        try {
            //(?=.*[0-9])       #it assert that a string must contain "at least one digits".
            //(?=.*[a-z])       #it assert that a string must contain "at least one lowercase letters".
            //(?=.*[A-Z])       #it assert that a string must contain "at least one uppercase letters"
            //(?=.*[@#$%^&+=])  #it assert that a string must contain "at least one special character from @#$%^&+="
            //(?=\\S+$)         #it assert that a string must contain "no whitespace"
            //.{6,}             #it means that string must be at least 6 char long

            String pattern = "(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{6,}";
            // Example: Abc@12 passes, since it has a digit, lowercase, uppercase, @, no spaces and
            // six characters. Abc123 fails for lack of a special character. A null password throws
            // inside the try and yields false.
            return password.matches(pattern);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean hasPermissions(Context mContext) {
        int res1, res2, res3;
        res1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        res2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        res3 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Returns true only when all three permissions that requestPermissions asks for are
        // granted.
        if (res1 == PackageManager.PERMISSION_GRANTED && res2 == PackageManager.PERMISSION_GRANTED && res3 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAllZeros(String str) {
        // The pattern needs at least one character, so an empty string returns false. For example,
        // 000 returns true and 010 returns false. A null string throws NullPointerException, which
        // is not caught.
        if (str.matches("^[0]+$")) {
            return true;
        }
        return false;
    }

    public static DeviceInfo collectDeviceInfo(Context mContext) {
        // Every value starts as an empty string, so a piece that fails to load stays empty rather
        // than null. The setters run only after all values are gathered, so an exception before
        // them leaves the returned DeviceInfo without any of these values set.
        DeviceInfo requiredDetails = new DeviceInfo();
        String deviceHeight = "";
        String deviceWidth = "";
        String imeiPhone1 = "";
        String osVersion = "";
        String deviceModel = "";
        String deviceMake = "";
        String appVersionName = "";
        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);
            // Width and height are pixel counts turned into strings.
            deviceWidth = displaymetrics.widthPixels + "";
            deviceHeight = displaymetrics.heightPixels + "";
            try {
                // Besides returning the IMEI, getImei may show a toast and start a permission
                // request.
                imeiPhone1 = getImei(mContext);
            } catch (SecurityException e) {
                // Android 10 and later refuse the device id to ordinary apps.
                e.printStackTrace();
            }
            osVersion = android.os.Build.VERSION.RELEASE;
            deviceModel = Build.MODEL;
            deviceMake = Build.BRAND
                    .toUpperCase();
            try {
                String packageName = mContext.getPackageName();
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
                appVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            requiredDetails.setAppversion(appVersionName);
            requiredDetails.setDeviceMake(deviceMake);
            requiredDetails.setDeviceModel(deviceModel);
            requiredDetails.setHeight(deviceHeight);
            requiredDetails.setImei(imeiPhone1);
            requiredDetails.setOsVersion(osVersion);
            requiredDetails.setWidth(deviceWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requiredDetails;
    }

}
