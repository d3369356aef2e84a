// Stand-in for the native Qt player, the JNI side of MyradiocolorsActivity.nativePlayerActionCallback,
// which cannot be had here. A Robolectric shadow (robolectric.properties names it): it logs each
// action string and keeps it in actions, where a run or test reads it.
package obvefen;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MyradiocolorsActivity.class)
public class NativePlayer extends ShadowActivity
{
    public static final List<String>    actions = new ArrayList<>();

    //-------------------------------------------------------------------------

    @Implementation
    protected static void nativePlayerActionCallback(String action)
    {
        Log.i("NativePlayer", action);
        actions.add(action);
    }
}
