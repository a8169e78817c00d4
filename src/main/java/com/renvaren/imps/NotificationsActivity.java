/*
 * Lists stored notifications and lets the user continue into the app. Without a non-empty "flag"
 * extra, onCreate shows the continue button and, on a fresh start, saves a notification built from
 * the intent extras "title", "msg", "img" and "date" through NotificationRepository. With the
 * flag, the button is hidden and nothing is saved. In both cases loadNotifications then reads
 * every stored notification into a NotificationAdapter on the list. The button sends the user to
 * login when the stored first-run value is "N", otherwise to TermsAndCondition, and closes this
 * screen.
 */
package com.renvaren.imps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.renvaren.imps.adapters.NotificationAdapter;
import com.renvaren.imps.api.RequestKeys;
import com.renvaren.imps.db.DatabaseNotification;
import com.renvaren.imps.db.NotificationRepository;
import com.renvaren.imps.other.TermsAndCondition;
import com.renvaren.imps.utils.SessionPrefs;
import com.renvaren.nagebabaimps.R;

import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationsActivity extends BaseActivity {
    /**
     * Defaults of "" mean any of these extras that is absent reaches the stored notification as an
     * empty string.
     */
    String title = "", message = "", image = "", date = "", flag = "";

    ListView listView;
    Button button;
    List<DatabaseNotification> notifications;
    private NotificationAdapter adapter;

    /**
     * Copies each result into a plain list one by one and hands it to a new adapter. It needs
     * listView to be assigned first, so onCreate calls it only after findViewById.
     */
    public void loadNotifications() {

        RealmResults<DatabaseNotification> realmResults = NotificationRepository.getInstance(this)
                .loadAllNotifications();

        ArrayList<DatabaseNotification> data = new ArrayList<>();

        for (int i = 0; i < realmResults.size(); i++) {
            data.add(realmResults.get(i));
        }
        adapter = new NotificationAdapter(data, this);
        listView.setAdapter(adapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        listView = (ListView) this.findViewById(R.id.lst);
        button = (Button) this.findViewById(R.id.btn);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.otherMenuNotifications));

        try {
            // getStringExtra gives null when the extra is missing. The next check treats null and
            // "" the same way.
            flag = getIntent().getStringExtra("flag");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (flag != null && !flag.equalsIgnoreCase("")) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);

            Date docDate = new Date();
            // Skipping this when savedInstanceState exists keeps a recreated screen, for example
            // after rotation, from saving the same notification a second time.
            if (getIntent().getExtras() != null && savedInstanceState == null) {
                // Keys are matched ignoring case. If two keys differ only in case, the value read
                // later overwrites the earlier one.
                for (String key : getIntent().getExtras().keySet()) {
                    String value = getIntent().getExtras().getString(key);
                    Log.d("IMPS", "Key: " + key + " Value: " + value);

                    if (key.equalsIgnoreCase("title")) {
                        title = value;
                    } else if (key.equalsIgnoreCase("msg")) {
                        message = value;
                    }

                    if (key.equalsIgnoreCase("img")) {
                        image = value;
                    }
                    if (key.equalsIgnoreCase("date")) {
                        date = value;
                    }
                }

                try {
                    // The expected form is two-digit day, month, four-digit year, then 24-hour
                    // time with seconds. An empty or mismatched date makes parse throw, and
                    // docDate keeps the current time set above.
                    DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    docDate = originalFormat.parse(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DatabaseNotification notification = new DatabaseNotification(title, message, image, docDate);

                // Saved before loadNotifications runs, so the new entry is already in the list
                // this screen shows.
                NotificationRepository.getInstance(NotificationsActivity.this).saveNotification(notification);
            }
        }

        notifications = new ArrayList<>();
        loadNotifications();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity activity = NotificationsActivity.this;
                Intent intent = null;
                // The comparison ignores case, so "n" also leads to login. Any other stored value,
                // including empty, opens the terms screen.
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
                // Finishing here means the notification list is not left beneath the next screen.
                NotificationsActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up in the action bar closes the screen. The call still falls through to super for
            // the return value.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
