/*
 * Tests the survey screen reached from a notification tap. fromNotification starts the home tabs
 * with target, transaction and question extras, then picks the Survey intent out of everything
 * they started; each test builds Survey from that intent. The first test rates five questions,
 * tries to leave, submits, and finds the ratings in the backend's console output, copied through a
 * tee on System.out. The second test walks the refusals: missing extras, fewer questions, offline,
 * a short stored mobile and no transaction id.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /** Opens the home tabs as a notification tap does and returns what they started. */
    private static Intent fromNotification(String transactionId, String questions) {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), BottomNavigationActivity.class)
                .putExtra("targetActivity", "Survey").putExtra("transactionID", transactionId);
        // The questions extra is added only when given, so a caller can test the tap without it.
        if (questions != null) tap.putExtra("questions", questions);
        // Robolectric queues each started intent on the home activity's shadow; the loop drains
        // them in order.
        BottomNavigationActivity home = Robolectric.buildActivity(BottomNavigationActivity.class, tap).setup().get();
        // the dashboard asks for the location permission too: look through everything started
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped, since only an explicit Survey start counts.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(Survey.class.getName())) return next;
        }
        // Null means the home tabs refused to open the survey.
        return null;
    }

    /** A survey notification: five of six questions shown, back asks to submit, the ratings reach the backend. */
    @Test
    public void surveyFromNotificationSubmitsRatings() throws Exception {
        // Signing in stores the demo mobile that the submit sends.
        TestSupport.signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        // A per-run id makes the console marker below match only this submission.
        String tid = "T9B" + System.nanoTime();
        // Six underscore-separated names against five rows, so "Sixth" has nowhere to show.
        Intent open = fromNotification(tid, "Food_Service_Speed_Price_Place_Sixth");
        // The home tabs pass the id on under a different key than the one the tap used.
        assertEquals(tid, open.getStringExtra("Transaction_ID"));
        Survey survey = Robolectric.buildActivity(Survey.class, open).setup().get();
        int[] rows = {R.id.lq1, R.id.lq2, R.id.lq3, R.id.lq4, R.id.lq5};
        int[] texts = {R.id.q1, R.id.q2, R.id.q3, R.id.q4, R.id.q5};
        int[] bars = {R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3, R.id.ratingBar4, R.id.ratingBar5};
        String[] shown = {"Food", "Service", "Speed", "Price", "Place"};
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, survey.findViewById(rows[i]).getVisibility());
            assertEquals(shown[i], ((TextView) survey.findViewById(texts[i])).getText().toString());
            ((RatingBar) survey.findViewById(bars[i])).setRating(5 - i);
        }

        // Leaving before submitting only shows a toast, and the screen must stay open.
        survey.onBackPressed();
        assertEquals(survey.getString(R.string.submitFirst), ShadowToast.getTextOfLatestToast());
        assertFalse(survey.isFinishing());

        // Kept so the real stream can be restored afterwards.
        PrintStream console = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Every byte goes both to the real console and into seen. The lock guards seen, because
        // the backend may print while the test thread reads it.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (seen) { seen.write(b); }
            }
        }, true));
        // The JSON fragment "tid":"<id>" that only this submission's record contains.
        String marker = "\"tid\":\"" + tid + "\"";
        try {
            survey.findViewById(R.id.submit_btn).performClick();
            assertEquals(survey.getString(R.string.ThankyouForYourFeedback), ShadowToast.getTextOfLatestToast());
            // Finishing right after the thank-you toast shows the submit succeeded locally; the
            // backend check follows.
            assertTrue(survey.isFinishing());
            // The backend keeps surveys in memory and prints each one: its console is the record.
            assertTrue("backend recorded no survey", TestSupport.waitUntil(() -> {
                synchronized (seen) { return seen.toString(StandardCharsets.UTF_8).contains(marker); }
            }));
        } finally {
            // Restored in finally so later output is no longer captured, even after a failure.
            System.setOut(console);
        }
        String line = seen.toString(StandardCharsets.UTF_8);
        // Starts the text at the last '{' before the marker, which opens the record. The next line
        // cuts at the newline, so the record must be printed on one line.
        line = line.substring(line.lastIndexOf('{', line.indexOf(marker)));
        JSONObject recorded = new JSONObject(line.substring(0, line.indexOf('\n')));
        assertEquals(TestSupport.DEMO_MOBILE, recorded.getString("mobnum"));
        // Ratings are recorded as strings in row order.
        assertEquals("[\"5\",\"4\",\"3\",\"2\",\"1\"]", recorded.getJSONArray("ratings").toString());
    }

    /** Missing extras open nothing; fewer questions leave rows hidden; offline and a short mobile stop the submit. */
    @Test
    public void surveyRefusesWhatItCannotSend() {
        TestSupport.startBackend();
        Context app = RuntimeEnvironment.getApplication();
        // A tap with no questions extra starts no survey and explains why in a toast.
        assertNull(fromNotification("T1", null));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.parametersMissing)));

        // A ten-digit stored mobile, so the submit checks below get past the mobile check.
        app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).edit().putString("mobilenumber", "0500000009").commit();
        // Two names fill rows one and two only; the remaining rows stay hidden.
        Intent open = fromNotification("T2", "Food_Service");
        Survey survey = Robolectric.buildActivity(Survey.class, open).setup().get();
        assertEquals(View.VISIBLE, survey.findViewById(R.id.lq2).getVisibility());
        assertEquals(View.GONE, survey.findViewById(R.id.lq3).getVisibility());
        // The go-back view behaves like back: a toast, and no leaving before submitting.
        survey.findViewById(R.id.gobackTV).performClick();
        assertEquals(app.getString(R.string.submitFirst), ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the submit stops at the connectivity check, and the screen stays.
        shadowOf(cm).setActiveNetworkInfo(null);
        survey.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        assertFalse(survey.isFinishing());

        // A three-character mobile is refused with a toast, and this time the screen closes.
        app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).edit().putString("mobilenumber", "123").commit();
        // The same intent is reused, so only the stored mobile differs from the case above.
        Survey shortMobile = Robolectric.buildActivity(Survey.class, open).setup().get();
        shortMobile.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.mobilenumberismissing), ShadowToast.getTextOfLatestToast());
        assertTrue(shortMobile.isFinishing());

        // no question or no extra at all: no rows, and submit names the missing transaction
        Survey empty = Robolectric.buildActivity(Survey.class, open.putExtra("Questions", "")).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.lq1).getVisibility());
        // With no extras at all, the submit reports the missing transaction id.
        Survey bare = Robolectric.buildActivity(Survey.class, new Intent(app, Survey.class)).setup().get();
        bare.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.transactionIDmissing), ShadowToast.getTextOfLatestToast());
    }
}
