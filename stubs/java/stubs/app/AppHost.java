package stubs.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.media.MediaStoreStandIn;

/**
 * A stand-in for Android's part in running the app under Robolectric, not the real thing. It
 * launches the manifest's launcher activity, opens the activities the app starts and closes the
 * ones it finishes, creates a service when the app starts or binds it (with ShadowHostContext the
 * bound connection gets the service's own binder, as BIND_AUTO_CREATE gives it; the last unbind
 * calls its onUnbind, and a later bind its onRebind when onUnbind asked for it), runs the main
 * looper, and reads the screen shown. Like a phone on which the user granted the runtime permissions at install
 * (storage, location) and exempted the app from battery optimization, with its location on: its GPS gives
 * the app's location listeners the phone's position (PHONE_POSITION) while they listen.
 */
public final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;
    private boolean background = false;
    private final Map<String, IBinder> binders = new HashMap<>();
    private final Map<ServiceConnection, Intent> connections = new HashMap<>();
    private final Set<String> rebinds = new HashSet<>();
    private static AppHost current;
    /** Where the phone is: latitude, longitude (degrees) and altitude (m). */
    private static final double[] PHONE_POSITION = {35.6586, 139.7454, 150};

    public AppHost() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // the phone's storage, 2 GB free, and its media store
        ShadowStatFs.registerStats(new File("/"), 1000000, 500000, 500000);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        current = this;
        // as on a phone, an unbind does not tell the connection that the service went away
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The phone's GPS: a fix of the phone's position for the listeners there are, as it gives one each time it gets one. */
    private void locate() {
        final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (!shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()) {
            final Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(PHONE_POSITION[0]);
            fix.setLongitude(PHONE_POSITION[1]);
            fix.setAltitude(PHONE_POSITION[2]);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
        }
    }

    /**
     * A tap on the app icon: brings the app back when it runs behind, else opens the activity of
     * the manifest's MAIN/LAUNCHER filter.
     */
    public void launch() {
        if (background) {
            background = false;
            stack.get(stack.size() - 1).restart().resume();
            settle();
            return;
        }
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        final ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        open(main);
        settle();
    }

    /**
     * The phone touches a camera's NFC tag, whose message holds the app's MIME record and a text
     * record "address==" with the camera's Bluetooth address: the system's tag dispatch opens the
     * activity whose manifest filter takes that type, in front.
     */
    public void touchTag(final String address) {
        final String type = "application/com.belvelia.snapbridge";
        final NdefMessage message = new NdefMessage(NdefRecord.createMime(type, new byte[0]),
                NdefRecord.createTextRecord("en", "address==" + address.replace(":", "")));
        final Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(type)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        open(intent);
        settle();
    }

    /** The activity in front. */
    public Activity top() {
        return stack.isEmpty() || background ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper and the app's requests (activities, services) until the app has been
     * quiet for 300 ms of real time, so the answers of the service's threads come in too.
     */
    public void settle() {
        int quiet = 0;
        while (quiet < 15) {
            locate();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startServices();
            // the activities started in this step open in the order they were started
            final List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (final Intent next : started) {
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    open(next);
                }
            }
            if (closeFinished() || !started.isEmpty()) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Time passes: the given real time, with the main looper's clock moving along, then the app settles. */
    public void pass(final Duration time) throws InterruptedException {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            Thread.sleep(100);
            locate();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
    }

    /** The user closes the app: every activity is destroyed, top first; services run on unless stopped. */
    public void quit() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            final ActivityController<? extends Activity> controller = stack.get(i);
            if (i == stack.size() - 1 && !background) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        stack.clear();
        background = false;
        settle();
    }

    /** The phone is switched off: the app is closed and its services are destroyed. */
    public void shutDown() {
        quit();
        for (final ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        binders.clear();
        current = null;
    }

    /** Back key on the screen in front; a screen that moves the task back leaves the app running behind. */
    public void back() {
        final Activity activity = top();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        if (shadowOf(activity).isTaskMovedToBack()) {
            stack.get(stack.size() - 1).pause().stop();
            background = true;
        }
        settle();
    }

    /** Taps the first shown view whose text (or content description) is the given one. */
    public void tap(final String text) {
        final View view = find(top().getWindow().getDecorView(), text);
        final View target = view != null ? view : findInDialog(text);
        if (target == null) {
            throw new IllegalArgumentException("no \"" + text + "\" on " + describe());
        }
        // as a touch: on a row of a list the list handles it, else the nearest view handling clicks
        for (View row = target; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                final AdapterView<?> list = (AdapterView<?>) row.getParent();
                final int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        View handler = target;
        while (!handler.hasOnClickListeners() && handler.getParent() instanceof View) {
            handler = (View) handler.getParent();
        }
        (handler.hasOnClickListeners() ? handler : target).performClick();
        settle();
    }

    /** A quick horizontal swipe across the screen in front, to the left (next tab) or right. */
    public void swipe(final boolean toLeft) {
        final long t = SystemClock.uptimeMillis();
        final float from = toLeft ? 1000f : 100f;
        final float to = toLeft ? 100f : 1000f;
        final Activity activity = top();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 500f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 500f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 500f, 0));
        settle();
    }

    /** Taps tab index (0 Connection, 1 Gallery, 2 Camera, 3 Etc) of the tab strip in front. */
    public void tapTab(final int index) {
        final ViewGroup tabs = (ViewGroup) top().findViewById(R.id.sliding_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        settle();
    }

    /** The screen in front: its class, its title and the texts shown, one a line. */
    public String describe() {
        final Activity activity = top();
        final StringBuilder out = new StringBuilder();
        out.append("[").append(activity.getClass().getSimpleName()).append("] ").append(activity.getTitle()).append('\n');
        for (final String text : texts()) {
            out.append("  ").append(text).append('\n');
        }
        return out.toString();
    }

    /** The texts shown on the screen in front, and in a dialog open over it. */
    public List<String> texts() {
        final List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(final View view, final List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            texts.add("(web page " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
        } else if (view.isLaidOut() && view.getHeight() == 0) {
            return;
        } else if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static View find(final View view, final String text) {
        if (!view.isShown()) {
            return null;
        }
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findInDialog(final String text) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            for (final int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                final View button = ((AlertDialog) dialog).getButton(which);
                if (button instanceof TextView && text.contentEquals(((TextView) button).getText())) {
                    return button;
                }
            }
        }
        return dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
    }

    private void open(final Intent intent) {
        final Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        final ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        final ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).create();
        if (next.get().isFinishing()) {
            // as on Android, one that finished in onCreate is destroyed without starting
            next.destroy();
            if (below != null) {
                below.resume();
            }
            return;
        }
        stack.add(next);
        next.start().postCreate(null).resume().visible().topActivityResumed(true);
        if (below != null) {
            below.stop();
        }
    }

    /**
     * Destroys the activities that finished (those under the top one are already paused and
     * stopped); when the top one finished, the one then in front comes back.
     */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            final ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                final boolean wasTop = i == stack.size() - 1;
                if (wasTop) {
                    controller.pause();
                }
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) {
                    // as on a phone, the one below is back before the finished one stops; it has
                    // the result before it restarts, as the Android versions the app was written
                    // for gave it (NkLLikeActivity.onStart reads the folder chosen)
                    final ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    returnResult(controller.get(), below.get());
                    below.restart();
                    below.resume();
                }
                if (wasTop) {
                    controller.stop();
                }
                controller.destroy();
                closed = true;
            }
        }
        return closed;
    }

    /** A screen started for a result hands it to the one that asked for it, before that one restarts. */
    private static void returnResult(final Activity finished, final Activity asking) {
        try {
            shadowOf(asking).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (NullPointerException e) {
            if (e.getMessage() == null || !e.getMessage().startsWith("No intent matches")) {
                throw e;
            }
        }
    }

    /**
     * The system's side of a bind (through ShadowHostContext): the app's service is created, or
     * the running one used, and the binder of its onBind goes to the connection.
     */
    static void beforeBind(final Intent intent, final ServiceConnection connection) {
        final AppHost host = current;
        if (host == null || intent.getComponent() == null
                || !host.app.getPackageName().equals(intent.getComponent().getPackageName())) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // a bind from another thread: the service is made on the main thread, as the system does
            final FutureTask<Void> onMain = new FutureTask<>(() -> beforeBind(intent, connection), null);
            new Handler(Looper.getMainLooper()).post(onMain);
            try {
                onMain.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        final String name = intent.getComponent().getClassName();
        final ServiceController<? extends Service> controller = host.service(name);
        host.startServices();
        IBinder binder = host.binders.get(name);
        if (binder == null) {
            binder = controller.get().onBind(intent);
            host.binders.put(name, binder);
        } else if (host.rebinds.remove(name)) {
            controller.get().onRebind(intent);
        }
        host.connections.put(connection, intent);
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** The system's side of an unbind: the service's last connection gone, its onUnbind runs on the main thread. */
    static void afterUnbind(final ServiceConnection connection) {
        final AppHost host = current;
        if (host == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> afterUnbind(connection));
            return;
        }
        final Intent intent = host.connections.remove(connection);
        if (intent == null) {
            return;
        }
        for (final Intent other : host.connections.values()) {
            if (other.getComponent().equals(intent.getComponent())) {
                return;
            }
        }
        final String name = intent.getComponent().getClassName();
        final ServiceController<? extends Service> controller = host.services.get(name);
        if (controller != null && controller.get().onUnbind(intent)) {
            host.rebinds.add(name);
        }
    }

    /** Creates each service the app started and hands it the start; destroys the ones it stopped. */
    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            final ServiceController<? extends Service> stopped =
                    intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
                binders.remove(intent.getComponent().getClassName());
                rebinds.remove(intent.getComponent().getClassName());
                listRunning();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                service(intent.getComponent().getClassName()).get().onStartCommand(intent, 0, ++startId);
            }
        }
    }

    private ServiceController<? extends Service> service(final String name) {
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
            listRunning();
        }
        return controller;
    }

    /** What ActivityManager.getRunningServices reports. */
    private void listRunning() {
        final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (final String each : services.keySet()) {
            final ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), each);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
}
