package com.mibetia.betegseglexikon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.data.models.BaseViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.ui.LaunchActivity;
import com.mibetia.betegseglexikon.utils.AdvertManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Each test runs the app from its own start, as the manifest joins it, against the portal stub.
 * The app's process state (its static models and advert views) ends with each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The folder the portal stub serves; restored from the sample after each test. */
    protected static File sData;

    @BeforeClass
    public static void startPortal() throws Exception {
        // Before the first test's Application starts loading.
        sData = AppHost.startPortal();
    }

    @Before
    public void createProviders() throws Exception {
        AppHost.createProviders();
    }

    @After
    public void endProcess() throws Exception {
        AppHost.settle(Duration.ofSeconds(5));
        Picasso picasso = (Picasso) dropStatic(Picasso.class, "singleton");
        if (picasso != null) {
            picasso.shutdown();
        }
        dropModels();
        AppHost.restoreData();
        sData = AppHost.startPortal();
    }

    /**
     * Starts the app again as a new process would: its static state is dropped and the
     * Application is created again (the files and settings stay).
     */
    protected static void restartApp() throws Exception {
        AppHost.settle(Duration.ofSeconds(5));
        dropModels();
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void dropModels() throws Exception {
        dropStatic(AdvertManager.class, "INSTANCE");
        dropStatic(LocalBroadcastManager.class, "mInstance");
        ((Map<?, ?>) field(ViewModelCache.class, "mCache").get(null)).clear();
    }

    protected static ActivityController<LaunchActivity> launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup();
    }

    protected static BaseViewModel<?> model(String name) {
        return ViewModelCache.getViewModel(name);
    }

    /** Waits until the model holds count items. */
    protected static void awaitCount(String name, int count) throws InterruptedException {
        AppHost.await(() -> model(name).getCount() == count);
    }

    /** Waits until the list shows count rows. */
    protected static void awaitItems(RecyclerView list, int count) throws InterruptedException {
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.textview)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row at the adapter position, as a finger would. */
    protected static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets whether the device has a connected (mobile) network. */
    protected static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setActiveNetworkInfo(online ? info : null);
    }

    /** Whether the app's log holds a line containing the text. */
    protected static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Replaces a text, which must be there, in a file of the served data. */
    protected static void replace(File file, String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Sets the static field to null and returns what it held. */
    private static Object dropStatic(Class<?> c, String name) throws Exception {
        Field f = field(c, name);
        Object value = f.get(null);
        f.set(null, null);
        return value;
    }
}
