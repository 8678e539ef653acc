/*
 * Builds the intent the system would send, lets the package manager pick the activity, starts it
 * through Robolectric's full lifecycle and prints the resulting screen state. It is a diagnostic
 * run that prints and asserts nothing.
 */
package com.zalnonix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: RegalaApplication from the manifest, then MainActivity from the
 * launcher intent, or from a deep link given as -Dlink=..., and prints what the screen holds.
 * Run it with: mvn -q test -Dtest=AppStart [-Dlink=https://app-host.example/app/x]
 */
@RunWith(AndroidRunner.class)
public class AppStart {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty link property means a normal launch; otherwise a VIEW intent limited to this
        // package stands in for opening the link.
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        // A link that no intent filter of the manifest takes can still be sent to MainActivity by name.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // resolveActivity returns null when no filter matches, so the run still starts
        // MainActivity and notes that in the output.
        String name = target != null ? target.activityInfo.name : MainActivity.class.getName();
        // setClassName makes the intent explicit, and setup runs create, start, resume and visible
        // before the screen is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                intent.setClassName(app, name)).setup().get();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("activity: " + name + (target != null ? "" : " (by name: no intent filter takes the link)"));
        // The shadow records the last URL passed to loadUrl, since no page is fetched in the test.
        System.out.println("url loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("user agent: " + activity.webView.getSettings().getUserAgentString());
        System.out.println("splash: " + shown(activity.splashView));
        System.out.println("error screen: " + shown(activity.findViewById(R.id.error_screen)));
        System.out.println("progress bar: " + shown(activity.progressBar));
    }

    private static String shown(View view) {
        // Both INVISIBLE and GONE print as hidden.
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
