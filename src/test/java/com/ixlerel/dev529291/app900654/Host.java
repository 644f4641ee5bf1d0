package com.ixlerel.dev529291.app900654;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What Android itself does for the app, under Robolectric: launches activities from the launcher
 * intent and keeps their back stack, creates the app's services when they are started or bound and
 * destroys them once stopped, and lets time pass for the main looper and the background threads.
 * Used by the start and the tests; no job's logic lives here.
 */
final class Host {
    /** The bound services: Robolectric hands their binders to bindService. */
    private static final Class<?>[] BOUND = {AudioCacheService.class, AudioService.class};

    final Application app = RuntimeEnvironment.getApplication();
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> lastStartId = new HashMap<>();
    private int startId;

    Host() {
        // A new process has no local receivers yet; the library keeps them in a static instance
        // that outlives a Robolectric test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // A device's storage is mounted and holds the public folders (Alarms, ...); a fresh install
        // may not write system settings until the user allows it on the settings screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Android's media store, as a device with legacy storage has it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A device knows each media file's length; here every source reports two seconds, but a
        // live stream (a remote source its server sends without a length) has none and no end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> isLive(source) ? live() : new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A device reads a file's tags from the file. Robolectric keys an open descriptor by its
        // identity; an asset is one place (offset) in the app's package, so it is keyed by that.
        DataSource.setFileDescriptorTransform((fd, offset) -> "package@" + offset);
        tags("tone_a.wav", "440 Hz sine", "Test Signals", "Tones", "2020");
        tags("tone_b.wav", "554 Hz sine", "Test Signals", "Tones", "2020");
        tags("chime_a.wav", "Chime", "Test Signals", "Chimes", "2020");
        tags("beep_a.wav", "Beep", "Test Signals", "Beeps", "2020", "Electronic");
        // The device has the permission dialog, the system settings screen and an app that takes
        // shared text, but no browser: starting an intent no activity takes throws
        // ActivityNotFoundException.
        shadowOf(app).checkActivities(true);
        installed(new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .setPackage(app.getPackageManager().getPermissionControllerPackageName()));
        installed(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + app.getPackageName())));
        installed(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        for (Class<?> type : BOUND) {
            Intent intent = new Intent(app, type);
            IBinder binder = service(intent).get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
            // A bind with the service's plain intent reaches that service; other intents (the
            // app's action intents) reach the default, the last one set.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
    }

    /** The tags (title, artist, album, year[, genre]) that an asset file under audio/ holds. */
    private void tags(String file, String... values) {
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR,
                MediaMetadataRetriever.METADATA_KEY_GENRE};
        try (AssetFileDescriptor fd = app.getAssets().openFd("audio/" + file)) {
            DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            for (int i = 0; i < values.length; i++) ShadowMediaMetadataRetriever.addMetadata(source, keys[i], values[i]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An activity outside the app that takes the intent. */
    private void installed(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "android";
        info.activityInfo.name = intent.getAction();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static boolean isLive(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        if (!uri.startsWith("http")) return false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            try {
                return connection.getResponseCode() == 200 && connection.getHeaderField("Content-Length") == null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Duration -1, as a device reports for a live stream; the one event never comes. */
    static ShadowMediaPlayer.MediaInfo live() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(-1, 0);
        info.events.clear();
        info.scheduleEventAtOffset(Integer.MAX_VALUE, (player, shadow) -> { });
        return info;
    }

    /** The app's service of that type, as a client in the app reaches it by binding. */
    <S> S bind(Class<S> type) {
        Object[] bound = new Object[1];
        app.bindService(new Intent(app, type), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((ServiceBinder<?>) binder).service.get();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle(0);
        return type.cast(bound[0]);
    }

    /** Launches the app as the launcher does, through the package manager's launch intent. */
    Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    Activity open(Intent intent) {
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null) top.pause();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass(intent), intent).setup();
        if (top != null) top.stop();
        stack.push(controller);
        idle(0);
        return controller.get();
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Closes the top activity when it has finished and brings the one below back. */
    void closeFinished() {
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().start().resume();
        }
    }

    /** Stops and starts the top activity again, as when the user leaves and returns. */
    Activity relaunch() {
        Intent intent = stack.peek().getIntent();
        stack.pop().pause().stop().destroy();
        idle(0);
        return open(intent);
    }

    private ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass(name), intent).create();
            services.put(name, controller);
        }
        return controller;
    }

    /** Hands every started service intent to its service and ends services that stopped. */
    void pumpServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && !isBind(intent)
                    && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                service(intent).withIntent(intent).startCommand(0, ++startId);
                lastStartId.put(intent.getComponent().getClassName(), startId);
            }
        }
        for (String name : services.keySet().toArray(new String[0])) {
            ServiceController<? extends Service> controller = services.get(name);
            ShadowService shadow = shadowOf(controller.get());
            Integer last = lastStartId.get(name);
            // stopSelf() ends the service; stopSelf(id) only when id is its latest start.
            boolean stopped = shadow.isStoppedBySelf() && shadow.getStopSelfId() == 0 && shadow.getStopSelfResultId() == 0
                    || last != null && (shadow.getStopSelfId() == last || shadow.getStopSelfResultId() == last);
            if (stopped && !isBound(name)) {
                services.remove(name);
                lastStartId.remove(name);
                controller.destroy();
                // Android takes a stopped service's foreground notification away; Robolectric does
                // so in Service.onDestroy, which an IntentService's onDestroy does not call.
                if (shadow.isLastForegroundNotificationAttached()) {
                    app.getSystemService(NotificationManager.class).cancel(shadow.getLastForegroundNotificationId());
                }
            }
        }
    }

    /**
     * Robolectric also records each bindService as a started service. The app binds its services
     * with no action or the START action, and never starts them so.
     */
    private boolean isBind(Intent intent) {
        String action = intent.getAction();
        return isBound(intent.getComponent().getClassName())
                && (action == null || action.endsWith(".action.START"));
    }

    private boolean isBound(String name) {
        for (Class<?> type : BOUND) {
            if (type.getName().equals(name)) return true;
        }
        return false;
    }

    /**
     * Lets ms milliseconds pass, in steps, for the main looper and the app's own threads: each step
     * moves the looper's clock and lets as much real time pass.
     */
    void idle(long ms) {
        long step = 50;
        long passed = 0;
        do {
            long now = Math.min(step, ms - passed);
            pumpServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now));
            try {
                Thread.sleep(now);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            pumpServices();
            shadowOf(Looper.getMainLooper()).idle();
            closeFinished();
            // What the app started meanwhile reaches its service at once.
            pumpServices();
            passed += step;
        } while (passed < ms);
    }

    /** Lets time pass until the condition holds (work on the app's threads), thirty seconds at most. */
    void until(BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) idle(50);
        if (!condition.getAsBoolean()) throw new AssertionError("not reached in 30 s");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
