// Runs the player once, playing Android's part (Robolectric is the host) and no more. It launches the
// activity, makes the calls the native player makes at start, has Android create the service from the
// intent the activity started, and prints what the posted notification shows.
// Usage: Start TITLE SUBTITLE PLAYING
package obvefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvefen.app.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start
{
    /**
     * Runs outside the sandbox, so it can only hand the input over and start the test.
     */
    public static void main(String[] args)
    {
        if (args.length != 3)
        {
            System.err.println("usage: Start TITLE SUBTITLE PLAYING");
            // Code 2 marks a usage error, apart from the 1 that a failed run gives below.
            System.exit(2);
        }
        // The run below happens in Robolectric's sandbox, which reads the input from these properties.
        System.setProperty("start.title",    args[0]);
        System.setProperty("start.subtitle", args[1]);
        System.setProperty("start.playing",  args[2]);
        // JUnitCore runs the single test method under RobolectricTestRunner, which sets up the
        // Android sandbox that main itself lacks.
        Result result = new JUnitCore().run(Start.class);
        // Each failure is printed with its full stack trace, since the run exits at once after
        // this.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    //-------------------------------------------------------------------------

    static ActivityController<MyradiocolorsActivity> launch()
    {
        Application app    = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher intent, so the activity starts the way a tap on the app
        // icon starts it.
        Intent      launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity from create through resume; during that, the activity puts
        // itself into m_instance, which the static calls need.
        return Robolectric.buildActivity(MyradiocolorsActivity.class, launch).setup();
    }

    /** As the native player does at start; Android then creates the service from the started intent. */
    static NotificationService startService()
    {
        MyradiocolorsActivity.startAndroidNotificationService();
        // The shadow only records the start; this takes the intent off the queue so that the
        // service can be built from exactly it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create and then startCommand with flags 0 and start id 1, the order Android follows for
        // a first start.
        return Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
    }

    //-------------------------------------------------------------------------

    @Test
    public void run()
    {
        Application app = RuntimeEnvironment.getApplication();
        launch();
        NotificationService service = startService();
        MyradiocolorsActivity.showAndroidNotification(System.getProperty("start.title"),
                                                      System.getProperty("start.subtitle"),
                                                      System.getProperty("start.playing"));

        // The notification the service last put in the foreground, which here is the one the show
        // call above posted.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View         view         = notification.contentView.apply(app, new FrameLayout(app));
        ImageView    button       = view.findViewById(R.id.notification_bt_action);
        // The click queues the service intent it fires, which the last line reads to print the
        // action a tap would send.
        button.performClick();
        int          icon         = shadowOf(button.getDrawable()).getCreatedFromResId();

        System.out.println("title:    " + ((TextView) view.findViewById(R.id.notification_lb_title)).getText());
        System.out.println("subtitle: " + ((TextView) view.findViewById(R.id.notification_lb_subtitle)).getText());
        // Prints "?" when the drawable came from neither the play icon nor the pause icon.
        System.out.println("button:   " + (icon == R.drawable.icon_pause ? "pause" : icon == R.drawable.icon_play ? "play" : "?")
                           + ", sends " + shadowOf(app).getNextStartedService().getAction());
    }
}
