/*
 * Tests AndroidRateMyApp's dialog by configuring and showing it, clicking a button in its layout
 * and checking what was started, whether the dialog closed and what result reached Unity. Results
 * are read back from the log, where UnitySendMessage writes each call under the tag "UnityPlayer".
 * The codes seen are 0 for the remind button, 1 when the store address was opened and -1 when no
 * app could open it. addAppForUrl must run before a click if the rate path is to find an app for
 * the address.
 */
package com.lorrador.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidRateMyAppTest {
  private static final String URL = "market://details?id=com.ixberen.wildlife.free";
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
  }

  /**
   * SetMembers has to come before ShowRateDialog; its arguments are the callback object, title,
   * message, then the remind, rate and ignore labels, then the address.
   */
  private LinearLayout show(String callbackObjectName) {
    AndroidRateMyApp rateMyApp = new AndroidRateMyApp(activity);
    rateMyApp.SetMembers(callbackObjectName, "Rate", "Enjoying it?", "Remind", "Rate now", "Ignore", URL);
    rateMyApp.ShowRateDialog();
    // Draining the looper runs any work posted to the main thread, so the dialog exists before it
    // is looked up.
    ShadowLooper.idleMainLooper();
    ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    // The first child of the content view is the dialog's layout, holding the message at index 0
    // and then the rate, remind and ignore buttons; this differs from the order of the labels
    // passed to SetMembers.
    return (LinearLayout) content.getChildAt(0);
  }

  private List<String> sentToUnity() {
    List<String> sent = new ArrayList<>();
    // Only entries with the UnityPlayer tag are kept, so other logging does not disturb the
    // comparison.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
      sent.add(item.msg);
    }
    return sent;
  }

  private void addAppForUrl() {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "com.android.vending";
    info.activityInfo.name = "Store";
    // Registers a resolver for exactly the VIEW intent on URL, so resolving that intent returns
    // this entry instead of nothing.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)), info);
  }

  @Test
  public void showsMessageAndButtonsAndRemindSendsZero() {
    LinearLayout layout = show("RateMyApp");
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Enjoying it?", ((TextView) layout.getChildAt(0)).getText().toString());
    assertEquals("Rate now", ((Button) layout.getChildAt(1)).getText().toString());
    assertEquals("Remind", ((Button) layout.getChildAt(2)).getText().toString());
    assertEquals("Ignore", ((Button) layout.getChildAt(3)).getText().toString());

    // Index 2 is the remind button.
    layout.getChildAt(2).performClick();

    assertEquals(List.of("UnitySendMessage(RateMyApp, OnRateMyAppButtonResult, 0)"), sentToUnity());
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void rateNowOpensUrlAndSendsOne() {
    addAppForUrl();
    LinearLayout layout = show("RateMyApp");

    // Index 1 is the rate button; with an app registered for the address, the click starts it.
    layout.getChildAt(1).performClick();

    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(URL, opened.getDataString());
    assertEquals(List.of("UnitySendMessage(RateMyApp, OnRateMyAppButtonResult, 1)"), sentToUnity());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void rateNowWithNoAppForUrlSendsMinusOneAndStaysOpen() {
    LinearLayout layout = show("RateMyApp");

    // With no resolver registered, the click starts nothing, sends -1 and leaves the dialog open
    // for another choice.
    layout.getChildAt(1).performClick();

    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(List.of("UnitySendMessage(RateMyApp, OnRateMyAppButtonResult, -1)"), sentToUnity());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void withoutCallbackObjectNothingIsSent() {
    // A null callback object name: the ignore click below still closes the dialog, but no message
    // is logged at all.
    LinearLayout layout = show(null);

    layout.getChildAt(3).performClick();

    assertTrue(sentToUnity().isEmpty());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }
}
