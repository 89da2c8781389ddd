package com.mibetia.betegseglexikon;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part under Robolectric: the manifest's providers, the main looper, and the portal
 * stub (stubs/portal) that the JVM's HTTP proxy points at.
 */
public final class AppHost {

    private static final File SAMPLE = new File("stubs/portal/data");
    private static Process sPortal;
    private static File sData;

    private AppHost() {}

    /** Creates the manifest's content providers, as Android does before the app starts. */
    public static void createProviders() throws Exception {
        ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
        }
    }

    /**
     * Runs the main looper, its clock moving, until nothing has been queued for a while or max
     * has passed; background threads run meanwhile in real time.
     */
    public static void settle(Duration max) throws InterruptedException {
        long end = System.nanoTime() + max.toNanos();
        int quiet = 0;
        while (System.nanoTime() < end && quiet < 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Starts the portal stub once per JVM on a copy of the sample data, and points the JVM's HTTP
     * proxy at it. Returns the data folder the stub serves.
     */
    public static synchronized File startPortal() throws IOException {
        if (sPortal == null || !sPortal.isAlive()) {
            if (sData == null) {
                sData = Files.createTempDirectory("portal").toFile();
                restoreData();
            }
            sPortal = new ProcessBuilder("python3", "stubs/portal/portal_stub.py", sData.getPath(), "0")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String line = new BufferedReader(new InputStreamReader(sPortal.getInputStream(), StandardCharsets.UTF_8)).readLine();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
            Runtime.getRuntime().addShutdownHook(new Thread(sPortal::destroy));
        }
        return sData;
    }

    public static synchronized void stopPortal() throws InterruptedException {
        sPortal.destroy();
        sPortal.waitFor();
    }

    /** Puts the sample data back, so each test starts from it. */
    public static synchronized void restoreData() throws IOException {
        File images = new File(sData, "images");
        images.mkdirs();
        for (File f : SAMPLE.listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(sData, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (File f : new File(SAMPLE, "images").listFiles()) {
            Files.copy(f.toPath(), new File(images, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The texts of the visible text views under a view, in order. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
