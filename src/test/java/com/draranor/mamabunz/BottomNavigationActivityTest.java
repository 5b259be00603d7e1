/*
 * Robolectric tests for the tab screen: which fragment each bottom-navigation item shows, the
 * back-press rules, the notification bell, the launch extras and recreation. The Before method
 * signs in with TestSupport's demo account before every test. The static helpers start, started,
 * select and dashboard are public so other tests can reuse them. start and select idle the main
 * looper afterwards, so fragment transactions queued by the activity have run before anything is
 * asserted. shown requires that at most one fragment of the main container is visible.
 */
package com.draranor.mamabunz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draranor.mamabunz.Activities.Survey;
import com.draranor.mamabunz.Fragments.DashboardNew;
import com.draranor.mamabunz.Fragments.MyActivity;
import com.draranor.mamabunz.Fragments.MyCard;
import com.draranor.mamabunz.Fragments.SpinWheel;
import com.draranor.mamabunz.SQLDB.DBHelper;
import com.draranor.mamabunz.SQLDB.NotifciationsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class BottomNavigationActivityTest {

    /**
     * Runs before every test, so each test starts signed in with the demo mobile number and
     * password.
     */
    @Before
    public void signIn() {
        TestSupport.signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
    }

    /**
     * setup drives the activity through create, start and resume; the idle that follows runs work
     * the activity posted during those steps.
     */
    public static BottomNavigationActivity start(Intent intent) {
        ActivityController<BottomNavigationActivity> controller = Robolectric.buildActivity(BottomNavigationActivity.class, intent);
        BottomNavigationActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The one fragment of the main container that is shown now. */
    private static Fragment shown(BottomNavigationActivity activity) {
        // Hidden fragments stay in the fragment manager, so filtering on main_container and
        // isHidden picks out the current tab. Finding a second visible fragment fails with "two
        // fragments shown", and null is returned when none is visible.
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_container && !f.isHidden()) {
                assertNull("two fragments shown", shown);
                shown = f;
            }
        }
        return shown;
    }

    public static DashboardNew dashboard(BottomNavigationActivity activity) {
        // Looks the overview up by the tag "1", so the cast result is null when no fragment
        // carries that tag.
        return (DashboardNew) activity.getSupportFragmentManager().findFragmentByTag("1");
    }

    /** The started activity of that class, among all the activity started (it also asks for location). */
    public static Intent started(android.app.Activity activity, Class<?> type) {
        // Drains the started-activity queue until it finds a matching class. Intents ahead of the
        // match are discarded, and intents behind it stay queued. Intents without a component are
        // skipped, and null is returned once the queue runs dry.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    public static void select(BottomNavigationActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        // Idles so the fragment switch triggered by the selection has been committed before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsShowTheirFragmentsAndBackReturnsToOverviewThenLeavesOnDoubleBack() throws Exception {
        BottomNavigationActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), BottomNavigationActivity.class));
        assertTrue(shown(activity) instanceof DashboardNew);

        select(activity, R.id.nav_myCard);
        assertTrue(shown(activity) instanceof MyCard);
        select(activity, R.id.nav_Notfications);
        assertTrue(shown(activity) instanceof NotifciationsFragment);
        select(activity, R.id.nav_wheelOfRewards);
        assertTrue(shown(activity) instanceof SpinWheel);
        select(activity, R.id.nav_myCard);
        assertTrue("the card tab is reused", shown(activity) instanceof MyCard);
        select(activity, R.id.nav_Notfications);
        assertTrue(shown(activity) instanceof NotifciationsFragment);

        // Back on another tab: the overview again, the app stays.
        activity.onBackPressed();
        // Idles so the switch back to the overview triggered by back has run before the shown
        // fragment and the selected item are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof DashboardNew);
        assertFalse(activity.isFinishing());
        assertEquals(R.id.nav_OverView, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());

        // Back on the overview: a toast; a second back more than a second later only toasts again.
        activity.onBackPressed();
        assertEquals(activity.getText(R.string.doubletap).toString(), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Sleeping past one second makes the next back count as a new first press. Without the
        // sleep, that press would be the second of a pair and would finish the activity here.
        Thread.sleep(1100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // ... and one within the second leaves.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadNotificationOrBroadcastLightsTheBell() {
        BottomNavigationActivity quiet = start(new Intent(RuntimeEnvironment.getApplication(), BottomNavigationActivity.class));
        DashboardNew dashboard = dashboard(quiet);
        // No unread notifications exist yet, so the dashboard's alert dot starts hidden.
        assertEquals(View.GONE, dashboard.alertDot.getVisibility());

        // A push arriving while the overview is shown.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("notifications_broadcast"));
        // The broadcast is dispatched on the main looper, so idling delivers it to the dashboard's
        // receiver before the dot is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dashboard.alertDot.getVisibility());
        // getCreatedFromResId shows that the icon's drawable was replaced by the lit bell
        // resource.
        assertEquals(R.drawable.ic_bell_notification, shadowOf(dashboard.notification_icon.getDrawable()).getCreatedFromResId());

        // A stored unread notification lights it when the tabs come up.
        new DBHelper(RuntimeEnvironment.getApplication()).insertNotification("Hello", "Body", "", "", "", "", "", "", "");
        // Starts a fresh activity so the stored unread row is read at startup; the dashboard of
        // the first activity is not reused here.
        BottomNavigationActivity second = start(new Intent(RuntimeEnvironment.getApplication(), BottomNavigationActivity.class));
        assertEquals(View.VISIBLE, dashboard(second).alertDot.getVisibility());
    }

    @Test
    public void extrasOpenSurveyTransactionsToastOrNotificationPanel() {
        // The extras are renamed on the way to Survey: transactionID becomes Transaction_ID and
        // questions becomes Questions, while topString keeps its name.
        Intent survey = new Intent(RuntimeEnvironment.getApplication(), BottomNavigationActivity.class)
                .putExtra("targetActivity", "Survey").putExtra("transactionID", "TX1001")
                .putExtra("questions", "[]").putExtra("topString", "How was it?");
        BottomNavigationActivity activity = start(survey);
        Intent next = started(activity, Survey.class);
        assertEquals("TX1001", next.getStringExtra("Transaction_ID"));
        assertEquals("[]", next.getStringExtra("Questions"));
        assertEquals("How was it?", next.getStringExtra("topString"));

        // A survey without its questions only toasts.
        activity = start(new Intent(RuntimeEnvironment.getApplication(), BottomNavigationActivity.class)
                .putExtra("targetActivity", "Surveys").putExtra("transactionID", "TX1001"));
        // This intent names the target "Surveys" and has no questions extra, so no Survey is
        // started and only the parametersMissing toast shows.
        assertNull(started(activity, Survey.class));
        assertEquals(activity.getText(R.string.parametersMissing).toString(), ShadowToast.getTextOfLatestToast());

        // A transactions target shows the list of all transactions.
        activity = start(new Intent(RuntimeEnvironment.getApplication(), BottomNavigationActivity.class)
                .putExtra("targetActivity", "Transactions"));
        assertTrue(shown(activity) instanceof MyActivity);
        // The transactions fragment receives its filter through its arguments bundle, here "all"
        // under transactiontype.
        assertEquals("all", shown(activity).getArguments().getString("transactiontype"));

        // Any other target shows the in-app panel; its button closes it.
        activity = start(new Intent(RuntimeEnvironment.getApplication(), BottomNavigationActivity.class)
                .putExtra("targetActivity", "Promotion").putExtra("title", "Weekend offer")
                .putExtra("body", "Double points").putExtra("promoURL", ""));
        View panel = activity.findViewById(R.id.notification_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Weekend offer", ((TextView) activity.findViewById(R.id.notifications_heading)).getText().toString());
        assertEquals("Double points", ((TextView) activity.findViewById(R.id.notifications_desc)).getText().toString());
        // With an empty promoURL the panel's image view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.notification_img).getVisibility());
        activity.findViewById(R.id.notification_dismiss).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void recreatedActivityShowsOneDashboard() {
        // Keeps the controller so that recreate can be called on it, which rebuilds the activity
        // as a configuration change would.
        ActivityController<BottomNavigationActivity> controller = Robolectric.buildActivity(BottomNavigationActivity.class).setup();
        select(controller.get(), R.id.nav_myCard);
        BottomNavigationActivity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(again) instanceof DashboardNew);
        // After recreate the manager holds exactly one fragment, so the dashboard was not added
        // twice and the card fragment selected earlier is not there. Selecting the card tab
        // afterwards still works.
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
        select(again, R.id.nav_myCard);
        assertTrue(shown(again) instanceof MyCard);
    }
}
