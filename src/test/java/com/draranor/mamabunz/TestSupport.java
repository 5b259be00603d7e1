package com.draranor.mamabunz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draranor.mamabunz.Activities.SignIn;
import com.draranor.mamabunz.Utils.Config;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared test plumbing: the backend stand-in, waiting on the main looper, screen shots. */
public final class TestSupport {
    private TestSupport() {}

    public static final String DEMO_MOBILE = "0500000001";
    public static final String DEMO_PASSWORD = "Demo@1234";
    private static final String SERVER = "http://127.0.0.1:8091/api/";
    private static final AtomicInteger members = new AtomicInteger();
    /** A second backend stand-in whose minimum app version is above this build's, once per JVM. */
    private static String newerBackend;

    public static void startBackend() {
        backend.BackendServer.ensureStarted();
    }

    /** Signs in through the app's own SignIn screen, as a member does; the home tabs are next. */
    public static void signIn(String mobile, String password) {
        startBackend();
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        ((TextView) signIn.findViewById(R.id.input_mobile)).setText(mobile);
        ((TextView) signIn.findViewById(R.id.input_password)).setText(password);
        signIn.findViewById(R.id.signin).performClick();
        if (!waitUntil(signIn::isFinishing)) throw new AssertionError("sign in did not finish");
    }

    /** Registers and verifies a new member at the backend (setup for jobs that change a member). */
    public static String newVerifiedMember() throws Exception {
        startBackend();
        String mobile = String.format("05%08d", (System.nanoTime() / 1000 + members.incrementAndGet()) % 100_000_000L);
        JSONObject body = new JSONObject().put("mobnum", mobile).put("email", "m" + mobile + "@example.com")
                .put("fname", "Test").put("lname", "Member").put("password", "Pass1234").put("appversion", 2116);
        call("post?opname=registration", body.toString());
        String pin = new JSONObject(call("get?opname=resendpinverification&mobnum=" + mobile, null)).getString("PIN");
        call("get?opname=activatepin&mobnum=" + mobile + "&pin=" + pin, null);
        return mobile;
    }

    /** The POST address of a second backend whose minimum app version is above this build's. */
    public static synchronized String newerBackendPostURL() throws Exception {
        if (newerBackend == null) {
            Path dir = Files.createTempDirectory("backend-newer");
            String data = Files.readString(Paths.get(backend.BackendServer.DEFAULT_DATA), StandardCharsets.UTF_8)
                    .replaceFirst("\"minAppVersion\"\\s*:\\s*\\d+", "\"minAppVersion\": " + (BuildConfig.VERSION_CODE + 1));
            Files.writeString(dir.resolve("data.json"), data, StandardCharsets.UTF_8);
            int port;
            try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
            final int chosen = port;
            Exception[] failure = new Exception[1];
            Thread starter = new Thread(() -> {
                try { new backend.BackendServer(dir.resolve("data.json")).start(chosen); } catch (Exception e) { failure[0] = e; }
            });
            starter.setDaemon(true); // the server's threads become daemons too
            starter.start();
            starter.join();
            if (failure[0] != null) throw failure[0];
            newerBackend = "http://127.0.0.1:" + chosen + "/api/post?";
        }
        return newerBackend;
    }

    /** A server that answers every request with the given text, for answers the stand-in never gives. */
    public static HttpServer answeringServer(String answer) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        return server;
    }

    /** The POST address of that server. */
    public static String postURL(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/post?";
    }

    /** One request to the backend stand-in, with the key headers; returns the answer's text. */
    public static String call(String path, String jsonBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestProperty("mms_secretkey", Config.secretKey);
        connection.setRequestProperty("mms_merchant", Config.merchantKey);
        if (jsonBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) { out.write(jsonBody.getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper (Volley answers on it) until the condition holds, 30 s at most. */
    public static boolean waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** The texts of the visible TextViews (buttons included) under the view, in layout order. */
    public static void visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), out);
        }
    }

    /** Lays the activity's window out as a 1080x1920 phone screen and writes it as a PNG. */
    public static File shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
