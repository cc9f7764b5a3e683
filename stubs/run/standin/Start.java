/*
 * Stand-in for the device and the game's script engine: starts AppActivity under Robolectric, with
 * the library's servers on 127.0.0.1 (LocalServer serving config.json, appinfo.json and the
 * template pages), then plays the game script's calls, one a line (game.txt, or -Dstart.script),
 * each on the GL thread as the script engine would, and prints what each returned and what the app
 * did: scripts given to the engine, analytics events, started intents, dialogs, requests served.
 * Run it with: mvn -q test -Dtest=Start [-Dstart.script=FILE]
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.gameanalytics.sdk.GameAnalytics;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Start {

    private final File dir = new File("stubs/run");
    private LocalServer server;
    private AppActivity activity;
    private Dialog dialog;
    private final List<List<String>> seen = new ArrayList<>();

    @Test
    public void run() throws Exception {
        server = new LocalServer();
        server.config = read(new File(dir, "config.json"));
        Context app = RuntimeEnvironment.getApplication();
        server.appKey = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("APP_KEY");
        server.appInfo = read(new File(dir, "appinfo.json"));
        server.putZip("cdn.example/tpl/offerwall_v1.zip", "offerwall_v1", new File("stubs/standin/template"));
        server.putFile("events.example/e", new byte[0]);
        System.setProperty("prirara.server", server.url());
        for (int i = 0; i < 4; i++) {
            seen.add(new ArrayList<String>());
        }

        System.out.println("== first start: the config is fetched");
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        settle(first.get());
        first.pause().stop().destroy();
        System.out.println("== next start: the game");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        settle(activity);

        String script = System.getProperty("start.script", new File(dir, "game.txt").getPath());
        for (String line : Files.readAllLines(new File(script).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            if ("!resume".equals(words[0])) {
                controller.pause().stop().restart().start().resume();
            } else if ("!dialog".equals(words[0]) && dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton("ok".equals(words[1]) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                call(words);
            }
            settle(activity);
        }
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Calls ClientAndroid's (or another bridge class's) static method on the GL thread. */
    private void call(String[] words) throws Exception {
        String name = words[0].contains(".") ? words[0] : "ClientAndroid." + words[0];
        Class<?> owner = Class.forName("org.cocos2dx.javascript." + name.substring(0, name.indexOf('.')));
        Method found = null;
        for (Method m : owner.getMethods()) {
            // Unlike the engine's reflection bridge, which is given a class, a method name and a
            // JNI signature, this picks a method by name alone, so with overloads the last one
            // getMethods lists wins; its parameters are then filled from the script words, with
            // the activity for any Context type, parsed values for int and boolean, and the raw
            // word otherwise.
            if (m.getName().equals(name.substring(name.indexOf('.') + 1))) {
                found = m;
            }
        }
        final Method method = found;
        final Object[] args = new Object[method.getParameterTypes().length];
        for (int i = 0, word = 1; i < args.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            args[i] = Context.class.isAssignableFrom(type) ? activity
                    : type == int.class ? Integer.valueOf(words[word++])
                    : type == boolean.class ? Boolean.valueOf(words[word++]) : words[word++];
        }
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = method.invoke(null, args);
                } catch (Exception e) {
                    result[0] = e.getCause() != null ? e.getCause() : e;
                }
                done.countDown();
            }
        });
        // The engine makes this call on the GL thread itself and gets the result at once; here the
        // test thread waits for it, but only for 10 seconds, after which result[0] may still be
        // null and null is printed.
        done.await(10, TimeUnit.SECONDS);
        if (method.getReturnType() != void.class || result[0] instanceof Throwable) {
            System.out.println("  returned " + result[0]);
        }
    }

    /** Lets the main looper, the HTTP workers and the background tasks run, then prints what happened. */
    private void settle(Activity host) throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        report("engine", Cocos2dxJavascriptJavaBridge.scripts, 0);
        report("analytics", GameAnalytics.events, 1);
        report("adjust", Adjust.trackedEvents, 2);
        report("served", server.requests, 3);
        for (Intent intent; (intent = shadowOf(host).getNextStartedActivity()) != null
                || (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + intent);
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(host.getPackageName())) {
                Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                WebView web = findWebView(page.getWindow().getDecorView());
                System.out.println("  opened " + page.getClass().getSimpleName() + (web == null ? "" : " showing " + shadowOf(web).getLastLoadedUrl()));
            }
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest != dialog && latest.isShowing()) {
            TextView message = latest.findViewById(android.R.id.message);
            System.out.println("  dialog " + latest.getClass().getSimpleName() + (message == null ? "" : ": " + message.getText()));
        }
        dialog = latest;
    }

    private void report(String what, List<String> all, int index) {
        List<String> before = seen.get(index);
        synchronized (all) {
            for (String item : all.subList(before.size(), all.size())) {
                System.out.println("  " + what + " " + item);
                before.add(item);
            }
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
