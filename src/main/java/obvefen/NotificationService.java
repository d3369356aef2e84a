package obvefen;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.obvefen.app.R;

/**
 * A started, unbound service that keeps a custom foreground notification for the player. Its
 * constructor publishes the object in the static instance, which MyradiocolorsActivity uses to
 * call showNotification. showNotification rebuilds the notification with a title, a subtitle and a
 * single play/pause button. Taps on that button come back to this same service as intents, and
 * onStartCommand maps PLAY_ACTION and STOP_ACTION to the activity's native callback.
 * STOPFOREGROUND_ACTION removes the notification and stops the service.
 */
public class NotificationService extends Service
{
    private final String LOG_TAG        = "NotificationService";
    public static   NotificationService        instance;
    /**
     * This is the notification id given to startForeground, and reusing it on each
     * showNotification call replaces the same notification.
     */
    public static   int                        FOREGROUND_SERVICE      = 101;
    public static   String                     MAIN_ACTION             = "com.obvefen.app.main";
    public static   String                     PLAY_ACTION             = "com.obvefen.app.play";
    public static   String                     STOP_ACTION             = "com.obvefen.app.stop";
    public static   String                     STARTFOREGROUND_ACTION  = "com.obvefen.app.startforeground";
    public static   String                     STOPFOREGROUND_ACTION   = "com.obvefen.app.stopforeground";
    Notification                        status;
    
    //-------------------------------------------------------------------------

    public NotificationService()
    {
        super();
        Log.e("MYRADIO JAVA", "NotificationService creator");
        // Set when the system constructs the service, before onCreate, so showAndroidNotification
        // can reach it from then on.
        instance = this;
    }

    //-------------------------------------------------------------------------    

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    //-------------------------------------------------------------------------
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null refuses binding, so the service is used only through startService.
        return null;
    }

    //-------------------------------------------------------------------------    

    @Override
    public void onCreate() 
    {
        super.onCreate();
        Log.e("MYRADIO JAVA", "NotificationService onCreate");
    }

    //-------------------------------------------------------------------------    

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
        // A sticky restart can deliver a null intent, and an intent without an action also fails
        // here; both fall into the catch, and the call returns START_STICKY having done nothing.
        if (intent.getAction().equals(STARTFOREGROUND_ACTION))
        {
            Log.i(LOG_TAG, "Service started");
        }
        else if (intent.getAction().equals(PLAY_ACTION))
        {
            if (MyradiocolorsActivity.m_instance != null)
            {
                MyradiocolorsActivity.nativePlayerActionCallback("play");                
            }
        }
        else if (intent.getAction().equals(STOP_ACTION))
        {
            if (MyradiocolorsActivity.m_instance != null)
            {
                MyradiocolorsActivity.nativePlayerActionCallback("stop");                
            }
        }
        else if (intent.getAction().equals(STOPFOREGROUND_ACTION))
        {
            // Removes the notification and the foreground state, then ends the service.
            stopForeground(true);
            stopSelf();
        }
        }catch (Exception e){}
     
        return START_STICKY;
    }

    //-------------------------------------------------------------------------
    
    public void showNotification(String title, String subtitle, boolean playing)
    {
        // Drops the previous foreground notification first, so each call fully replaces the views
        // and the button's target.
        stopForeground(true);
        RemoteViews      remote      = new RemoteViews(getPackageName(), R.layout.status_bar);
        
        Intent           notificationIntent;
        PendingIntent    pendingIntent;
    
        //-- PENDING INTENTS ---------------------------------------------
        
        // PENDING MAIN APP INTENT
        notificationIntent = new Intent(this, MyradiocolorsActivity.class);
        notificationIntent.setAction(MAIN_ACTION);    
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A tap on the notification body opens the activity the way a launcher would.
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        
        // CLOSE INTENT
        Intent closePlayer = new Intent(this, NotificationService.class);
        closePlayer.setAction(STOPFOREGROUND_ACTION);

        //-- REMOTEVIEWS -------------------------------------------------

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            remote.setViewVisibility(R.id.black_background, View.GONE);
        else
            remote.setViewVisibility(R.id.black_background, View.VISIBLE);
        
        // The button offers the action that changes state: while playing it shows the pause icon
        // and sends STOP_ACTION, and otherwise it shows the play icon and sends PLAY_ACTION.
        if (playing)
        {
            // PENDING STOP INTENT
            Intent stopIntent = new Intent(this, NotificationService.class);
            stopIntent.setAction(STOP_ACTION);
            // The play and stop pending intents both use request code 0, but their actions differ,
            // so the system keeps them as separate PendingIntents.
            PendingIntent pstopIntent = PendingIntent.getService(this, 0, stopIntent, 0);
            
            remote.setOnClickPendingIntent(R.id.notification_bt_action, pstopIntent);
            remote.setImageViewResource   (R.id.notification_bt_action, R.drawable.icon_pause);
        }
        else
        {
            // PENDING PLAY INTENT
            Intent playIntent = new Intent(this, NotificationService.class);
            playIntent.setAction(PLAY_ACTION);    
            PendingIntent pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);
            
            remote.setOnClickPendingIntent(R.id.notification_bt_action, pplayIntent);
            remote.setImageViewResource   (R.id.notification_bt_action, R.drawable.icon_play);
        }
           
        remote.setTextViewText(R.id.notification_lb_title,    title);
        remote.setTextViewText(R.id.notification_lb_subtitle, subtitle);

        //-- NOTIFICATION ------------------------------------------------
            
        status = new Notification.Builder(this).build();
        // The custom layout, flags, small icon and tap target are set directly on the built
        // Notification; FLAG_ONGOING_EVENT keeps the user from swiping it away.
        status.contentView = remote;
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.icon_white;
        status.contentIntent = pendingIntent;
        
        // Puts the service back in the foreground after the stopForeground at the top, showing the
        // rebuilt notification.
        startForeground(FOREGROUND_SERVICE, status);
    }
    
    //-------------------------------------------------------------------------    
}
