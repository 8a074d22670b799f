/*
 * Starts one activity on Robolectric and prints its screen. The activity is the launcher activity,
 * or com.web.WebActivity opened on the page given by the url system property. It runs setup, lets
 * pending main-thread work run, and then prints the content view tree and the last permission
 * request, if one was made. print walks the views depth first and indents each level by two more
 * spaces.
 */
package com.hldfj.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app on Robolectric, its host here (no test: it asserts nothing).
 * mvn -q test -Dtest=Start             the launcher activity, as a launcher starts it
 * mvn -q test -Dtest=Start -Durl=URL   the web activity on that page
 * and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("url");
        // Without -Durl, the intent is the package manager's launcher entry for the app. With it,
        // an ACTION_VIEW intent names WebActivity directly so the address arrives as Intent data.
        Intent intent = url == null
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.hldfj.mi")
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName("com.hldfj.mi", "com.web.WebActivity");
        // The class is loaded from the intent's component name so that one path serves both cases;
        // a class that is not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs messages posted during start-up, such as ad-load callbacks, so the printed tree
        // shows their effect.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + type.getName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        // Only the most recent request is reported; null means the activity asked for nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("Asks for " + String.join(", ", request.requestedPermissions));
        }
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        // Views without an id skip the resource lookup, which would fail for NO_ID.
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view.getVisibility() != View.VISIBLE) {
            // Anything not visible is either gone or invisible, so two labels cover it.
            line += view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof WebView) {
            line += " loaded " + ((WebView) view).getUrl();
        }
        System.out.println(line);
        // A WebView is summarised by its loaded URL and its children are not listed. For example,
        // a hidden FrameLayout two levels down prints as "    FrameLayout (gone)".
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
