/*
 * Robolectric tests of the NetworkQeueReciever job service, which sends a queued claim URL and
 * posts a notification with the outcome. runQueuedClaim schedules a job carrying url, title and
 * msg extras. It then builds the service, hands it JobParameters made by reflection, and waits on
 * the main looper until the job reports finished without asking for a reschedule. Afterwards the
 * tests read the newest notification and the prefs_239 shared preferences. They also ask the local
 * backend for the card's wheel state through TestSupport.call.
 */
package com.draranor.mamabunz.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PersistableBundle;
import android.service.notification.StatusBarNotification;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class NetworkQeueRecieverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Queues the claim as SpinWheel does offline, then runs the job as the host does once online. */
    private NetworkQeueReciever runQueuedClaim(String url, String title, String msg) throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("url", url);
        extras.putString("title", title);
        extras.putString("msg", msg);
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(app, NetworkQeueReciever.class);
        // Every call reuses job id 1. Cancelling the job at the end keeps a later call from
        // reading an older pending job.
        jobScheduler.schedule(new JobInfo.Builder(1, componentName).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setExtras(extras).build());

        JobInfo job = jobScheduler.getPendingJob(1);
        // The manifest must protect the service with BIND_JOB_SERVICE, which the job system
        // requires of any job service it binds.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, app.getPackageManager().getServiceInfo(job.getService(), 0).permission);
        NetworkQeueReciever service = Robolectric.buildService(NetworkQeueReciever.class).create().get();
        // true from onStartJob means the work goes on after the call returns, so the test then
        // polls until jobFinished is recorded.
        assertTrue("the job waits for the answer", service.onStartJob(jobParameters(job)));
        assertTrue(TestSupport.waitUntil(() -> shadowOf(service).getIsJobFinished()));
        // The job must finish without asking to be rescheduled, on the success path and on both
        // failure paths tested below.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        jobScheduler.cancel(1);
        return service;
    }

    /** JobParameters has no public constructor: the host's one, with the job's id and extras. */
    private static JobParameters jobParameters(JobInfo job) throws Exception {
        // The first declared constructor with at least four parameters is used. The first int
        // parameter gets the job id and any later ints get 0. Booleans get false, a
        // PersistableBundle gets the job's extras, and parameters of any other type stay null.
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length < 4) continue;
            Object[] args = new Object[types.length];
            boolean idSet = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) { args[i] = idSet ? 0 : job.getId(); idSet = true; }
                else if (types[i] == boolean.class) args[i] = false;
                else if (types[i] == PersistableBundle.class) args[i] = job.getExtras();
            }
            c.setAccessible(true);
            return (JobParameters) c.newInstance(args);
        }
        throw new AssertionError("no JobParameters constructor");
    }

    /** The newest posted notification (ids grow with each one). */
    private Notification lastNotification() {
        StatusBarNotification last = null;
        for (StatusBarNotification s : shadowOf(notificationManager).getActiveNotifications()) {
            // If two notifications share the highest id, the first one met is kept.
            if (last == null || s.getId() > last.getId()) last = s;
        }
        return last.getNotification();
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so a
        // missing title or text fails the equality check.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static JSONObject wheel(String card) throws Exception {
        return new JSONObject(TestSupport.call("get?opname=getgamifications&cardno=" + card, null));
    }

    @Test
    public void queuedWheelClaimIsSentWhenTheJobRunsAndNotified() throws Exception {
        // A freshly registered member gives this test its own card, so its claims don't depend on
        // the cards other tests use.
        String mobile = TestSupport.newVerifiedMember();
        JSONObject login = new JSONObject(TestSupport.call("post?opname=login", new JSONObject().put("mobnum", mobile)
                .put("password", "Pass1234").put("appversion", 2116).toString()));
        // The Profile field is itself a JSON string, so it is parsed a second time to reach
        // CardNo.
        String card = new JSONObject(login.getString("Profile")).getString("CardNo");
        JSONArray prizes = wheel(card).getJSONArray("Values");
        JSONObject prize = prizes.getJSONObject(0);
        // SpinWheel appends the card number to the prize's claim URL.
        String url = prize.getString("URL") + card;

        runQueuedClaim(url, prize.getString("Title"), prize.getString("Description"));

        JSONObject played = wheel(card);
        // After the job has run, the backend reports the card as played (Status "1"), with the
        // first prize's title as its value.
        assertEquals("1", played.getString("Status"));
        assertEquals(prize.getString("Title"), played.getString("Value"));
        Notification won = lastNotification();
        assertEquals(prize.getString("Title"), text(won, Notification.EXTRA_TITLE));
        assertEquals(prize.getString("Description"), text(won, Notification.EXTRA_TEXT));
        // The notification's content intent opens BottomNavigationActivity.
        assertEquals(BottomNavigationActivity.class.getName(),
                shadowOf(won.contentIntent).getSavedIntent().getComponent().getClassName());
        SharedPreferences sp = app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        // The won prize's title and description are also saved in prefs_239 under wonTitle and
        // wonDesc.
        assertEquals(prize.getString("Title"), sp.getString("wonTitle", null));
        assertEquals(prize.getString("Description"), sp.getString("wonDesc", null));

        // The same claim queued again: the backend's refusal is notified; the won prize stays.
        runQueuedClaim(prizes.getJSONObject(1).getString("URL") + card, prizes.getJSONObject(1).getString("Title"), "x");
        assertEquals("Already played", text(lastNotification(), Notification.EXTRA_TITLE));
        // The refusal's text names the prize already won, and the saved title stays the first
        // prize's.
        assertTrue(text(lastNotification(), Notification.EXTRA_TEXT).contains(prize.getString("Title")));
        assertEquals(prize.getString("Title"), sp.getString("wonTitle", null));
        // Exactly two notifications exist, one for each job run.
        assertEquals(2, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void unreadableAnswerAndNoServerAreNotifiedAsFailures() throws Exception {
        TestSupport.startBackend();
        // An answer that is not JSON (a page of the backend).
        runQueuedClaim(app.getString(R.string.server_url) + "pages/terms.html", "Prize", "Desc");
        // An answer that cannot be parsed is reported with failedLabel and unkownError.
        assertEquals(app.getString(R.string.failedLabel), text(lastNotification(), Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.unkownError), text(lastNotification(), Notification.EXTRA_TEXT));
        // No server answers.
        runQueuedClaim("http://127.0.0.1:9/api/get?opname=claimgamification&gamificationid=1&cardno=1", "Prize", "Desc");
        // A failed connection gives failedLabel with errorTryAgain instead, so the two kinds of
        // failure differ only in the text.
        assertEquals(app.getString(R.string.failedLabel), text(lastNotification(), Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.errorTryAgain), text(lastNotification(), Notification.EXTRA_TEXT));
        assertEquals(2, shadowOf(notificationManager).getAllNotifications().size());
        // Neither failure saves a prize, so prefs_239 stays empty.
        assertTrue(app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
