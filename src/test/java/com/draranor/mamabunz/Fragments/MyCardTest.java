/*
 * Robolectric tests of the card tab (MyCard) in BottomNavigationActivity for a signed-in member.
 * openCard waits until the dashboard has stored the QR image and card number, then switches to the
 * card tab, which reads them. The tests compare the QR size, card number grouping and PIN reveal
 * with the member data fetched through TestSupport.call, and check that the earned and redeemed
 * cards open the transaction list. apply drives the promo code entry dialog and returns the title
 * and message of the alert the answer produces.
 */
package com.draranor.mamabunz.Fragments;

import static com.draranor.mamabunz.TestSupport.waitUntil;
import static com.draranor.mamabunz.TestSupport.signIn;
import static com.draranor.mamabunz.BottomNavigationActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.BottomNavigationActivityTest;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;
import com.draranor.mamabunz.app.AppController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MyCardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The home tabs of the signed-in member, on the card tab once the dashboard stored the QR image. */
    private MyCard openCard(String mobile) {
        BottomNavigationActivity home = BottomNavigationActivityTest.start(new Intent(app, BottomNavigationActivity.class));
        SharedPreferences sp = app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE);
        // Selecting the tab only after both keys exist makes sure the card has the stored data to
        // show.
        assertTrue(waitUntil(() -> sp.contains("QRCode_" + mobile) && sp.contains("cardno")));
        BottomNavigationActivityTest.select(home, R.id.nav_myCard);
        // The card fragment is found under the tag "3".
        return (MyCard) home.getSupportFragmentManager().findFragmentByTag("3");
    }

    @Test
    public void showsQrCardNumberPinAndOpensTransactionLists() throws Exception {
        signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        MyCard card = openCard(TestSupport.DEMO_MOBILE);
        // Member data fetched directly, with the same body the dashboard sends.
        JSONObject info = new JSONObject(TestSupport.call("post?opname=dashboard", new JSONObject()
                .put("mobnum", TestSupport.DEMO_MOBILE).put("appversion", 2116).toString()))
                .getJSONObject("Value").getJSONObject("CustomerInfo");
        String number = info.getString("CardNumber"), pin = info.getString("CardPIN");

        // The QR bitmap on the card is expected to be 500 pixels wide.
        assertEquals(500, ((BitmapDrawable) card.myqr.getDrawable()).getBitmap().getWidth());
        // The regex inserts a space after each four digits that are followed by another digit, so
        // "1234567812345678" becomes "1234 5678 1234 5678" with no trailing space.
        assertEquals(number.replaceAll("(\\d{4})(?=\\d)", "$1 "), card.CardNo.getText().toString());

        // The eye reveals the PIN spaced out and hides it again.
        assertEquals("* * * *", card.pinTV.getText().toString());
        card.viewPinImg.performClick();
        // A space goes between digits, so "1234" shows as "1 2 3 4".
        assertEquals(pin.replaceAll("(\\d)(?=\\d)", "$1 "), card.pinTV.getText().toString());
        card.viewPinImg.performClick();
        assertEquals("* * * *", card.pinTV.getText().toString());
        // No usable stored PIN: an error, the mask stays.
        card.prefs.edit().putString("VerifyPin", "-").commit();
        card.viewPinImg.performClick();
        assertEquals(app.getString(R.string.errorLabel), ShadowToast.getTextOfLatestToast());
        assertEquals("* * * *", card.pinTV.getText().toString());

        // The earned and redeemed cards open the transaction list of that type, under its title.
        String[][] cards = {{"earn", String.valueOf(R.id.earnTransCard), String.valueOf(R.string.EarnedLabel)},
                {"redeem", String.valueOf(R.id.redTransCard), String.valueOf(R.string.RedeemedPts)}};
        for (String[] c : cards) {
            card.getView().findViewById(Integer.parseInt(c[1])).performClick();
            Intent list = started(card.getActivity(), com.draranor.mamabunz.Activities.MyActivity.class);
            assertEquals(c[0], list.getStringExtra("transactiontype"));
            com.draranor.mamabunz.Activities.MyActivity screen =
                    Robolectric.buildActivity(com.draranor.mamabunz.Activities.MyActivity.class, list).setup().get();
            // The list fragment under tag "1" receives the type through its arguments.
            assertEquals(c[0], screen.getSupportFragmentManager().findFragmentByTag("1").getArguments().getString("transactiontype"));
            // The screen's title comes from that type's string.
            assertEquals(screen.getString(Integer.parseInt(c[2])), screen.getTitle().toString());
        }
    }

    /** Enters the code in the promo code dialog and returns the answer's dialog (title, message). */
    private static String[] apply(MyCard card, String code) {
        // The current latest alert is remembered so a new answer can be told apart from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        card.applyPromoCodeBtn.performClick();
        // The promo entry dialog opened by the button is the latest dialog.
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.promoEt)).setText(code);
        entry.findViewById(R.id.applyBtn).performClick();
        // Pressing apply closes the entry dialog in every case, empty code included.
        assertFalse(entry.isShowing());
        // For an empty code, the looper is drained so any posted work runs, then no new alert may
        // exist, meaning nothing was sent.
        if (code.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertSame("nothing sent", before, ShadowAlertDialog.getLatestAlertDialog());
            return null;
        }
        // Waits for a new alert that is not the ProgressDialog, an AlertDialog subclass shown
        // while the request runs.
        assertTrue(waitUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != before && !(latest instanceof ProgressDialog);
        }));
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        return new String[]{shadowOf(answer).getTitle().toString(), shadowOf(answer).getMessage().toString()};
    }

    @Test
    public void promoCodeCreditsOnceAndReportsFailures() throws Exception {
        // A new member starts at 0 points, so the credit shows as exactly "50".
        String mobile = TestSupport.newVerifiedMember();
        signIn(mobile, "Pass1234");
        MyCard card = openCard(mobile);

        String[] answer = apply(card, "WELCOME50");
        assertEquals(app.getString(R.string.PromoCode), answer[0]);
        assertEquals("50 points were added to your balance with the code WELCOME50.", answer[1]);
        // The balance is checked at the backend, not on screen.
        JSONObject info = new JSONObject(TestSupport.call("post?opname=dashboard", new JSONObject()
                .put("mobnum", mobile).put("appversion", 2116).toString())).getJSONObject("Value").getJSONObject("CustomerInfo");
        assertEquals("50", info.getString("CurrentBalancePoints"));

        // Using the same code again is refused with the error title.
        answer = apply(card, "WELCOME50");
        assertEquals(app.getString(R.string.PromoCodeError), answer[0]);
        assertEquals("You have already used the promo code WELCOME50.", answer[1]);

        answer = apply(card, "NOSUCHCODE");
        assertEquals(app.getString(R.string.PromoCodeError), answer[0]);
        assertEquals("The promo code NOSUCHCODE is not valid.", answer[1]);

        // An empty code sends nothing and shows a toast instead.
        apply(card, "");
        assertEquals(app.getString(R.string.invalidpromocode), ShadowToast.getTextOfLatestToast());

        // An answer that comes after the card left its activity is dropped.
        AtomicBoolean answered = new AtomicBoolean();
        // Set true by the first finished request whose address contains "promocode"; compareAndSet
        // from false keeps it true once set.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.compareAndSet(false, r.getUrl().contains("promocode")));
        card.applyPromoCodeBtn.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.promoEt)).setText("NOSUCHCODE");
        ShadowDialog.getLatestDialog().findViewById(R.id.applyBtn).performClick();
        // Removed synchronously while the request is still in flight.
        card.getParentFragmentManager().beginTransaction().remove(card).commitNow();
        // Waits until the promo request finishes after the card was removed, so its answer is
        // handled while the card is detached.
        assertTrue(waitUntil(answered::get));
    }
}
