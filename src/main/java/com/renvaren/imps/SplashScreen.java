/*
 * Launch screen that shows the installed version name, clears the shared session id and, after a
 * fixed delay, moves on. It opens login with the saved customer details when the stored first-run
 * value is "N", and the terms screen otherwise, in the same way as the continue button on the
 * notifications screen.
 */
package com.renvaren.imps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.config.Constants;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.imps.utils.LogUtils;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

public class SplashScreen extends BaseActivity {
    /**
     * Delay in milliseconds for postDelayed, so the splash stays up for three seconds.
     */
    private static int splashDelay = 3000;
    TextView versionText;
    String version = "-";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        versionText = (TextView) this.findViewById(R.id.txtversion);

        // Clearing the shared session id on each launch means no earlier session value carries
        // into the new start.
        Constants.sessionId = "";

        try {
            PackageManager m = getPackageManager();
            PackageInfo pInfo = m.getPackageInfo(getPackageName(), 0);
            LogUtils.logDebug("IMPS", "pInfo.packageName : " + pInfo.packageName);
            // If the package lookup throws, version keeps "-" and that is what the label shows.
            version = pInfo.versionName; //Version Name
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.logDebug("IMPS", "Version : " + version);
        versionText.setText("Version : " + version);

        // The handler is bound to the main thread here, so the runnable can start activities
        // directly.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                Activity activity = SplashScreen.this;
                Intent intent;
                // The match ignores case. Every value other than "N", including empty, sends the
                // user to TermsAndCondition.
                if (SessionPrefs.getEncryptedPref(activity,
                        SessionPrefs.isFirstKey).equalsIgnoreCase("N")) {
                    intent = new Intent(activity,
                            LoginActivity.class);
                    intent.putExtra("reqType", RequestKeys.reqCodeLogin);
                    intent.putExtra("custNo", SessionPrefs.getEncryptedPref(getApplicationContext(),
                            SessionPrefs.custNoKey));
                    intent.putExtra("custName", SessionPrefs.getEncryptedPref(getApplicationContext(),
                            SessionPrefs.custNameKey));
                } else {
                    intent = new Intent(activity,
                            TermsAndCondition.class);
                }
                activity.startActivity(intent);
                // Finishing the splash removes it from the back stack once the next screen starts.
                SplashScreen.this.finish();

            }

        }, splashDelay);

    }

}
