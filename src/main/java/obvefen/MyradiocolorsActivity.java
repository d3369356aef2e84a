/*
 * Links a Qt-based player's native code to Android. Static methods start and stop
 * NotificationService, request or give up audio focus, and pass title and state to the
 * notification. Focus changes and teardown are reported back through nativePlayerActionCallback as
 * "play" or "stop". Each static method needs m_instance, which onCreate sets. isPlaying is
 * refreshed by showAndroidNotification, and onAudioFocusChange saves it to decide whether to
 * resume when focus returns.
 */
package obvefen;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import org.qtproject.qt5.android.bindings.QtActivity;

public class MyradiocolorsActivity extends QtActivity implements AudioManager.OnAudioFocusChangeListener
{
    /**
     * NotificationService reads this too, and until onCreate sets it each static method below
     * returns early.
     */
    public static  MyradiocolorsActivity   m_instance;
    private static AudioManager            mAudioManager;
    public static  boolean                 wasPlayingBeforeStop    = false;
    public static  boolean                 isPlaying               = false;
    
    //-------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_instance                   = this;
    }

    //-------------------------------------------------------------------------
    
    static public native void nativePlayerActionCallback(String action);
    
    //-------------------------------------------------------------------------

    @Override
    protected void onDestroy()
    {
        try
        {
            nativePlayerActionCallback("stop");
            stopAndroidNotificationService();
            finish();
            System.exit(0);
        }
        catch(Exception e) {}
        
        super.onDestroy();
    }

    //-------------------------------------------------------------------------    
    
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Focus loss codes are negative (-1 loss, -2 transient, -3 may duck) and gains are
        // positive, so every kind of loss stops playback, even one that would allow ducking.
        if (focusChange <= 0)
        {
            // Remembers the state at the moment of loss, so a later gain resumes only a player
            // that was playing; a loss while already stopped leaves resume off.
            wasPlayingBeforeStop = isPlaying;
            nativePlayerActionCallback("stop");
        }
        else
        {
            if (wasPlayingBeforeStop)
                nativePlayerActionCallback("play");
        }
    }
    
    //-------------------------------------------------------------------------
    
    public static void startAndroidNotificationService()
    {
        try
        {
            if (m_instance == null)
            {
                Log.e("MYRADIO JAVA", "NULL INSTANCE StartAndroidNotificationService");
                return;
            }
            
            mAudioManager = (AudioManager) m_instance.getSystemService(AUDIO_SERVICE);
            // The manager is kept in a static field so stopAndroidNotificationService can abandon
            // focus for the same listener.
            mAudioManager.requestAudioFocus(m_instance, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            
            Intent intent = new Intent(m_instance, NotificationService.class);

            intent.setAction(NotificationService.STARTFOREGROUND_ACTION);
            m_instance.startService(intent);
            
            Log.e("MYRADIO JAVA", "StartAndroidNotificationService done");
        }
        catch (java.lang.Exception e)
        {
        }
    }
    
    //-------------------------------------------------------------------------
    
    public static void stopAndroidNotificationService()
    {
        try
        {
            if (m_instance == null)
                return;

            if (mAudioManager != null)
                mAudioManager.abandonAudioFocus(m_instance);
            
            m_instance.stopService(new Intent(m_instance, NotificationService.class));
        }
        catch (java.lang.Exception e){}
    }

    //-------------------------------------------------------------------------
    
    public static void showAndroidNotification(String title, String subtitle, String playing)
    {
        try
        {
            if (m_instance == null)
                return;
            
            // Only a case-insensitive "true" counts as playing, so "TRUE" gives true and "yes"
            // gives false; a null string throws inside the try and nothing is shown.
            isPlaying = playing.equalsIgnoreCase("true");
            
            // The service constructor sets this, so before the service exists the text is dropped
            // while isPlaying is still updated.
            if (NotificationService.instance != null)
                NotificationService.instance.showNotification(title, subtitle, isPlaying);
        }
        catch (java.lang.Exception e){}
    }

}
