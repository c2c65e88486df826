/*
 * The host's part, for the example run and the tests: Android (Robolectric here) with the example
 * app's manifest settings and the device's part (its ANDROID_ID, the share apps installed), the
 * stand-in referral service from stubs/, and an activity that hosts the IxvoRa plugin the way
 * Cordova does. Activities the SDK starts are opened as Android would open them.
 */
package com.ixvora.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvora.stubs.ReferralService;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main-thread work that the SDK posts runs only when run or await idle the looper, so a test sees
 * nothing until it calls one of them.
 */
public class CordovaHost {
    /**
     * BID and BID_E go into the app's metadata as ixvora_bid and ixvora_bid_e. BID also names the
     * user file, ir_user_1001.txt.
     */
    public static final int BID = 1001;
    public static final String BID_E = "BRANDKEY1001";
    public static final String ANDROID_ID = "a1b2c3d4e5f60718";
    /**
     * Each of these is installed as a package so that package lookups find it. The messaging one
     * is also made the default SMS app.
     */
    public static final String[] SHARE_APPS = {"com.android.providers.contacts", "com.whatsapp", "com.google.android.gm",
            "com.facebook.orca", "com.facebook.katana", "com.twitter.android", "com.linkedin.android",
            "com.google.android.apps.messaging", "com.google.android.apps.plus", "com.pinterest", "org.telegram.messenger"};

    /** The Cordova app's activity. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate, because AppCompat activities need an
            // AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    public final ReferralService service;
    public final HostActivity activity;
    public final CordovaWebViewImpl webView;
    /** Each callback result as JS receives it, in order: "action status message". */
    public final List<String> results = Collections.synchronizedList(new ArrayList<>());
    /**
     * Activities the SDK started, in the order they were opened. Finished ones stay in this list,
     * and front skips them.
     */
    public final List<Activity> opened = new ArrayList<>();
    /**
     * Controllers of opened activities that are still running. run stops and destroys the finished
     * ones and removes them from here.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Started intents that have no component, or whose class is not on the classpath, such as
     * choosers. They are recorded, not opened.
     */
    public final List<Intent> otherIntents = new ArrayList<>();
    /**
     * Maps each callback id to its action name, so every result can be labelled with the action
     * that asked for it.
     */
    private final Map<String, String> callbacks = new HashMap<>();
    private int nextId;
    public boolean print;

