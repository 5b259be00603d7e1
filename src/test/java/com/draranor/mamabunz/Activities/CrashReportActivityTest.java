/*
 * Checks the app's crash path end to end: the default uncaught-exception handler installed by the
 * application controller, the report activity it starts, and the mail that report sends. The
 * handler calls System.exit, so a temporary security manager turns the exit into a
 * SecurityException. The test can then inspect the kill flag, the started intent and the report
 * screen.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.draranor.mamabunz.R;
import com.draranor.mamabunz.app.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashReportActivityTest {

    /** An uncaught exception opens the crash report with the trace and the member; report mails both. */
    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionOpensReportThatMailsTrace() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("prefs_239", Context.MODE_PRIVATE).edit()
                .putString("FullName", "Crash Tester").putString("mobilenumber", "0500000042").commit();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The check only requires the class name to start with the controller's name, which also
        // accepts a nested or anonymous class inside it.
        assertTrue(String.valueOf(handler), handler.getClass().getName().startsWith(AppController.class.getName()));

        // the handler ends the process with System.exit(10): refuse the exit so the test goes on
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // The empty permission checks allow every other operation, so only exit is refused;
            // without them the installed manager would reject ordinary test actions.
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // If the handler returned normally, fail marks the test. The exception message carries
            // the exit status, so "exit 10" proves the code passed to System.exit.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in T9b"));
            fail("the handler did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 10", e.getMessage());
        } finally {
            // Restoring in finally keeps later tests from running under the exit blocker, even
            // when an assertion here fails.
            System.setSecurityManager(previous);
        }
        // The handler also kills its own process; Robolectric records the kill instead of
        // performing it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), started.getComponent().getClassName());
        String trace = started.getStringExtra("stackTrace");
        String member = started.getStringExtra("userdetial");
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom in T9b"));
        // The member block's spacing is checked literally: three spaces after "Name", and a colon
        // plus two spaces before the number.
        assertTrue(member, member.contains("Name   : Crash Tester") && member.contains("Mobile :  0500000042"));

        CrashReportActivity report = Robolectric.buildActivity(CrashReportActivity.class, started).setup().get();
        assertEquals(trace, ((TextView) report.findViewById(R.id.report)).getText().toString());
        report.findViewById(R.id.btnReport).performClick();
        // The report button wraps a SENDTO mailto intent in a chooser. Its text is the member
        // block first, then a marker line, a blank line and the unchanged trace.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("crash-reports@company.example", mail.getData().getSchemeSpecificPart());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(member) && text.contains("Start Of Crash Report <-:::::::::::::::: \n\n" + trace));
        report.findViewById(R.id.btnclose).performClick();
        // Close only finishes the report activity.
        assertTrue(report.isFinishing());
    }
}
