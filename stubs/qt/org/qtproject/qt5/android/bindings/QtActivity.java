// Stand-in for Qt 5's Java binding QtActivity, which no registry serves: a plain Activity, so that
// the project's activity runs under Android (here Robolectric). It loads no Qt library.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

/**
 * The body is empty: unlike Qt's QtActivity, it overrides no lifecycle method, so create and
 * destroy run only Activity's own code.
 */
public class QtActivity extends Activity
{
}