    /** The example app's manifest settings and the device's part. */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putInt("ixvora_bid", BID);
        meta.putString("ixvora_bid_e", BID_E);
        // This replaces the application's whole metaData bundle.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        for (String name : SHARE_APPS) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        }
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.google.android.apps.messaging");
        // From here on, queries to the contacts authority reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
    }

    /** The device's phone book: two contacts with their numbers and emails. */
    public static class PhoneBook extends android.content.ContentProvider {
        static final String[][] CONTACTS = {{"1", "Grace Hopper", "+1 555 0100", "grace@example.com"}, {"2", "Alan Turing", "+44 20 7946 0000", null}};

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds two values, the id and then the value, so the projection must have
            // exactly two columns. MatrixCursor rejects a row of any other length. Selection,
            // arguments and sort order are ignored.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            // The end of the path picks the table: contacts, phones or emails. Any other path gets
            // an empty cursor.
            String path = uri.getPath();
            for (String[] c : CONTACTS) {
                if (path.endsWith("/contacts")) cursor.addRow(new Object[]{c[0], c[1]});
                else if (path.endsWith("/phones")) cursor.addRow(new Object[]{c[0], c[2]});
                else if (path.endsWith("/emails") && c[3] != null) cursor.addRow(new Object[]{c[0], c[3]});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The provider is read-only: inserts, updates and deletes change nothing.
         */
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Order matters. The service and the device settings must be in place before the activity
     * exists, and before init creates the plugin; the PluginEntry's onload flag makes init create
     * it at once.
     */
    public CordovaHost(Intent launch) throws Exception {
        service = ReferralService.start();
        device();
        activity = Robolectric.buildActivity(HostActivity.class, launch).setup().get();
        CordovaPreferences preferences = new CordovaPreferences();
        // Results are recorded here instead of being sent to a page.
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, preferences)) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                // For example, a success for userDetails is recorded as "userDetails OK
                // <message>". A result for an id that exec never issued is labelled null.
                String line = callbacks.get(callbackId) + " " + PluginResult.StatusMessages[result.getStatus()] + " " + result.getMessage();
                results.add(line);
                if (print) System.out.println("<- " + line);
            }
        };
        webView.init(new CordovaInterfaceImpl(activity), Collections.singletonList(new PluginEntry("IxvoRa", "com.plugin.ixvora.IxvoRa", true)), preferences);
    }

    /** Starts the app and lets it run until the SDK has its campaign settings. */
    public static CordovaHost launch(Intent intent) throws Exception {
        CordovaHost host = new CordovaHost(intent);
        // Waits up to 10 s, checking 100 times. The host is returned even if the flag never turns
        // true.
        host.await(() -> prefs().getBoolean("WidgetFileWritten", false), 10000);
        return host;
    }

    /** The SDK's stored preferences. */
    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("IxvoRa", 0);
    }

    /** Waits for the next answer to this action: its status and message as JS receives them, or null. */
    public String answer(String action, long millis) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        String[] found = new String[1];
        await(() -> {
            // Iterating a synchronized list needs its lock, since results can be added while this
            // loop runs.
            synchronized (results) {
                for (String line : results) {
                    // The trailing space stops one action from matching another action whose name
                    // begins with it.
                    if (line.startsWith(action + " ")) {
                        // The line is removed so the next call finds the next answer. The loop
                        // returns at once, so the removal does not disturb the iteration.
                        results.remove(line);
                        found[0] = line.substring(action.length() + 1);
                        return true;
                    }
                }
                return false;
            }
        }, millis);
        return found[0];
    }

    /** The JSON object of the next OK answer to this action, parsed from the string JS receives; null otherwise. */
    public org.json.JSONObject answerJson(String action, long millis) throws Exception {
        String answer = answer(action, millis);
        // The message is a JSON string literal, quotes and escapes included. Wrapping it in
        // brackets lets JSONArray unquote it before it is parsed as an object. Any answer other
        // than OK gives null.
        return answer == null || !answer.startsWith("OK ") ? null
                : new org.json.JSONObject(new JSONArray("[" + answer.substring(3) + "]").getString(0));
    }

    /** Sends userDetails for this email and returns the user id the service gave it. */
    public int register(String email) throws Exception {
        exec("userDetails", new JSONArray("[{name:'Tester', email:'" + email + "', campaignID:2001}]"));
        org.json.JSONObject answer = answerJson("userDetails", 20000);
        if (answer == null || !"success".equals(answer.optString("Authentication"))) {
            throw new IllegalStateException("userDetails for " + email + ": " + answer);
        }
        // The user id is read from the file the SDK writes (ir_user_1001.txt for BID 1001), not
        // from the answer.
        return new com.ixvora.ixvora.util.FileJsonReader(activity).readJsonFile("ir_user_" + BID + ".txt").getInt("userID");
    }

    /** Sends an action as cordova.exec does. */
    public void exec(String action, JSONArray args) {
        // Ids run IxvoRa1, IxvoRa2, and so on; each one maps back to its action.
        String id = "IxvoRa" + (++nextId);
        callbacks.put(id, action);
        if (print) System.out.println("-> " + action + " " + args);
        webView.getPluginManager().exec("IxvoRa", action, id, args.toString());
    }

    /** Delivers an Intent to the running host activity. */
    public void deliver(Intent intent) {
        // The intent is set first, so code that reads the activity's intent during onNewIntent
        // sees the new one.
        activity.setIntent(intent);
        webView.onNewIntent(intent);
    }

    /** Lets the app run for a while: main-thread work, and the activities it starts. */
    public void run(long millis) throws InterruptedException {
        // Counted in real sleeps: under Robolectric the app's clock is not the wall clock.
        long rounds = Math.max(1, millis / 50);
        // A do-while, so there is at least one round even for millis under 50. For example,
        // run(200) is 4 rounds of 50 ms.
        do {
            // The main thread's clock goes with real time, so delayed work and frames run.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next;
            // Drains every activity started during this round. Intents that cannot be opened are
            // put aside.
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Class<? extends Activity> type = activityClass(next);
                if (type == null) {
                    otherIntents.add(next);
                    if (print) System.out.println("started: " + next + " " + next.getExtras());
                } else {
                    // setup takes the new activity through create, start and resume.
                    controllers.add(Robolectric.buildActivity(type, next).setup());
                    opened.add(controllers.get(controllers.size() - 1).get());
                }
            }
            // Activities that finished are stopped and destroyed, as Android does.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
                // The loop runs over a copy, so removing a controller here does not throw
                // ConcurrentModificationException.
                if (controller.get().isFinishing()) {
                    controllers.remove(controller);
                    controller.pause().stop().destroy();
                }
            }
            // A real pause, so threads the SDK started get time to work.
            Thread.sleep(50);
        } while (--rounds > 0);
        // Runs whatever became due during the last sleep.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs until the condition holds, or the time is up. */
    public boolean await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        // One check every 100 ms, and each run(100) is two 50 ms rounds. With millis under 100
        // there is no waiting, only the final check.
        for (long rounds = millis / 100; rounds > 0; rounds--) {
            if (condition.getAsBoolean()) return true;
            run(100);
        }
        return condition.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents can be opened. Implicit intents and classes that cannot be
            // found give null.
            return intent.getComponent() == null ? null : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The activity in front: the last one opened that is still running. */
    public Activity front() {
        // Finished activities stay in opened, so the newest one that is not finishing wins. If
        // there is none, the host activity is in front.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).isFinishing()) return opened.get(i);
        }
        return activity;
    }

    public List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        // The shown dialogs include dismissed ones, so only those still showing are kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) showing.add(d);
        return showing;
    }

    /** The texts the activity in front shows, its dialogs' and the last toast. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        // The front activity comes first, then the dialogs, then the toast.
        collect(front().getWindow().getDecorView(), texts);
        for (Dialog d : dialogs()) collect(d.getWindow().getDecorView(), texts);
        Toast toast = ShadowToast.getLatestToast();
        // This is the latest toast shown, whether or not it is still on screen.
        if (toast != null) texts.add("toast: " + ShadowToast.getTextOfLatestToast());
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Empty text falls back to the hint, shown in brackets, e.g. "[Email]".
            if (text != null && text.length() > 0) texts.add(text.toString());
            else if (hint != null && hint.length() > 0) texts.add("[" + hint + "]");
        } else if (view instanceof WebView) {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = Shadows.shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            // Tags become spaces and whitespace collapses, so "<p>Hi</p><b>there</b>" gives "Hi
            // there".
            if (data != null && data.data != null) texts.add(data.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The view of this activity that shows this text. */
    public static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Searches depth first for the exact whole text, without checking visibility. Returns null
        // when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Draws the activity in front, with its dialogs over it, into a PNG file. */
    public void screenshot(String file) throws Exception {
        View root = front().getWindow().getDecorView();
        // The size is at least 1x1, because createBitmap rejects a zero size, which a view has
        // before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : dialogs()) {
            View view = d.getWindow().getDecorView();
            // The window manager's part: dim what is behind, and a white panel under the dialog.
            canvas.drawColor(0x99000000);
            canvas.save();
            // The dialog is centred: a 600x400 dialog on a 720x1280 screen lands at (60, 440).
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
            canvas.drawColor(0xFFFFFFFF);
            view.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
