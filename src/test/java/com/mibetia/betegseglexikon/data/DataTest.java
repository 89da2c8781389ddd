/*
 * Runs the app against the portal stub to check how sicknesses and symptoms are downloaded, cached
 * and shown. A download happens only when the portal's file time is newer than the stored one, and
 * cached data survives a missing portal or a broken answer. An offline start shows empty lists and
 * reloads once the connectivity broadcast comes, and no connectivity receiver outlives a closed
 * activity. Each test edits the served files and their modification times, restarts the app
 * through AppTestCase to drop its static state, and waits on the main looper through AppHost.
 */
package com.mibetia.betegseglexikon.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.AppHost;
import com.mibetia.betegseglexikon.AppTestCase;
import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.models.SicknessViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.ui.ErrorFragment;
import com.mibetia.betegseglexikon.ui.LaunchActivity;
import com.mibetia.betegseglexikon.ui.SymptomsFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DataTest extends AppTestCase {

    private static final String SICKNESSES = ViewModelCache.SICKNESS_VIEW_MODEL;
    private static final String SYMPTOMS = ViewModelCache.SYMPTOMS_VIEW_MODEL;

    @Test
    public void downloadsOnlyWhatIsNewerAndElseLoadsTheCache() throws Exception {
        // The Application's own start downloads both and stores their last-update times.
        loadSicknessesAndSymptoms();
        File sicknesses = new File(sData, "sicknesses.json");
        // Stored times are in seconds, so the file's millisecond time is divided by 1000;
        // 5_000_999 ms is stored as 5_000.
        assertEquals(sicknesses.lastModified() / 1000, ApplicationPreferences.getSicknessTimestamp());
        assertEquals(new File(sData, "symptoms.json").lastModified() / 1000, ApplicationPreferences.getSymptomsTimestamp());

        // A changed file with the same last-update time: the next start keeps the cached data.
        long modified = sicknesses.lastModified();
        replace(sicknesses, "\"title\": \"Asztma\"", "\"title\": \"Asztma bronchiale\"");
        // Setting the old time back after the write is what makes the portal report no change.
        sicknesses.setLastModified(modified);
        restartApp();
        awaitCount(SICKNESSES, 8);
        // The old title proves that the cached copy was loaded, not the edited file.
        assertEquals("Asztma", SicknessViewModel.getItem("1").title);

        // A newer last-update time: downloaded again.
        sicknesses.setLastModified(modified + 60_000);
        // One minute later makes the stored time 60 seconds older than the portal's, so this
        // restart downloads.
        restartApp();
        // The count is 8 either way, so only the new title shows that the download has finished.
        AppHost.await(() -> SicknessViewModel.getItem("1") != null && "Asztma bronchiale".equals(SicknessViewModel.getItem("1").title));
        assertEquals((modified + 60_000) / 1000, ApplicationPreferences.getSicknessTimestamp());

        // The portal gone: the cache shows, and no error.
        AppHost.stopPortal();
        restartApp();
        LaunchActivity activity = launch().get();
        awaitCount(SICKNESSES, 8);
        // Gives a failed request time to show an ErrorFragment before the check.
        AppHost.settle(Duration.ofSeconds(2));
        assertEquals("Asztma bronchiale", SicknessViewModel.getItem("1").title);
        assertFalse(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ErrorFragment);
    }

    @Test
    public void anAnswerThatIsNotDataShowsTheServerErrorUntilBack() throws Exception {
        LaunchActivity activity = launch().get();
        awaitCount(SICKNESSES, 8);

        Files.write(new File(sData, "sicknesses.json").toPath(), "{ broken".getBytes(StandardCharsets.UTF_8));
        // Makes the model load again, so it now meets the unparsable text.
        Application.invalidateSicknessesViewModel();
        AppHost.await(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ErrorFragment);

        View error = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals("E02", ((TextView) error.findViewById(R.id.error_number)).getText().toString());
        assertEquals("Szerverhiba", ((TextView) error.findViewById(R.id.error_title)).getText().toString());
        assertEquals(Application.getStaticString(R.string.server_error_text), ((TextView) error.findViewById(R.id.error_text)).getText().toString());
        assertEquals(R.drawable.ic_error_server,
                shadowOf(((ImageView) error.findViewById(R.id.error_image)).getDrawable()).getCreatedFromResId());
        // The cached data stays underneath.
        assertEquals(8, ViewModelCache.getViewModel(SICKNESSES).getCount());

        // Back removes only the error screen; the activity itself must not finish.
        activity.onBackPressed();
        AppHost.settle(Duration.ofSeconds(1));
        assertFalse(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ErrorFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startedOfflineShowsEmptyListsAndLoadsOnceConnected() throws Exception {
        // A first start with no connection: nothing cached, the portal unreachable.
        awaitCount(SICKNESSES, 8);
        // Deleting every app file and clearing the default preferences removes the cache and the
        // stored times, so the restart acts as a first start.
        for (String name : RuntimeEnvironment.getApplication().fileList()) {
            RuntimeEnvironment.getApplication().deleteFile(name);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        AppHost.stopPortal();
        setOnline(false);
        restartApp();
        LaunchActivity activity = launch().get();
        AppHost.settle(Duration.ofSeconds(2));

        View groups = activity.getSupportFragmentManager().findFragmentByTag(
                com.mibetia.betegseglexikon.ui.GroupsFragment.class.getName()).getView();
        // A visible empty view with the progress bar gone means loading has ended without data,
        // not that it is still waiting.
        assertEquals(View.VISIBLE, groups.findViewById(R.id.empty_list).getVisibility());
        assertEquals(View.GONE, groups.findViewById(R.id.progressbar).getVisibility());
        android.widget.TabHost tabHost = (android.widget.TabHost) activity.findViewById(android.R.id.tabhost);
        // Index 1 is the symptoms tab; it is opened before its fragment is looked up.
        tabHost.setCurrentTab(1);
        AppHost.settle(Duration.ofSeconds(1));
        Fragment symptoms = activity.getSupportFragmentManager().findFragmentByTag(SymptomsFragment.class.getName());
        assertEquals(View.VISIBLE, symptoms.getView().findViewById(R.id.empty_list).getVisibility());

        // Connected again: the receivers reload the data.
        reconnect();
        awaitCount(SICKNESSES, 8);
        awaitCount(SYMPTOMS, 10);
        AppHost.settle(Duration.ofSeconds(1));
        assertEquals(View.GONE, symptoms.getView().findViewById(R.id.empty_list).getVisibility());
        RecyclerView symptomList = (RecyclerView) symptoms.getView().findViewById(R.id.listview);
        // More than 10 rows because the list adds letter header rows among the symptoms.
        assertTrue(symptomList.getAdapter().getItemCount() > 10);
    }

    @Test
    public void aFailedSymptomsDownloadLeavesTheNewerTimeUnstoredSoTheNextStartDownloads() throws Exception {
        loadSicknessesAndSymptoms();
        long newer = renameLazWithANewerTime();

        // The newer time comes, then the connection drops before the symptoms: the cache stays,
        // and the newer time is not stored.
        restartApp();
        AppHost.settle(Duration.ofSeconds(2));
        Application.invalidateSymptomsViewModel();
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        // Spins without running the main looper until work is queued on it, failing after ten
        // seconds, so the portal is stopped only once the reload has got that far.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue(System.nanoTime() < end);
            Thread.sleep(20);
        }
        AppHost.stopPortal();
        AppHost.settle(Duration.ofSeconds(2));
        // The old name is still the only title containing "Láz", so the cache was kept.
        assertEquals("[Láz]", symptomTitles("Láz"));
        assertTrue(ApplicationPreferences.getSymptomsTimestamp() < newer / 1000);

        // The portal back with the same time: the next start's symptoms tab downloads and shows them.
        AppHost.startPortal();
        restartApp();
        LaunchActivity activity = launch().get();
        ((android.widget.TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHost.settle(Duration.ofSeconds(1));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview);
        // 19 rows: one row at position 0, then 8 letter headers and 10 symptoms. Position 9 is
        // "Magas láz" after B, Bőrpír, F, Fáradékonyság, Fejfájás, K, Köhögés and M.
        awaitItems(list, 19);
        assertEquals("Magas láz", rowText(list, 9));
        assertEquals(newer / 1000, ApplicationPreferences.getSymptomsTimestamp());
    }

    @Test
    public void symptomsReloadedWhileTheirTabIsHiddenShowUnderTheirOwnHeaders() throws Exception {
        loadSicknessesAndSymptoms();

        // Started offline with the cache; the symptoms tab seen, then the list tab open.
        AppHost.stopPortal();
        setOnline(false);
        restartApp();
        LaunchActivity activity = launch().get();
        android.widget.TabHost tabHost = (android.widget.TabHost) activity.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(1);
        AppHost.settle(Duration.ofSeconds(1));
        // 20 with the old data: "Láz" adds an L header that the rename later removes.
        awaitItems((RecyclerView) activity.findViewById(R.id.listview), 20);
        // Back on tab 0, so the reload arrives while the symptoms tab is hidden.
        tabHost.setCurrentTab(0);
        AppHost.settle(Duration.ofSeconds(1));

        // The connection back, with "Láz" renamed on the portal.
        renameLazWithANewerTime();
        reconnect();
        // Lowercase "láz" matches "Magas láz" but not "Láz", so this holds only once the old name
        // is gone.
        AppHost.await(() -> symptomTitles("láz").equals("[Magas láz]"));
        AppHost.settle(Duration.ofSeconds(1));

        tabHost.setCurrentTab(1);
        AppHost.settle(Duration.ofSeconds(1));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview);
        String[] rows = {"B", "Bőrpír", "F", "Fáradékonyság", "Fejfájás", "K", "Köhögés", "M", "Magas láz",
                "Mellkasi fájdalom", "N", "Nehézlégzés", "O", "Ödéma", "S", "Szédülés", "V", "Viszketés"};
        // The extra row is the one at position 0, which the loop does not check.
        assertEquals(rows.length + 1, list.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], rowText(list, i + 1));
        }
    }

    @Test
    public void aLaunchClosedOfflineLeavesNothingWaitingForTheConnection() throws Exception {
        setOnline(false);
        ActivityController<LaunchActivity> launch = launch();
        ((android.widget.TabHost) launch.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHost.settle(Duration.ofSeconds(1));
        // Destroying the activity must leave no registered receiver for the connectivity action.
        launch.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));

        // The broadcast now finds nothing registered; settling runs whatever it queues before the
        // test ends.
        reconnect();
        AppHost.settle(Duration.ofSeconds(1));
    }

    private static void loadSicknessesAndSymptoms() throws InterruptedException {
        awaitCount(SICKNESSES, 8);
        // The symptoms model is made to load again and awaited at its 10 items.
        Application.invalidateSymptomsViewModel();
        awaitCount(SYMPTOMS, 10);
    }

    /** Renames "Láz" on the portal and makes its symptoms newer; gives their new time. */
    private static long renameLazWithANewerTime() throws Exception {
        File symptoms = new File(sData, "symptoms.json");
        long newer = symptoms.lastModified() + 60_000;
        // The quotes make only the exact title "Láz" match.
        replace(symptoms, "\"Láz\"", "\"Magas láz\"");
        symptoms.setLastModified(newer);
        return newer;
    }

    /** The connection comes back: the portal is reachable and the system says so. */
    private static void reconnect() throws Exception {
        AppHost.startPortal();
        // The stub ConnectivityManager now reports a network, but the app reacts only to the
        // broadcast, which carries that active network info.
        setOnline(true);
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        connected.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo());
        RuntimeEnvironment.getApplication().sendBroadcast(connected);
    }

    /** The titles of the loaded symptoms that contain the text. */
    private static String symptomTitles(String part) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < model(SYMPTOMS).getCount(); i++) {
            // The item's string form is taken as its title.
            String title = String.valueOf(model(SYMPTOMS).getItem(i));
            if (title.contains(part)) {
                titles.add(title);
            }
        }
        return titles.toString();
    }
}
