/*
 * Non-cancelable progress dialog with a spinner and a five-minute countdown that starts once the
 * dialog is created. onCreate builds the window and calls bindViews, which creates a main-thread
 * handler and starts a Timer. The timer task ticks once per second on a background thread and
 * posts the remaining seconds to the handler, which writes them into the time view. When the count
 * reaches the limit or closeDialog is called, stopTimer cancels the timer, posts a reset message
 * and dismisses the dialog.
 */
package com.renvaren.imps.uiutils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvaren.imps.utils.LogUtils;
import com.renvaren.nagebabaimps.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProcessDialog extends Dialog {

    private TextView titleView, descriptionView, timeView;
    LoadingSpinner spinner;


    private String title;
    private String description;
    private String tag;
    Context context;

    /**
     * Countdown limit in seconds; the displayed value is this limit minus elapsedSeconds.
     */
    private final int timeoutSeconds = 300; // 5 mins

    private int elapsedSeconds = 0;

    private Timer timer = null;

    Handler handler = null;


    public ProcessDialog(Context context, String tag, String title, String description) {
        super(context);
        this.title = title;
        this.description = description;
        this.tag = tag;
        this.context = context;
    }

    void bindViews() {
        spinner = (LoadingSpinner) findViewById(R.id.imgSpinner);
        titleView = (TextView) findViewById(R.id.txtDialogTitle);
        timeView = (TextView) findViewById(R.id.txtDialogTime);
        descriptionView = (TextView) findViewById(R.id.txtDescription);

        titleView.setText(title);
        descriptionView.setText(description);

        // Bound to the main looper so the timer thread can update the text view through messages;
        // what 1 carries the remaining seconds and what 0 resets the display to "-".
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    timeView.setText(String.valueOf(msg.obj));
                } else if (msg.what == 0) {
                    timeView.setText("-");
                }
            }
        };

        startTimer();

    }

    public void closeDialog() {
        dismiss();
        stopTimer();
    }

    /**
     * Depends on the handler built in bindViews, since every tick posts to it; each call restarts
     * the count from zero.
     */
    public void startTimer() {
        timer = new Timer();
        elapsedSeconds = 0;
        CountdownTask countdownTask = new CountdownTask();
        // The first tick runs immediately, then one runs every 1000 ms.
        timer.schedule(countdownTask, 0, 1000);
    }

    public void stopTimer() {
        // The null check turns repeated calls into no-ops once the timer has been cancelled.
        if (timer != null) {
            timer.cancel();
            timer = null;
            handler.sendEmptyMessage(0);
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_process);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        bindViews();

        setCancelable(false);
    }


    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            elapsedSeconds++;
            LogUtils.logDebug("processdialog", "显示超时计数器 = " + elapsedSeconds);
            if (elapsedSeconds >= timeoutSeconds) {
                stopTimer();
            }
            Message message = new Message();
            message.what = 1;
            // For example, after the 10th tick elapsedSeconds is 10 and the message carries 290.
            message.obj = timeoutSeconds - elapsedSeconds;
            handler.sendMessage(message);
        }

    }

}
