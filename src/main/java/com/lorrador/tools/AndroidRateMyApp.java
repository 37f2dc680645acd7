/*
 * Shows a native rate-this-app dialog for a Unity game and reports the user's choice back to a
 * named Unity object. SetMembers must be called first, because it stores the texts, the URL and
 * the callback object that ShowRateDialog and the button listeners read later. ShowRateDialog
 * builds the dialog on the UI thread with three buttons. Each button sends its id through
 * sendCallback as OnRateMyAppButtonResult.
 */
package com.lorrador.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class AndroidRateMyApp {
    private Activity mActivity;
    /**
     * Replaced on each ShowRateDialog, and the listeners read it at click time to dismiss the
     * dialog currently shown.
     */
    private Dialog dialog;
    private String callbackObjectName, windowTitle, windowMessage, windowButtonRemind, windowButtonRateNow, windowButtonIgnore, url;

    public AndroidRateMyApp(Activity activity) {
        this.mActivity = activity;
        android.util.Log.i("JavaClass", "Constructor called with activity = " + mActivity);
    }

    /**
     * buttonId is the string sent to Unity on click, and rateNow makes the click try to open url
     * first.
     */
    private Button CreateButton(String text, final String buttonId, final boolean rateNow) {
        Button btn = new Button(this.mActivity);
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (rateNow) {
                    //Open the browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    // Checking with the package manager first keeps startActivity from being
                    // called when nothing can handle the URL.
                    if (mActivity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        mActivity.startActivity(intent);
                    } else {
                        //No app can open the url, so report -1 and keep the dialog open.
                        android.util.Log.e("AndroidRateMyApp", "no app to open the marked url");
                        sendCallback("OnRateMyAppButtonResult", "-1");   //result is a bit different from the selected button.
                        return;
                    }

                }

                //Report the chosen button and close the dialog.
                sendCallback("OnRateMyAppButtonResult", buttonId);
                // Reached only after a successful open, or for the buttons that do not rate.
                dialog.dismiss();
            }
        });

        return btn;
    }

    public void SetMembers(String callbackObjectName, String windowTitle, String windowMessage, String windowButtonRemind, String windowButtonRateNow, String windowButtonIgnore, String url) {
        this.callbackObjectName = callbackObjectName;
        this.windowTitle = windowTitle;
        this.windowMessage = windowMessage;
        this.windowButtonRemind = windowButtonRemind;
        this.windowButtonRateNow = windowButtonRateNow;
        this.windowButtonIgnore = windowButtonIgnore;
        this.url = url;
    }

    public void ShowRateDialog() {
        Log.i("AndroidRateMyApp", "TestDialog");
        // The views must be created and shown on the UI thread, while the caller may be on another
        // thread. The dialog itself still uses mActivity as its context.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dialog = new Dialog(mActivity);
                dialog.setTitle(windowTitle);

                LinearLayout ll = new LinearLayout(mActivity);
                ll.setOrientation(LinearLayout.VERTICAL);


                TextView tv = new TextView(mActivity);
                tv.setText(windowMessage);
                tv.setWidth(240);
                tv.setPadding(4, 0, 4, 10);
                ll.addView(tv);

                // The ids map as rate now "1", remind later "0" and ignore "2", and "-1" is kept
                // for a failed open.
                Button btnRateNow = CreateButton(windowButtonRateNow, "1", true);
                ll.addView(btnRateNow);

                Button btnRateItLater = CreateButton(windowButtonRemind, "0", false);
                ll.addView(btnRateItLater);

                Button btnNoRate = CreateButton(windowButtonIgnore, "2", false);
                ll.addView(btnNoRate);

                dialog.setContentView(ll);
                dialog.show();
            }
        });
    }

    public void sendCallback(String function, String param) {
        Log.i("AndroidRateMyApp", "callbackObjectName=" + callbackObjectName + " function=" + function + " param=" + param);
        // When no callback object has been set, the result is only logged.
        if (callbackObjectName != null) {
            UnityPlayer.UnitySendMessage(callbackObjectName, function, param);
        }
    }
}
