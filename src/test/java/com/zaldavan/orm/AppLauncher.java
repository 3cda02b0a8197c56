/*
 * Runs the app from StartActivity with runtime permissions granted and UploadService connected. It
 * follows started activities for at most 10 hops, polling each up to 100 times at 300 ms of app
 * time and logging each new fragment, until one shows the CI web view. It then finishes that
 * page's load and, when -Dplay names a file, sends each line's call through PagePlayer.call. After
 * each call it prints the answer and the scripts recorded since.
 */
package com.zaldavan.orm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIWebView;
import com.zaldavan.orm.lib.ci.cic.ui.StartActivity;
import com.zaldavan.orm.lib.cibase.upload.aidl.UploadService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app under Robolectric from its launcher to its first
 * page, printing what it shows, then plays the calls of the file named by -Dplay, one a line, as
 * cipName.method(["arg0","arg1",...]). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppLauncher {

    private static void say(String text) {
        // Every message goes to standard output with an [app] prefix.
        System.out.println("[app] " + text);
    }

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        TestSupport.connectService(UploadService.class);
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = null;
        // Fragments already logged, so each is named once across all activities.
        java.util.Set<Fragment> shown = new java.util.HashSet<Fragment>();
        for (int hop = 0; hop < 10 && activity != null; hop++) {
            say("activity " + activity.getClass().getName());
            // Polling stops once an activity has been started, the current one is finishing, or
            // the web view appears (the break below).
            for (int i = 0; i < 100 && next == null && !activity.isFinishing(); i++) {
                PagePlayer.runFor(300);
                if (activity instanceof FragmentActivity) {
                    for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                        if (shown.add(f)) say("  fragment " + f.getClass().getName());
                    }
                }
                // peek leaves the intent queued for getNextStartedActivity below.
                next = shadowOf(activity).peekNextStartedActivity();
                if (activity.findViewById(R.id.ciWebView) != null) break;
            }
            CIWebView view = (CIWebView) activity.findViewById(R.id.ciWebView);
            if (view != null) {
                say("  page " + shadowOf(view).getLastLoadedUrl());
                PagePlayer.finishLoading(view);
                play(view);
                // Only the first activity showing the web view is played, and the run ends there.
                return;
            }
            next = shadowOf(activity).getNextStartedActivity();
            // With no started intent, activity becomes null and the hop loop ends, for example
            // when a screen finished without starting another.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Reset so polling on the new activity is not cut short at once.
            next = null;
        }
    }

    private void play(CIWebView view) throws Exception {
        String file = System.getProperty("play");
        // Without -Dplay, the run ends once the page has loaded.
        if (file == null || file.isEmpty()) return;
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // For example, cipX.getInfo(["a",null]) gives cipName cipX, method getInfo and the
            // values a and null; empty parentheses become an empty array.
            int dot = line.indexOf('.');
            int paren = line.indexOf('(');
            JSONArray args = new JSONArray(line.substring(paren + 1, line.lastIndexOf(')')).trim().isEmpty()
                    ? "[]" : line.substring(paren + 1, line.lastIndexOf(')')));
            String[] values = new String[args.length()];
            // A JSON null becomes a Java null argument.
            for (int i = 0; i < values.length; i++) values[i] = args.isNull(i) ? null : args.getString(i);
            // Scripts recorded before this call are left out of its printout.
            int before = RecordingWebView.SCRIPTS.size();
            say("call " + line);
            String answer = PagePlayer.call(view, line.substring(0, dot), line.substring(dot + 1, paren), values);
            // One second of app time lets worker threads send their answers before the scripts are
            // printed.
            PagePlayer.runFor(1000);
            say("  answer " + answer);
            for (String script : RecordingWebView.SCRIPTS.subList(before, RecordingWebView.SCRIPTS.size())) {
                say("  js " + script);
            }
        }
    }
}
