/*
 * Tests RTKDialog's static entry points. ShowRTKDialog shows a dialog only while a certain package
 * is absent, and each of its four entries performs one action and then closes the dialog: copying
 * an APK from assets into app storage and opening the installer, broadcasting a request for a
 * launcher shortcut, opening a web address, or doing nothing else. Further tests cover
 * copyApkFromAssets with a missing asset and AddTip's alert, which cannot be cancelled. The
 * helpers click, installBrowser and broadcasts all work on the activity that setUp creates for
 * each test.
 */
package com.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RTKDialogTest {
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
  }

  // with neither name installed the dialog shows; clicks one of its entries and checks that the click closed it
  private void click(int id) {
    // Fails at once if the dialog did not show, so every entry test also checks the case where
    // neither package is installed.
    RTKDialog.ShowRTKDialog(activity);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // The entry ids are views inside the dialog, so a click on them goes through the dialog's own
    // listeners.
    dialog.findViewById(id).performClick();
    assertFalse(dialog.isShowing());
  }

  // a browser that opens http addresses; an activity that nothing opens now fails to start, as on a device
  private void installBrowser() {
    ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    // Implicit activity starts are matched with the DEFAULT category, so the filter has to declare
    // it before the browser can resolve http addresses.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("http");
    ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
    packageManager.addActivityIfNotPresent(browser);
    packageManager.addIntentFilterForActivity(browser, filter);
    // checkActivities(true) makes startActivity throw for an intent that no installed activity
    // handles, so the tests that call this prove the address opened really is an http VIEW intent.
    shadowOf(activity.getApplication()).checkActivities(true);
  }

  private List<Intent> broadcasts() {
    // Lists the broadcasts sent through the application in the order they were sent.
    return shadowOf(activity.getApplication()).getBroadcastIntents();
  }

  @Test
  public void notShownWhenRtkAppIsInstalled() {
    PackageInfo info = new PackageInfo();
    info.packageName = "com.rtk.app";
    // Marks that package as installed.
    shadowOf(activity.getPackageManager()).installPackage(info);

    RTKDialog.ShowRTKDialog(activity);

    // No dialog is created at all in this case, so the latest dialog stays null instead of being a
    // hidden one.
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void firstEntryCopiesApkAndOpensInstaller() throws Exception {
    click(R.id.tip_text1);

    // the copy lies where only the app can write, readable by the installer
    File copied = new File(activity.getFilesDir(), "rtk.apk");
    try (InputStream asset = activity.getAssets().open("rtk.apk")) {
      // Byte-for-byte comparison with the bundled asset.
      assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copied.toPath()));
    }
    // The installer reads the file from another process, so it needs read permission for others.
    assertTrue(Files.getPosixFilePermissions(copied.toPath()).contains(PosixFilePermission.OTHERS_READ));
    assertFalse(new File(Environment.getExternalStorageDirectory(), "rtk.apk").exists());
    Intent installer = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, installer.getAction());
    // The installer is given a file address built from the copy's absolute path, with the APK MIME
    // type.
    assertEquals("file://" + copied.getAbsolutePath(), installer.getDataString());
    assertEquals("application/vnd.android.package-archive", installer.getType());
    // NEW_TASK is checked, so the installer is started as a new task.
    assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void secondEntryAsksLauncherForShortcut() {
    click(R.id.tip_text2);

    // Exactly one broadcast: the shortcut request, and nothing else.
    assertEquals(1, broadcasts().size());
    Intent shortcut = broadcasts().get(0);
    assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
    assertEquals("安卓破解游戏", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
    // The icon is passed as a resource reference, compared by resource name, not as a bitmap.
    assertEquals(activity.getResources().getResourceName(R.drawable.rtk_icon), icon.resourceName);
    // The shortcut's own intent points at the same site that the third entry opens.
    assertEquals("http://www.gamesite.example", ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
  }

  @Test
  public void thirdEntryOpensSite() {
    // The browser has to be installed first, because with activity checks on, opening the site
    // would otherwise throw.
    installBrowser();
    click(R.id.tip_text3);

    Intent site = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, site.getAction());
    assertEquals("http://www.gamesite.example", site.getDataString());
  }

  @Test
  public void fourthEntryOnlyCloses() {
    // The fourth entry only closes the dialog: no activity and no broadcast.
    click(R.id.tip_text4);

    assertNull(shadowOf(activity).getNextStartedActivity());
    assertTrue(broadcasts().isEmpty());
  }

  @Test
  public void copyApkFromAssetsFailsForMissingAsset() {
    String path = new File(Environment.getExternalStorageDirectory(), "missing.apk").getAbsolutePath();

    // A missing asset is reported as false rather than thrown.
    assertFalse(RTKDialog.copyApkFromAssets(activity, "missing.apk", path));
  }

  @Test
  public void addTipIsNotCancelableAndGoOpensSite() {
    installBrowser();
    RTKDialog.AddTip(activity);

    AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
    // Not cancelable, so back or an outside tap cannot close it; only its buttons can.
    assertFalse(shadowOf(tip).isCancelable());
    tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling the looper lets the click's work finish before the started activity is checked.
    ShadowLooper.idleMainLooper();

    assertEquals("http://www.gamesite.example", shadowOf(activity).getNextStartedActivity().getDataString());
    // After opening the site the positive button also closes the alert.
    assertFalse(tip.isShowing());
  }
}
