/*
 * Tests that AndroidNotification schedules an alarm whose PendingIntent carries the title and
 * message to AlarmReceiver, that firing that alarm posts a notification and a toast, that Cancel
 * drops only the alarm with the given id, and that a broadcast without extras posts nothing. Each
 * test gets a fresh activity from setUp and checks the results through Robolectric shadows of the
 * alarm and notification managers. An alarm going off is simulated by sending its PendingIntent
 * and then draining the main looper, where the receiver runs.
 */
package com.lorrador.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixberen.wildlife.free.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationTest {
  private Activity activity;
  private AlarmManager alarmManager;
  private NotificationManager notificationManager;

  @Before
  public void setUp() {
    // setup() runs the activity through create, start and resume, so its onCreate has finished
    // before any test uses it.
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Test
  public void scheduledAlarmReachesAlarmReceiverAndPostsNotification() throws Exception {
    // Taken before Schedule so the trigger time can be bounded on both sides: with a delay of 60
    // seconds and now = 1000, the alarm must fall between 61000 and the clock after Schedule plus
    // 60000.
    long now = System.currentTimeMillis();
    new AndroidNotification(activity).Schedule("Title", "Message", 60, 7);

    List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
    assertEquals(1, alarms.size());
    ScheduledAlarm alarm = alarms.get(0);
    assertTrue(alarm.triggerAtTime >= now + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
    // The id passed to Schedule becomes the PendingIntent's request code, which is what lets
    // Cancel find the same alarm later.
    assertEquals(7, shadowOf(alarm.operation).getRequestCode());
    Intent intent = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
    assertEquals("Title", intent.getStringExtra("alarm_title"));
    assertEquals("Message", intent.getStringExtra("alarm_message"));

    // Nothing is delivered until the looper is idled, so the notification assertions below would
    // see an empty list without it.
    alarm.operation.send();
    ShadowLooper.idleMainLooper();

    List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
    assertEquals(1, posted.size());
    Notification notification = posted.get(0);
    assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(R.drawable.app_icon, notification.icon);
    // FLAG_AUTO_CANCEL makes a tap on the notification remove it.
    assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    assertEquals(Notification.DEFAULT_ALL, notification.defaults);
    assertEquals(UnityPlayerActivity.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    // The toast joins the title and the message with a newline.
    assertEquals("Title\nMessage", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void cancelRemovesOnlyThatIdsAlarm() {
    AndroidNotification notification = new AndroidNotification(activity);
    notification.Schedule("One", "First", 60, 1);
    // Both alarms share the same delay and differ only in id, so the surviving request code shows
    // that Cancel matches on the id.
    notification.Schedule("Two", "Second", 60, 2);

    notification.Cancel(1);

    List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
    assertEquals(1, alarms.size());
    assertEquals(2, shadowOf(alarms.get(0).operation).getRequestCode());
  }

  @Test
  public void broadcastWithoutExtrasPostsNothing() {
    // An explicit broadcast to AlarmReceiver with no alarm_title or alarm_message extras.
    activity.sendBroadcast(new Intent(activity, AlarmReceiver.class));
    ShadowLooper.idleMainLooper();

    assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
  }
}
