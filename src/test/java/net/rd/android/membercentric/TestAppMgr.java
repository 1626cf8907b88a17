package net.rd.android.membercentric;

import android.content.ComponentName;

import androidx.startup.InitializationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric: a device creates the manifest's content providers before
 * Application.onCreate, Robolectric does not, so this does it first. Crashlytics' handler for
 * uncaught exceptions ends the process; the test JVM keeps its own handler instead. Firebase
 * sessions' service gives Robolectric no binder, so binding to it is refused as a device may.
 */
public class TestAppMgr extends AppMgr {

    @Override
    public void onCreate() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        shadowOf(this).declareComponentUnbindable(new ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"));
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
