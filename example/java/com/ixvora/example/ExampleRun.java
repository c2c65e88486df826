/*
 * The start: runs the actions of a JSON file against the IxvoRa plugin, hosted as a Cordova app
 * would host it, and prints what JS receives, then the texts on screen and a screenshot.
 *   mvn -q test -Dtest=ExampleRun -Dactions=example/actions.json [-Dintent=file.json] [-Dclicked=url]
 */
package com.ixvora.example;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * NATIVE graphics make drawing produce real pixels for the screenshot. A 360x640 dp screen at
 * xhdpi is 720x1280 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Each step is an object with one of three keys: pause (in ms), intent, or action with
        // optional args.
        JSONArray steps = new JSONArray(read(System.getProperty("actions", "example/actions.json")));
        String intentFile = System.getProperty("intent");
        Intent launch = intentFile == null ? new Intent(Intent.ACTION_MAIN) : intent(new JSONObject(read(intentFile)));
        String clicked = System.getProperty("clicked");
        if (clicked != null) {
            // The device's browser opened this referral link before the app's first start.
            com.ixvora.stubs.ReferralService.start();
            // Opening the link counts as the click; the response body is not read.
            new java.net.URL(clicked).openStream().close();
        }
        // The app's start: the SDK fetches its campaign settings from the service.
        CordovaHost host = CordovaHost.launch(launch);
        // Printing starts after launch, so only the traffic from the steps is shown.
        host.print = true;
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.has("pause")) {
                host.run(step.getLong("pause"));
            } else if (step.has("intent")) {
                host.deliver(intent(step.getJSONObject("intent")));
                // Each intent and each action gets 200 ms for its answers and screens.
                host.run(200);
            } else {
                host.exec(step.getString("action"), step.optJSONArray("args") == null ? new JSONArray() : step.getJSONArray("args"));
                host.run(200);
            }
        }
        // A final 500 ms lets late work settle before the screen is read.
        host.run(500);
        System.out.println("== on screen: " + host.front().getClass().getSimpleName());
        for (String text : host.texts()) System.out.println("  " + text);
        String png = System.getProperty("screenshot", "target/screenshot.png");
        host.screenshot(png);
        System.out.println("== screenshot: " + png);
    }

    static Intent intent(JSONObject json) throws Exception {
        // A missing action means ACTION_MAIN. All extras are put as strings.
        Intent intent = new Intent(json.optString("action", Intent.ACTION_MAIN));
        if (json.has("data")) intent.setData(Uri.parse(json.getString("data")));
        JSONObject extras = json.optJSONObject("extras");
        // With no extras object, the loop runs zero times.
        for (Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, extras.getString(key));
        }
        return intent;
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
