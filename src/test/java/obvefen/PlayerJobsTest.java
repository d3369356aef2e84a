/*
 * Checks under Robolectric how MyradiocolorsActivity and NotificationService join the native
 * player's static calls to Android: audio focus, starting and stopping the service, the foreground
 * notification and its button, and passing taps on to the native callback, whose strings
 * NativePlayer.actions records. Each test builds the activity with Start.launch and, where a
 * service is needed, Start.startService, which creates it from the intent the activity started.
 * The activity, service and action log are all reached through static fields, so reset clears them
 * before every test and no test sees another's state. The first group covers normal use; the
 * second covers calls before launch, a null playing flag, null intents and focus changes with
 * nothing playing.
 */
package obvefen;

import static obvefen.Start.launch;
import static obvefen.Start.startService;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvefen.app.R;

import java.security.Permission;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest
{
    private Application         app;
    /**
     * Shadow of the real AudioManager; it records the last focus request and the last abandoned
     * listener, which the focus tests read.
     */
    private ShadowAudioManager  audio;

    /**
     * Static fields keep their values from one test to the next, so without this a test could pass
     * only because an earlier one set m_instance or isPlaying.
     */
    @Before
    public void reset()
    {
        app   = RuntimeEnvironment.getApplication();
        audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        MyradiocolorsActivity.m_instance           = null;
        MyradiocolorsActivity.isPlaying            = false;
        MyradiocolorsActivity.wasPlayingBeforeStop = false;
        NotificationService.instance               = null;
        // The tests compare the whole log with exact lists such as ["play", "stop"], so entries
        // left over from an earlier test would break them.
        NativePlayer.actions.clear();
    }

    //-- WHAT THE PLAYER DOES -------------------------------------------------

    @Test
    public void launchSetsTheInstanceTheStaticCallsUse()
    {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MyradiocolorsActivity.class.getName(), launcher.getComponent().getClassName());
        // launch runs the activity through setup, and the activity must put itself into m_instance
        // then, because every static call below goes through that field.
        assertSame(launch().get(), MyradiocolorsActivity.m_instance);
    }

    @Test
    public void startRequestsFocusAndStartsTheServiceSticky()
    {
        MyradiocolorsActivity activity = launch().get();
        // Takes no activity argument; it reaches the launched activity only through m_instance.
        MyradiocolorsActivity.startAndroidNotificationService();

        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertSame(activity, request.listener);
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);

        // getNextStartedService removes the intent from the shadow's queue, so a later call sees
        // only services started after this one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals(NotificationService.STARTFOREGROUND_ACTION, started.getAction());
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().get();
        // START_STICKY asks Android to recreate the service after it is killed; such a restart
        // passes a null intent, which the null-intent test covers.
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
    }

    @Test
    public void showPostsTheNowPlayingNotification()
    {
        launch();
        ShadowService service = shadowOf(startService());
        // Runs twice on the same service, first playing and then stopped, so the second call must
        // replace the foreground notification rather than add a second one.
        for (boolean playing : new boolean[] {true, false})
        {
            // The upper-case "TRUE" still has to give the pause icon, so the flag is read without
            // regard to case; "false" gives the play icon.
            MyradiocolorsActivity.showAndroidNotification("Radio One", "Song", playing ? "TRUE" : "false");
            assertEquals(NotificationService.FOREGROUND_SERVICE, service.getLastForegroundNotificationId());
            Notification n = service.getLastForegroundNotification();
            assertEquals(R.drawable.icon_white, n.icon);
            assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

            // contentView holds RemoteViews, which have no view tree until apply inflates them,
            // and only then can the ids be looked up.
            View      view   = n.contentView.apply(app, new FrameLayout(app));
            ImageView button = view.findViewById(R.id.notification_bt_action);
            assertEquals("Radio One", ((TextView) view.findViewById(R.id.notification_lb_title)).getText());
            assertEquals("Song", ((TextView) view.findViewById(R.id.notification_lb_subtitle)).getText());
            assertEquals(View.VISIBLE, view.findViewById(R.id.black_background).getVisibility());
            // The button shows what a tap would do: pause while playing, play while stopped.
            assertEquals(playing ? R.drawable.icon_pause : R.drawable.icon_play,
                         shadowOf(button.getDrawable()).getCreatedFromResId());
            // The click fires the button's PendingIntent, which the shadow records as a started
            // service. startService already took the intent it started, so the next one in the
            // queue is this click's: STOP_ACTION when playing, PLAY_ACTION otherwise.
            button.performClick();
            assertEquals(playing ? NotificationService.STOP_ACTION : NotificationService.PLAY_ACTION,
                         shadowOf(app).getNextStartedService().getAction());

            // Tapping the body of the notification must reopen the activity the way the launcher
            // does.
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(NotificationService.MAIN_ACTION, open.getAction());
            assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
            assertEquals(MyradiocolorsActivity.class.getName(), open.getComponent().getClassName());
        }
    }

    @Test
    public void buttonTapsReachTheNativePlayer()
    {
        launch();
        NotificationService service = startService();
        // Start ids 2 and 3 follow the 1 that startService used; each action reaches the native
        // callback as the plain string "play" or "stop".
        service.onStartCommand(new Intent(NotificationService.PLAY_ACTION), 0, 2);
        service.onStartCommand(new Intent(NotificationService.STOP_ACTION), 0, 3);
        assertEquals(List.of("play", "stop"), NativePlayer.actions);
    }

    @Test
    public void closeRemovesTheNotificationAndStopsTheService()
    {
        launch();
        NotificationService service = startService();
        MyradiocolorsActivity.showAndroidNotification("Radio One", "Song", "true");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted after show; closing must remove it and end the
        // service by itself.
        assertEquals(1, shadowOf(manager).size());
        service.onStartCommand(new Intent(NotificationService.STOPFOREGROUND_ACTION), 0, 2);
        assertEquals(0, shadowOf(manager).size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopAbandonsFocusAndStopsTheService()
    {
        MyradiocolorsActivity activity = launch().get();
        startService();
        MyradiocolorsActivity.stopAndroidNotificationService();
        // Focus is abandoned with the same listener that requested it, the activity.
        assertSame(activity, audio.getLastAbandonedAudioFocusListener());
        assertEquals(NotificationService.class.getName(),
                     shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void focusLossStopsAndGainResumesWhatWasPlaying()
    {
        MyradiocolorsActivity activity = launch().get();
        // isPlaying is set by hand in place of the native player. A transient loss while playing
        // sends "stop" and remembers the playing state. isPlaying is then cleared, as it would be
        // once playback stops, so the "play" on gain can come only from the remembered state.
        MyradiocolorsActivity.isPlaying = true;
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        MyradiocolorsActivity.isPlaying = false;
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(List.of("stop", "play"), NativePlayer.actions);
    }

    @Test
    public void leavingStopsPlayerAndServiceAndFinishes()
    {
        ActivityController<MyradiocolorsActivity> controller = launch();
        startService();
        SecurityManager previous = System.getSecurityManager();
        // NoExit turns the exit the activity makes while being destroyed into a SecurityException
        // instead of ending the test JVM.
        System.setSecurityManager(new NoExit());
        try
        {
            controller.destroy();
        }
        finally
        {
            // Done in finally so the earlier manager is back in place even if destroy throws.
            System.setSecurityManager(previous);
        }
        // Destroying sends exactly one native action, "stop".
        assertEquals(List.of("stop"), NativePlayer.actions);
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertTrue(controller.get().isFinishing());
    }

    //-- EARLY CALLS AND MISSING INPUT ----------------------------------------

    @Test
    public void staticCallsBeforeLaunchDoNothing()
    {
        // reset left m_instance null, so each static call must return without effect.
        MyradiocolorsActivity.startAndroidNotificationService();
        MyradiocolorsActivity.showAndroidNotification("Radio One", "Song", "true");
        MyradiocolorsActivity.stopAndroidNotificationService();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
        // Before launch, show does not even record the playing flag; after launch it does, as the
        // next test shows.
        assertFalse(MyradiocolorsActivity.isPlaying);
    }

    @Test
    public void showWithoutServiceOrWithNullPlayingOnlyTouchesTheState()
    {
        launch();
        // With no service running, show records isPlaying but has nothing to post the notification
        // on.
        MyradiocolorsActivity.showAndroidNotification("Radio One", "Song", "true");
        assertTrue(MyradiocolorsActivity.isPlaying);
        NotificationService service = startService();
        // A null flag leaves isPlaying as it was (still true) and posts no foreground
        // notification.
        MyradiocolorsActivity.showAndroidNotification("Radio One", "Song", null);
        assertTrue(MyradiocolorsActivity.isPlaying);
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void serviceToleratesNullIntentsAndTapsAfterTheActivityIsGone()
    {
        // Built without launching the activity, so m_instance stays null.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // A null intent, as on a sticky restart, and an intent with no action both still return
        // START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 2));
        // With no activity, a PLAY tap must not reach the native player.
        service.onStartCommand(new Intent(NotificationService.PLAY_ACTION), 0, 3);
        assertTrue(NativePlayer.actions.isEmpty());
    }

    @Test
    public void focusGainWithoutEarlierPlayingSendsNothing()
    {
        MyradiocolorsActivity activity = launch().get();
        // A loss sends "stop" even with nothing playing. Since nothing was playing, nothing is
        // remembered, and the gain sends no "play".
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(List.of("stop"), NativePlayer.actions);
    }

    //-------------------------------------------------------------------------

    /** Keeps the test JVM alive across the activity's System.exit(0). */
    static class NoExit extends SecurityManager
    {
        /**
         * Left empty so that every other check passes, among them the one that lets the finally
         * block put the earlier manager back.
         */
        @Override
        public void checkPermission(Permission permission)
        {
        }

        @Override
        public void checkExit(int status)
        {
            // The status is kept in the message, so a trace shows which exit code the activity
            // asked for.
            throw new SecurityException("exit " + status);
        }
    }
}
