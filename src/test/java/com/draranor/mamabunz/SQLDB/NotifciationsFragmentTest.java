/*
 * Robolectric tests of the notifications tab inside BottomNavigationActivity, run against rows
 * written straight into the local database through DBHelper. Before each test a member signs in.
 * The test stores rows with push, and openTab then builds the activity and picks out the visible
 * fragment. The helpers read row titles from the RecyclerView's children, call the swipe callback
 * directly, tap the toolbar menu and press dialog buttons. Each helper idles the main looper
 * afterwards so that posted UI work has landed before the asserts. The tests cover list order, tap
 * behaviour, read flags, swipe-to-delete confirmation, bulk menu actions, and registration of the
 * reload broadcast receiver.
 */
package com.draranor.mamabunz.SQLDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The notifications tab of the home screen, over the local Notifications table. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class NotifciationsFragmentTest {
    private BottomNavigationActivity activity;
    private ActivityController<BottomNavigationActivity> controller;
    /**
     * openTab sets this to the visible fragment copy. Helpers that read fragment.getView() assume
     * openTab has already run.
     */
    private NotifciationsFragment fragment;
    private DBHelper db;

    @Before
    public void signedIn() {
        // Signing in through the app's own SignIn screen before every test lets the home screen
        // open as a signed-in member. The DBHelper on the application context is used both to seed
        // rows and to check the viewed flags and row counts.
        TestSupport.signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    /** Stores a row the way a push message does; targetActivity null means a plain message. */
    private void push(String title, String targetActivity) {
        // The fourth argument is the current time minus 90000 ms, written as a string of
        // milliseconds. The body is the title plus " body", so the tests can expect, for example,
        // Promo with the body Promo body.
        db.insertNotification(title, title + " body", "01-01-2025 10:00", String.valueOf(System.currentTimeMillis() - 90_000),
                "", null, targetActivity, null, "");
    }

    /** Opens the tab on its second visit, where a new copy replaces the first one. */
    private void openTab() {
        controller = Robolectric.buildActivity(BottomNavigationActivity.class);
        activity = controller.setup().get();
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        // The tab is selected, then left for the overview tab, then selected again, so the
        // fragment found below is the one shown after a return visit.
        tabs.setSelectedItemId(R.id.nav_Notfications);
        tabs.setSelectedItemId(R.id.nav_OverView);
        tabs.setSelectedItemId(R.id.nav_Notfications);
        idle();
        // Only a NotifciationsFragment that is visible is kept. If several match, the last one in
        // the manager's list wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotifciationsFragment && f.isVisible()) fragment = (NotifciationsFragment) f;
        }
    }

    private static void idle() {
        // This advances the looper clock by 100 ms rather than only running tasks that are already
        // due, so work posted with a short delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RecyclerView list() {
        return fragment.getView().findViewById(R.id.recylcerView);
    }

    private List<String> titles() {
        // Idling first binds the adapter's latest data. Only child views that have been laid out
        // are read, and the tall w360dp-h900dp screen set on the class leaves room for every row
        // these tests push.
        idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            titles.add(((TextView) list().getChildAt(i).findViewById(R.id.notificationTitle)).getText().toString());
        }
        return titles;
    }

    private void swipeFirstRow() throws Exception {
        // This expects the ItemTouchHelper to be the list's first item decoration. Its private
        // mCallback is read by reflection so that onSwiped can be called directly, without a real
        // drag gesture.
        ItemTouchHelper helper = (ItemTouchHelper) list().getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        callback.onSwiped(list().getChildViewHolder(list().getChildAt(0)), ItemTouchHelper.LEFT);
        idle();
    }

    /** Taps an item of the menu on the visible tab's own toolbar. */
    private void tapMenu(int id) {
        Toolbar own = fragment.getView().findViewById(R.id.toolbar);
        // performIdentifierAction returns false when this toolbar's menu has no item with that id,
        // so the assert catches a menu id that is missing here.
        assertTrue(own.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    @Test
    public void newestFirstTapOpensAndMarksReadBroadcastReloads() {
        push("Plain", null);
        push("Promo", "Promotions");
        openTab();
        // Rows are listed newest first: Promo was pushed after Plain, so it is child 0.
        assertEquals(List.of("Promo", "Plain"), titles());

        // a row with a target opens the detail panel, and the row is read from then on
        list().getChildAt(0).findViewById(R.id.notification_card).performClick();
        View panel = fragment.getView().findViewById(R.id.notification_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Promo", ((TextView) panel.findViewById(R.id.notifications_heading)).getText().toString());
        assertEquals("Promo body", ((TextView) panel.findViewById(R.id.notifications_desc)).getText().toString());
        // Only one row is still unread, so tapping Promo marked it read as soon as its panel
        // opened.
        assertEquals(1, db.numberOfRows("viewed = 0"));
        panel.findViewById(R.id.notification_dismiss).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // a plain row shows a popup with its text
        list().getChildAt(1).findViewById(R.id.notification_card).performClick();
        idle();
        List<String> texts = new ArrayList<>();
        TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Plain") && texts.contains("Plain body"));
        // No unread rows remain, so showing a plain row's popup marks that row read as well.
        assertEquals(0, db.numberOfRows("viewed = 0"));

        // a push stored while the tab is open is listed on the broadcast
        push("Fresh", null);
        // The row stored while the tab is open is not listed until the notifications_broadcast
        // action reaches the fragment's receiver, which reloads the list with Fresh on top.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("notifications_broadcast"));
        assertEquals(List.of("Fresh", "Promo", "Plain"), titles());
    }

    @Test
    public void swipeDeletesAskingUntilToldNotTo() throws Exception {
        push("One", null);
        push("Two", null);
        push("Three", null);
        push("Four", null);
        openTab();

        // Swiping the top row asks first. The neutral button keeps the row, so all four rows stay
        // on screen and in the table.
        swipeFirstRow();
        Dialog ask = ShadowDialog.getLatestDialog();
        press(ask, DialogInterface.BUTTON_NEUTRAL);                  // "No": kept
        assertEquals(List.of("Four", "Three", "Two", "One"), titles());
        assertEquals(4, db.numberOfRows(null));

        swipeFirstRow();
        // The negative button deletes only this row: Four is gone, and the question will come
        // again on the next swipe.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);  // "Yes"
        assertEquals(List.of("Three", "Two", "One"), titles());

        swipeFirstRow();
        Dialog last = ShadowDialog.getLatestDialog();
        // The positive button deletes Three and also turns off the question for later swipes.
        press(last, DialogInterface.BUTTON_POSITIVE);                // "Yes, don't ask again"
        assertEquals(List.of("Two", "One"), titles());

        swipeFirstRow();                                             // no question any more
        // The latest dialog is the same object as before, which shows that no new question was
        // built, and Two is deleted at once.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(List.of("One"), titles());
        assertEquals(1, db.numberOfRows(null));

        // the menu's "ask before deleting" turns the question back on
        tapMenu(R.id.ask_before_deleteing);
        // The menu item opens its own confirmation, accepted here with the negative button. The
        // next swipe then builds and shows a new question, and the last row stays in the table
        // until the question is answered.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        swipeFirstRow();
        assertNotSame(last, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, db.numberOfRows(null));
    }

    @Test
    public void markAllReadAndClearAll() {
        push("One", null);
        push("Two", "Promotions");
        openTab();

        tapMenu(R.id.readAll);
        // Confirming mark-all-read leaves no unread rows, while both rows stay listed and still
        // newest first.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, db.numberOfRows("viewed = 0"));
        assertEquals(List.of("Two", "One"), titles());

        tapMenu(R.id.clearAll);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Confirming clear-all empties the table and the adapter, and it shows the empty-state
        // layout.
        assertEquals(0, db.numberOfRows(null));
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.noNotificationLayout).getVisibility());

        // nothing left: a toast instead of the question
        Dialog before = ShadowDialog.getLatestDialog();
        tapMenu(R.id.clearAll);
        // With nothing to clear, the menu item shows the nothingtoclear toast and opens no dialog.
        // The latest dialog is therefore still the earlier one, which is already dismissed.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.nothingtoclear), ShadowToast.getTextOfLatestToast());
        assertFalse(before.isShowing());
    }

    @Test
    public void receiverHeldOnceWhileResumedAndDroppedAfter() {
        openTab();
        Intent reload = new Intent("notifications_broadcast");
        // The count is read rather than fixed, so other receivers for the same action don't
        // matter. A pause followed by a resume must leave the count unchanged, which means the
        // fragment's receiver is not registered twice.
        int held = shadowOf(activity.getApplication()).getReceiversForIntent(reload).size();
        controller.pause().resume();
        assertEquals(held, shadowOf(activity.getApplication()).getReceiversForIntent(reload).size());
        controller.pause().stop().destroy();
        // After destroy, no receiver for the action is left registered on the application.
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(reload).size());
    }
}
