// The start. Unity loads this plug-in and no registry serves Unity, so this example does Unity's part and no more:
// it starts the game's activity and makes, through UnityPlayer.currentActivity, the calls that the game's scripts make.
// Run: mvn -q test -Dtest=Example
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.lorrador.tools.AndroidNotification;
import com.lorrador.tools.AndroidRateMyApp;
import com.plugin.RTKDialog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    Activity activity = UnityPlayer.currentActivity;

    new AndroidNotification(activity).Schedule("Wildlife", "Your animals miss you", 3600, 1);
    // the delay is over: the system sends the alarm's broadcast
    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    shadowOf(alarmManager).getScheduledAlarms().get(0).operation.send();
    ShadowLooper.idleMainLooper();

    AndroidRateMyApp rateMyApp = new AndroidRateMyApp(activity);
    rateMyApp.SetMembers("RateMyApp", "Rate this game", "Do you enjoy it?", "Later", "Rate now", "Never",
        "market://details?id=" + activity.getPackageName());
    rateMyApp.ShowRateDialog();
    ShadowLooper.idleMainLooper();
    System.out.println("Example: rate dialog showing = " + ShadowDialog.getLatestDialog().isShowing());

    RTKDialog.ShowRTKDialog(activity);
    System.out.println("Example: RTKDialog showing = " + ShadowDialog.getLatestDialog().isShowing());

    RTKDialog.AddTip(activity);
    System.out.println("Example: tip showing = " + ShadowDialog.getLatestDialog().isShowing());
  }
}
