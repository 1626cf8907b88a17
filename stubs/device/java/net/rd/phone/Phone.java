/*
 * Drives the app in Robolectric from typed commands, acting as the device around it. run() fills
 * commands with usage keys whose first word names each command, starts the stub server and
 * launches the app. Then, for each input line, it runs the matching command, calls settle() and
 * prints the screen; a Refused prints its message and skips the reprint. The task list of activity
 * controllers mirrors what the app starts and finishes: frame() advances the main looper 20 ms and
 * calls sync(), which starts queued intents, removes finished activities and passes results to the
 * callers recorded in results. While request holds an open picker or scanner, topWindow() refuses
 * touches until pick, scan or back answers it.
 */
package net.rd.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.service.notification.StatusBarNotification;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle.State;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.sessions.SessionLifecycleService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import net.rd.android.membercentric.TestAppMgr;
import net.rd.android.membercentric.api.RemoteTestBase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * A stand-in for the phone, not a test: it runs the app in Robolectric against the stub server of
 * stubs/server, starts it as the launcher does, then reads one command a line from standard input
 * and prints the screen after each. It does the device's part only: touch, keys, the screen, the
 * task of activities (with their results), the bind of Firebase sessions' service, the browser,
 * which for OAuth fetches the authorize page and hands its membercentric:// redirect to the app as
 * Android routes a deep link, the file picker and the camera's QR scanner. Started by
 * stubs/device/start (README "Start the app"); a further device part (a push) is one more entry in
 * {@link #commands}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Phone.TaskShadow.class, application = Phone.PhoneApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        result.getFailures().forEach(f -> System.out.println("phone failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric takes finishAffinity for finish(); the phone also ends the task below. */
    @Implements(Activity.class)
    public static class TaskShadow extends ShadowActivity {
        static final Set<Activity> AFFINITY_FINISHED = new HashSet<>();
        @RealObject private Activity real;

        @Override
        @Implementation
        protected void finishAffinity() {
            super.finishAffinity();
            AFFINITY_FINISHED.add(real);
        }
    }

    /**
     * The app as on a device: a bind of Firebase sessions' declared service connects, on the main
     * thread, to the binder of the real service (one, created at the first bind), where Robolectric
     * would hand the client a null binder.
     */
    public static class PhoneApp extends TestAppMgr {
        private Service sessions;

        @Override
        public boolean bindService(Intent service, ServiceConnection conn, int flags) {
            ComponentName name = service.getComponent();
            if (name == null || !name.getClassName().equals(SessionLifecycleService.class.getName())) {
                return super.bindService(service, conn, flags);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                sessions = sessions != null ? sessions : Robolectric.buildService(SessionLifecycleService.class).create().get();
                // Each bind calls onBind on the one service again. On Android, onBind runs once
                // for an intent, and later clients get the same binder without it being called.
                conn.onServiceConnected(name, sessions.onBind(service));
            });
            return true;
        }
    }

    /** A command the phone cannot carry out on this screen (no fault of the app). */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    interface Command {
        void run(String arg) throws Exception;
    }

    /** By usage; the first word names the command. */
    private final Map<String, Command> commands = new LinkedHashMap<>();
    /** The app's task, bottom first. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private EditText focused;
    private Bitmap display;
    private int toastsSeen;
    /** The file picker's or scanner's request while it is open. */
    private Intent request;
    /** An activity started for a result: its caller and the request. */
    private final Map<Activity, Object[]> results = new HashMap<>();
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    @Test
    public void run() throws Exception {
        commands.put("tap <id|text|description|menu item>: touch it in the top window (a dialog, else the screen)", a -> click(find(a)));
        commands.put("type <id|hint|field> <text>: tap a field and type into it (replaces its text); field: the top window's first", this::type);
        commands.put("enter: the keyboard's action key (search, done) on the field typed into last", a -> enter());
        commands.put("back: the back key", a -> back());
        commands.put("drawer: open the navigation drawer", a -> drawer());
        commands.put("row <n|text>: pick a row of the top list", this::row);
        commands.put("answer <button|row text|yes|no|neutral>: answer the open dialog", this::answer);
        commands.put("wait [seconds]: wait for background work, then let the seconds pass", this::waitFor);
        commands.put("widget [id|description]: place the app's home-screen widget (its configure screen opens), then show it or touch a part of it", this::widget);
        commands.put("push [key=value|key=\"value\" ...]: Firebase delivers a message with this data (token=<t>: a new token); the shade shows", this::push);
        commands.put("shade [n]: pull down the notification shade, or touch its notification n", this::shade);
        commands.put("png <file>: save the screen as a PNG", this::png);
        commands.put("launch: tap the app's icon in the launcher", a -> launch());
        commands.put("open <uri>: open a link from another app (routed by the manifest)", a -> view(Uri.parse(a), "a link"));
        commands.put("pick <file>: choose the file in the open file picker", a -> answerRequest(Intent.ACTION_GET_CONTENT, file(a)));
        commands.put("scan <text>: point the open QR scanner at a code holding the text", a -> answerRequest(SCAN, new Intent(SCAN)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET).putExtra("SCAN_RESULT", a).putExtra("SCAN_RESULT_FORMAT", "QR_CODE")));
        commands.put("screen: print the screen again", a -> { });
        commands.put("help: list the commands", a -> commands.keySet().forEach(h -> System.out.println("  " + h)));
        commands.put("quit: switch the phone off", a -> { });

        System.out.println("phone: starting the stub server");
        RemoteTestBase.startServer();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(Files.class, Files.AUTHORITY);
        launch();
        settle();
        printScreen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().startsWith("#")) {
                continue;
            }
            if (System.console() == null) {
                System.out.println("> " + line.trim());
            }
            String verb = line.trim().split("\\s+")[0];
            String arg = line.trim().substring(verb.length()).trim();
            try {
                Command c = commands.entrySet().stream().filter(e -> e.getKey().split("[ :]")[0].equals(verb))
                        .map(Map.Entry::getValue).findFirst().orElse(verb.isEmpty() ? a -> { } : null);
                if (c == null) {
                    throw new Refused("unknown command \"" + verb + "\"; try help");
                }
                c.run(arg);
                settle();
            } catch (Refused e) {
                System.out.println("phone: " + e.getMessage());
                continue;
            } catch (Throwable e) {
                crashed("the app crashed", e);
            }
            printScreen();
        }
        System.out.println("phone: off");
    }

    //region Commands

    private void type(String arg) {
        String[] p = arg.split("\\s+", 2);
        for (View v : visible(topWindow(), new ArrayList<>())) { // a hint of several words
            CharSequence hint = v instanceof EditText ? ((EditText) v).getHint() : null;
            p = hint != null && arg.toLowerCase().startsWith(hint.toString().toLowerCase() + " ") ? new String[] {hint.toString(), arg.substring(hint.length() + 1)} : p;
        }
        EditText first = p[0].equals("field") && findIn(topWindow(), p[0]) == null ? first(topWindow(), EditText.class) : null;
        if (first == null && !(find(p[0]) instanceof EditText)) {
            throw new Refused(p[0] + " is not a text field");
        }
        focused = first != null ? first : (EditText) find(p[0]);
        focused.requestFocus();
        focused.performClick();
        // The whole text arrives in one setText, so a TextWatcher sees a single change. Typing on
        // a device's keyboard gives one change per key.
        focused.setText(p.length > 1 ? p[1] : "");
        focused.setSelection(focused.length());
    }

    private void enter() {
        if (focused == null || !focused.isShown()) {
            throw new Refused("no field has the keyboard; type into one first");
        }
        focused.onEditorAction(focused.getImeActionId() != 0 ? focused.getImeActionId() : focused.getImeOptions() & 0xff);
    }

    private void back() {
        if (request != null) {
            answerRequest(request.getAction(), null);
        } else if (top() != null) { // the key goes to the top window, which may first collapse a search or close a drawer
            topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            topWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    private void drawer() {
        DrawerLayout dl = first(topWindow(), DrawerLayout.class);
        if (dl == null) {
            throw new Refused("this screen has no drawer");
        }
        dl.openDrawer(GravityCompat.START);
    }

    /** A row by number, or the first with the text as one of its texts (else within them). */
    private void row(String arg) {
        View list = first(topWindow(), AdapterView.class) != null ? first(topWindow(), AdapterView.class) : first(topWindow(), RecyclerView.class);
        if (list == null) {
            throw new Refused("no list on this screen");
        }
        List<String> rows = rows(list);
        int i = arg.matches("\\d+") ? Integer.parseInt(arg) : rowWith(rows, arg, true) >= 0 ? rowWith(rows, arg, true) : rowWith(rows, arg, false);
        if (i < 0 || i >= rows.size()) {
            throw new Refused("no row " + arg);
        }
        pick(list, i);
    }

    private void answer(String arg) {
        if (topDialog() == null) {
            throw new Refused("no dialog is open");
        }
        String button = Map.of("yes", "button1", "ok", "button1", "no", "button2", "cancel", "button2", "neutral", "button3").get(arg.toLowerCase());
        click(find(findIn(topWindow(), arg) == null && button != null ? button : arg));
    }

    private void waitFor(String arg) {
        settle();
        // The seconds pass on the main looper's clock, 20 ms a frame, not on the wall clock. A
        // wait of 5 runs 250 frames as fast as they draw, where a phone would take five real
        // seconds.
        for (long ms = arg.isEmpty() ? 0 : (long) (Double.parseDouble(arg) * 1000); ms > 0; ms -= 20) {
            frame();
        }
        settle();
    }

    //region Home screen widget and notifications (the launcher's and Firebase's part)

    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Activity configuring;

    /** As the launcher: places the widget and starts its configure screen, which may cancel it; then shows it or touches it. */
    private void widget(String arg) throws Exception {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        if (configuring != null && configuring.isFinishing() && shadowOf(configuring).getResultCode() != Activity.RESULT_OK) {
            widgetId = AppWidgetManager.INVALID_APPWIDGET_ID; // the launcher drops a widget whose configuration was cancelled
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            ActivityInfo provider = app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0).activityInfo;
            XmlResourceParser info = provider.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            while (info.next() != XmlResourceParser.START_TAG) { }
            String ns = "http://schemas.android.com/apk/res/android";
            widgetId = home.createWidget(Class.forName(provider.name).asSubclass(AppWidgetProvider.class), info.getAttributeResourceValue(ns, "initialLayout", 0));
            System.out.println("phone: the widget is placed on the home screen");
            configuring = null;
            if (info.getAttributeValue(ns, "configure") != null) {
                start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, info.getAttributeValue(ns, "configure"))
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                configuring = top();
            }
            return;
        }
        View widget = home.getViewFor(widgetId);
        if (!arg.isEmpty()) {
            View v = findIn(widget, arg);
            if (v == null) {
                throw new Refused("the widget has no \"" + arg + "\"");
            }
            click(v);
            return;
        }
        System.out.println("home screen, widget " + widgetId + ":");
        printViews(widget);
    }

    /** As Firebase on the device: the app's messaging service gets a new token or a message with the data. */
    private void push(String arg) throws Exception {
        ResolveInfo ri = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(Class.forName(ri.serviceInfo.name).asSubclass(Service.class)).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder(app.getPackageName() + "@fcm.googleapis.com").setMessageId(String.valueOf(System.nanoTime()));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\S+?)=(\"([^\"]*)\"|\\S*)").matcher(arg);
        while (m.find()) {
            if (m.group(1).equals("token")) {
                service.onNewToken(m.group(2));
                return;
            }
            message.addData(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
        }
        service.onMessageReceived(message.build());
        settle();
        shade("");
    }

    /** The notification shade: the posted notifications, or the touch on one (its intent is sent; auto-cancel ones go). */
    private void shade(String arg) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        StatusBarNotification[] posted = nm.getActiveNotifications();
        if (arg.isEmpty()) {
            System.out.println("notification shade, " + posted.length + " notifications:");
            for (int i = 0; i < posted.length; i++) {
                Notification n = posted[i].getNotification();
                System.out.println("    [" + i + "] (" + n.getChannelId() + ") " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            return;
        }
        if (!arg.matches("\\d+") || Integer.parseInt(arg) >= posted.length) {
            throw new Refused("no notification " + arg);
        }
        StatusBarNotification touched = posted[Integer.parseInt(arg)];
        if ((touched.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            nm.cancel(touched.getTag(), touched.getId());
        }
        touched.getNotification().contentIntent.send();
    }

    //endregion

    private void png(String file) throws Exception {
        View root = root();
        if (root == null || root.getWidth() == 0) {
            throw new Refused("nothing on the screen to save");
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        if (topDialog() != null) {
            View dv = topWindow();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("phone: saved " + file + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /** The launcher: a new task, or the running one to the front. */
    private void launch() {
        if (task.isEmpty()) {
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        } else {
            up(task.get(task.size() - 1));
        }
    }

    //endregion

    //region The task of activities

    private Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).get();
    }

    /** By component or the manifest's filters; of the app's launch flags CLEAR_TASK acts (the loader it starts with NO_HISTORY finishes itself). */
    private void start(Intent intent) {
        start(intent, null);
    }

    /** caller: the activity that started it for a result, which gets the result when it finishes. */
    private void start(Intent intent, Activity caller) {
        ResolveInfo ri = intent.getComponent() == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        ComponentName cn = ri != null ? new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name) : intent.getComponent();
        if (cn == null || !cn.getPackageName().equals(app.getPackageName()) || SCAN.equals(intent.getAction())) { // the camera's scanner
            otherApp(intent, caller);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            task.forEach(c -> c.get().finish());
        }
        ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
        if (below != null) {
            down(below, State.STARTED);
        }
        ActivityController<? extends Activity> c;
        try {
            c = Robolectric.buildActivity(Class.forName(cn.getClassName(), true, app.getClassLoader()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Every start pushes a new instance on top. The manifest's launch modes, and flags such as
        // CLEAR_TOP or SINGLE_TOP, reuse nothing here, unlike on Android.
        task.add(c);
        if (caller != null) {
            results.put(c.get(), new Object[] {caller, intent});
        }
        c.create(); // one that finishes in onCreate or onStart goes no further
        if (!c.get().isFinishing()) {
            c.start().postCreate(null);
        }
        if (!c.get().isFinishing()) {
            c.resume().visible().topActivityResumed(true);
        }
        if (below != null) {
            down(below, State.CREATED);
        }
    }

    private static State state(ActivityController<? extends Activity> c) {
        return ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
    }

    /** Pauses (to STARTED) or also stops (to CREATED) an activity, as far as it got. */
    private static void down(ActivityController<? extends Activity> c, State to) {
        if (state(c) == State.RESUMED) {
            c.pause();
        }
        if (to == State.CREATED && state(c) == State.STARTED) {
            c.stop();
        }
    }

    private static void up(ActivityController<? extends Activity> c) {
        if (state(c) == State.CREATED) {
            c.restart();
        }
        if (state(c) == State.STARTED) {
            c.resume().topActivityResumed(true);
        }
    }

    /** Carries out the starts, then the finishes, since the last look. */
    private void sync() {
        boolean running = !task.isEmpty();
        // At most 50 rounds of starts and finishes run in one look. Any left over wait for the
        // next frame, where Android has no such limit.
        for (int round = 0; round < 50; round++) {
            List<Intent> started = new ArrayList<>();
            for (Intent s; (s = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, s); // Robolectric hands out the newest first
            }
            started.forEach(s -> start(s, requestCode(s) >= 0 ? top() : null));
            int i = task.size() - 1;
            while (i >= 0 && !task.get(i).get().isFinishing()) {
                i--;
            }
            if (i < 0 && started.isEmpty()) {
                break;
            } else if (started.isEmpty()) {
                if (TaskShadow.AFFINITY_FINISHED.remove(task.get(i).get())) {
                    task.subList(0, i).forEach(c -> c.get().finish());
                }
                ActivityController<? extends Activity> c = task.remove(i);
                down(c, State.CREATED);
                Object[] r = results.remove(c.get());
                if (r != null && controller((Activity) r[0]) != null && !((Activity) r[0]).isFinishing()) {
                    result(controller((Activity) r[0]), (Intent) r[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                c.destroy();
                if (i == task.size() && i > 0 && !top().isFinishing()) {
                    up(task.get(i - 1));
                }
            }
        }
        if (running && task.isEmpty()) {
            System.out.println("phone: the app has closed; the launcher shows (launch starts it again)");
        }
    }

    /**
     * Other apps: a mail app, which shows the e-mail it is handed, a browser, which follows no
     * redirect (one to an app's scheme goes to the app), and
     * for a result the file picker and the QR scanner, which cover the caller until answered.
     */
    private void otherApp(Intent intent, Activity caller) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT); // the only app that fits is chosen
        }
        boolean send = Intent.ACTION_SEND.equals(intent.getAction()) && "message/rfc822".equals(intent.getType());
        if (send || Intent.ACTION_SENDTO.equals(intent.getAction()) && "mailto".equals(intent.getScheme())) {
            String to = send ? String.join(", ", Objects.requireNonNullElse(intent.getStringArrayExtra(Intent.EXTRA_EMAIL), new String[0]))
                    : intent.getData().getSchemeSpecificPart();
            System.out.println("mail app: new e-mail to \"" + to + "\", subject \""
                    + intent.getStringExtra(Intent.EXTRA_SUBJECT) + "\", text \"" + String.valueOf(intent.getStringExtra(Intent.EXTRA_TEXT)).replace("\n", "\\n") + "\"");
            return;
        }
        Uri uri = intent.getData();
        if (caller != null && (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || SCAN.equals(intent.getAction()))) {
            request = intent;
            down(controller(caller), State.CREATED);
            return;
        }
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || uri == null || !String.valueOf(uri.getScheme()).startsWith("http")) {
            // On Android, an intent that no activity takes makes startActivity throw
            // ActivityNotFoundException. Here the app's call has already returned when sync()
            // handles the intent, so the app only gets this printed line and runs on.
            System.out.println("phone: no app on this phone takes " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            c.setInstanceFollowRedirects(false);
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            System.out.println("browser: GET " + uri + " -> " + code + (location != null ? " Location: " + location : ""));
            if (location != null && !location.startsWith("http")) {
                view(Uri.parse(location), "the browser");
            }
        } catch (Exception e) {
            System.out.println("browser: " + uri + " failed: " + e);
        }
    }

    /** The open picker or scanner returns to the app below it: data, or no data for back. */
    private void answerRequest(String action, Intent data) {
        if (request == null || !request.getAction().equals(action)) {
            throw new Refused("no " + (SCAN.equals(action) ? "QR scanner" : "file picker") + " is open");
        }
        Intent r = request;
        request = null;
        result(task.get(task.size() - 1), r, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        up(task.get(task.size() - 1));
    }

    /** As Android returns a result: the caller starts again, gets it, then resumes (later). */
    private static void result(ActivityController<? extends Activity> caller, Intent request, int code, Intent data) {
        if (state(caller) == State.CREATED) {
            caller.restart();
        }
        shadowOf(caller.get()).receiveResult(request, code, data);
    }

    private static int requestCode(Intent intent) {
        Object tr = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return ReflectionHelpers.getField(tr, "requestCode");
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        return task.stream().filter(c -> c.get() == a).findFirst().orElse(null);
    }

    /**
     * A file of this computer as the picker hands it out: a content Uri of the phone's files app,
     * whose content the app's ContentResolver reads (Robolectric opens no file descriptors).
     */
    private Intent file(String path) {
        File f = new File(path);
        if (!f.isFile()) {
            throw new Refused("no file " + path);
        }
        Uri uri = new Uri.Builder().scheme("content").authority(Files.AUTHORITY).path(f.getAbsolutePath()).build();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        return new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** The phone's files app: name, size and type of the file its Uri names. */
    public static class Files extends ContentProvider {
        static final String AUTHORITY = "net.rd.phone.files";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            File f = new File(uri.getPath());
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[] {f.getName(), f.length()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            String type = URLConnection.guessContentTypeFromName(uri.getPath());
            return type != null ? type : "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    private void view(Uri uri, String from) {
        System.out.println("phone: " + from + " opens " + uri);
        start(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Frames until the background work is done and the screens stay put, and 25 more for animations. */
    private void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 20_000;
        for (int quiet = 0; quiet < 30 && System.currentTimeMillis() < deadline; ) {
            frame();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(quiet < 5 ? 10 : 0);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (System.currentTimeMillis() >= deadline) {
            System.out.println("phone: still busy after 20 s");
        }
    }

    /** 20 ms pass, then the display draws (scrolls, drawers and animations advance as they draw). */
    private void frame() {
        if (Thread.getDefaultUncaughtExceptionHandler() != uncaught) { // Crashlytics puts in one that ends the JVM
            Thread.setDefaultUncaughtExceptionHandler(uncaught);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        sync();
        View root = root();
        if (root != null && root.getWidth() > 0) {
            if (display == null || display.getWidth() != root.getWidth() || display.getHeight() != root.getHeight()) {
                display = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(display));
        }
    }

    /** An exception nothing catches, which would close the app on a phone: printed, the app runs on. */
    private final Thread.UncaughtExceptionHandler uncaught = (t, e) ->
            crashed("uncaught in thread \"" + t.getName() + "\" (on a phone the app would close)", e);

    /** The first cause, its first frames and the app's frames of the whole chain. */
    private static void crashed(String what, Throwable e) {
        List<String> frames = new ArrayList<>();
        for (; e.getCause() != null && e.getCause() != e; e = e.getCause()) {
            for (StackTraceElement f : e.getStackTrace()) {
                frames.add(f.getClassName().startsWith("net.rd.android") ? "    at " + f : null);
            }
        }
        System.out.println("phone: " + what + ": " + e);
        for (int i = 0; i < e.getStackTrace().length; i++) {
            frames.add(i, i < 3 || e.getStackTrace()[i].getClassName().startsWith("net.rd.android") ? "    at " + e.getStackTrace()[i] : null);
        }
        frames.stream().filter(f -> f != null).distinct().forEach(System.out::println);
    }

    //endregion

    //region The screen

    private Dialog topDialog() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            top = d.isShowing() ? d : top;
        }
        return top;
    }

    private View root() {
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /** Where touches go: an open dialog, else the activity. */
    private View topWindow() {
        if (top() == null) {
            throw new Refused("the app is not running (launch starts it)");
        } else if (request != null) {
            throw new Refused("the " + (SCAN.equals(request.getAction()) ? "QR scanner" : "file picker") + " covers the app");
        }
        return topDialog() != null ? topDialog().getWindow().getDecorView() : root();
    }

    private void printScreen() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("toast: \"" + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text") + "\"");
        }
        if (request != null) {
            System.out.println(SCAN.equals(request.getAction()) ? "== QR scanner (another app): scan <text> answers, back cancels\n"
                    : "== file picker (another app): pick <file> answers, back cancels\n");
            return;
        }
        ActionBar bar = top() instanceof AppCompatActivity ? ((AppCompatActivity) top()).getSupportActionBar() : null;
        System.out.println(top() == null ? "== launcher (the app is not running)" : "== " + top().getClass().getSimpleName()
                + (bar == null || !bar.isShowing() ? "" : "  \"" + bar.getTitle() + "\"" + (bar.getSubtitle() == null ? "" : " / \"" + bar.getSubtitle() + "\"")));
        if (top() != null) {
            printViews(root());
        }
        if (topDialog() != null) {
            System.out.println("dialog:");
            printViews(topWindow());
        }
        System.out.println();
    }

    /** Texts, fields, buttons and lists with all their rows. */
    private void printViews(View root) {
        DrawerLayout dl = first(root, DrawerLayout.class);
        if (dl != null && dl.isDrawerOpen(GravityCompat.START)) {
            System.out.println("  drawer (open; the screen behind it is hidden):");
        }
        for (View v : visible(root, new ArrayList<>())) {
            if (inList(v.getParent()) || v.getParent() instanceof Toolbar && v instanceof TextView && idName(v) == null) {
                continue; // rows print with their list, the title heads the screen
            }
            if (v instanceof AdapterView || v instanceof RecyclerView) {
                List<String> rows = rows(v);
                int sel = v instanceof Spinner ? ((Spinner) v).getSelectedItemPosition() : -1; // a spinner shows its choice; tap another to pick it
                System.out.println("  " + describe(v) + (sel >= 0 ? "spinner \"" + rows.get(sel) + "\", " + rows.size() + " choices:" : "list, " + rows.size() + " rows:"));
                for (int i = 0; i < rows.size(); i++) {
                    System.out.println("    [" + i + "] " + rows.get(i));
                }
            } else if (v instanceof WebView) { // the page's address, or the text of the HTML it was given
                ShadowWebView w = shadowOf((WebView) v);
                String html = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data : w.getLastLoadData() != null ? w.getLastLoadData().data : null;
                System.out.println("  " + describe(v) + "web page " + (w.getLastLoadedUrl() != null ? w.getLastLoadedUrl() + " " : "")
                        + (html == null ? "" : "\"" + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim() + "\""));
            } else if (v instanceof TextView ? ((TextView) v).length() > 0 || v instanceof EditText || v.isClickable()
                    : v.isClickable() && (idName(v) != null || v.getContentDescription() != null)) {
                System.out.println("  " + describe(v));
            }
        }
        Menu menu = first(root, Toolbar.class) == null ? null : first(root, Toolbar.class).getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            items.append(menu.getItem(i).isVisible() ? " [" + menu.getItem(i).getTitle() + "]" : "");
        }
        if (items.length() > 0) {
            System.out.println("  menu:" + items);
        }
    }

    private static boolean inList(Object parent) {
        return parent instanceof AdapterView || parent instanceof RecyclerView || parent instanceof View && inList(((View) parent).getParent());
    }

    private static String describe(View v) {
        String s = (idName(v) == null ? "" : "#" + idName(v) + " ") + (v instanceof CompoundButton ? ((CompoundButton) v).isChecked() ? "[x] " : "[ ] "
                : v instanceof EditText ? "field " : v.isClickable() && !(v instanceof AdapterView) ? "button " : "");
        if (!(v instanceof TextView)) {
            return s + (v.getContentDescription() != null ? "\"" + v.getContentDescription() + "\"" : "");
        }
        TextView t = (TextView) v;
        CharSequence text = t.getTransformationMethod() instanceof PasswordTransformationMethod ? "•".repeat(t.length()) : t.getText();
        return s + (text.length() > 0 || v instanceof EditText ? "\"" + text.toString().replace("\n", "\\n") + "\"" : "")
                + (v instanceof EditText && t.getHint() != null ? " hint \"" + t.getHint() + "\"" : "") + (v.isEnabled() ? "" : " (disabled)");
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The texts of every row, also those off the screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> rows(View list) {
        List<View> rows = new ArrayList<>();
        if (list instanceof AdapterView && ((AdapterView<?>) list).getAdapter() instanceof ListAdapter) {
            AdapterView<?> av = (AdapterView<?>) list;
            for (int i = 0; i < av.getAdapter().getCount(); i++) {
                View child = av.getChildAt(i - av.getFirstVisiblePosition());
                rows.add(child != null ? child : ((ListAdapter) av.getAdapter()).getView(i, null, av));
            }
        } else if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null) {
            RecyclerView rv = (RecyclerView) list;
            RecyclerView.Adapter a = rv.getAdapter();
            for (int i = 0; i < a.getItemCount(); i++) {
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
                if (vh == null) {
                    vh = a.createViewHolder(rv, a.getItemViewType(i));
                    a.bindViewHolder(vh, i);
                }
                rows.add(vh.itemView);
            }
        }
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            StringBuilder s = new StringBuilder();
            for (View v : visible(row, new ArrayList<>())) {
                s.append(v instanceof TextView && ((TextView) v).length() > 0 ? " | " + ((TextView) v).getText().toString().replace("\n", " ")
                        : v != row && v.isClickable() && idName(v) != null ? " | #" + idName(v) : ""); // a button of its own in the row
            }
            texts.add(s.length() == 0 ? "(no text)" : s.substring(3));
        }
        return texts;
    }

    /** The views one can see, in drawing order (not a closed drawer, nor the screen behind an open one, nor a pager's pages beside the one shown); Robolectric lays out web pages empty. */
    private static List<View> visible(View v, List<View> out) {
        if (v == null || v.getVisibility() != View.VISIBLE || v.isLaidOut() && (v.getWidth() == 0 || v.getHeight() == 0) && !(v instanceof WebView)
                || v.getParent() instanceof ViewPager && v.isLaidOut() && v.getLeft() != ((View) v.getParent()).getScrollX()) { // a pager's page beside the shown one
            return out;
        }
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            if ((!(v instanceof DrawerLayout) || ((DrawerLayout) v).isDrawerOpen(GravityCompat.START)
                    == (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY))) {
                visible(child, out);
            }
        }
        return out;
    }

    //endregion

    //region Touch

    private static <T> T first(View root, Class<T> type) {
        return visible(root, new ArrayList<>()).stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** By id, text, hint or description in the top window (scrolling a list to the row that has it); else a menu item by title. */
    private Object find(String key) {
        View v = findIn(topWindow(), key);
        for (View list : visible(topWindow(), new ArrayList<>())) {
            List<String> rows = v == null && (list instanceof AdapterView || list instanceof RecyclerView) ? rows(list) : List.of();
            if (rowWith(rows, key, true) >= 0) {
                scrollTo(list, rowWith(rows, key, true));
                v = findIn(topWindow(), key);
            }
        }
        Menu menu = v == null && topDialog() == null && first(root(), Toolbar.class) != null ? first(root(), Toolbar.class).getMenu() : null;
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && key.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        if (v == null) {
            throw new Refused("nothing to tap called \"" + key + "\" on this screen");
        }
        return v;
    }

    private static int rowWith(List<String> rows, String key, boolean whole) {
        for (int i = 0; i < rows.size(); i++) {
            String row = (" | " + rows.get(i) + " | ").toLowerCase();
            if (whole ? row.contains(" | " + key.toLowerCase() + " | ") || row.contains(" | #" + key.toLowerCase() + " | ") : row.contains(key.toLowerCase())) {
                return i;
            }
        }
        return -1;
    }

    private static View findIn(View root, String key) {
        List<View> all = visible(root, new ArrayList<>());
        for (View v : all) {
            if (key.equals(idName(v))) {
                return v;
            }
        }
        for (View v : all) {
            for (CharSequence s : new CharSequence[] {v instanceof TextView ? ((TextView) v).getText() : null,
                    v instanceof EditText ? ((EditText) v).getHint() : null, v.getContentDescription()}) {
                if (s != null && key.equalsIgnoreCase(s.toString())) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The view or its nearest clickable parent takes the touch; in a list, the row is picked. */
    private void click(Object target) {
        if (target instanceof MenuItem) { // as the toolbar passes it on: to the fragments' menus and the activity
            top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (MenuItem) target);
            return;
        }
        if (!((View) target).isEnabled()) {
            throw new Refused("that is disabled");
        }
        for (View c = (View) target; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView && !c.isClickable()) {
                AdapterView<?> av = (AdapterView<?>) c.getParent();
                av.performItemClick(c, av.getPositionForView(c), av.getItemIdAtPosition(av.getPositionForView(c)));
                return;
            } else if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        throw new Refused("nothing there reacts to a touch");
    }

    private void scrollTo(View list, int i) {
        if (list instanceof AdapterView) {
            ((AdapterView<?>) list).setSelection(i);
        } else {
            ((RecyclerView) list).scrollToPosition(i);
        }
        for (int f = 0; f < 5; f++) {
            frame();
        }
    }

    /** Scrolls the row onto the screen and taps it. */
    private void pick(View list, int i) {
        scrollTo(list, i);
        RecyclerView.ViewHolder vh = list instanceof RecyclerView ? ((RecyclerView) list).findViewHolderForAdapterPosition(i) : null;
        View row = vh != null ? vh.itemView : list instanceof AdapterView
                ? ((AdapterView<?>) list).getChildAt(i - ((AdapterView<?>) list).getFirstVisiblePosition()) : null;
        if (row == null) {
            throw new Refused("row " + i + " did not come onto the screen");
        }
        // a row filled by one clickable view (a banner header) gives it the touch, as on a device
        View filler = row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 1 ? ((ViewGroup) row).getChildAt(0) : row;
        if (list instanceof AdapterView && !filler.isClickable()) {
            ((AdapterView<?>) list).performItemClick(row, i, ((AdapterView<?>) list).getItemIdAtPosition(i));
        } else {
            click(list instanceof AdapterView ? filler : row);
        }
    }

    //endregion
}
