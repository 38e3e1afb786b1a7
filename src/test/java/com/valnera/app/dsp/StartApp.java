package com.valnera.app.dsp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnera.util.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import settingsserver.SettingsServer;

/**
 * Not a test: starts the app the way it runs here, with Robolectric as the phone.
 * {@code mvn -B -q test -Dtest=StartApp [-Dtaps="Agree,..."]} launches the manifest's launcher
 * activity in the manifest's application with Bluetooth LE present and on and the settings server
 * stand-in running on 127.0.0.1, then taps each view whose text is given in turn, as a person
 * would. After the start and after each tap it writes a screenshot to target/start/ and prints the
 * texts on the screen. A tap finds a view by its text or its content description; "Back", when no
 * view answers to it, presses the phone's Back key on the top window. It plays only the phone: it starts the activities and binds the services
 * the app asks for; the app's own classes are created by the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shots;

    @Test
    public void start() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        int port = SettingsServer.start(0, Paths.get("stubs/settingsserver/records")).getAddress().getPort();
        NetUtil.serverDataUrl = SettingsServer.url(port) + "?dataKey=";
        bindServices();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen("start");
        for (String text : System.getProperty("taps", "").split(",")) {
            if (!text.trim().isEmpty()) {
                tap(text.trim());
                screen("tap " + text.trim());
            }
        }
    }

    /** The system's part of bindService: each service of the manifest answers with its binder. */
    @SuppressWarnings("unchecked")
    private void bindServices() throws Exception {
        for (android.content.pm.ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            Service service = Robolectric.buildService(cls).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
                    service.onBind(new Intent(app, cls)));
        }
    }

    /** The system's part of startActivity: an activity of this app opens on top. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        for (ActivityController<? extends Activity> c : stack) {
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && c.get().getClass().getName().equals(info.name)) {
                c.newIntent(intent);
                return;
            }
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
        if (!stack.isEmpty()) {
            top().pause();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        settle();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs the main looper, opens what the app started and drops what it finished. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            stack.removeIf(c -> c.get().isFinishing() && c.pause().stop().destroy() != null);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                for (ActivityController<? extends Activity> c : stack) {
                    next = next != null ? next : shadowOf(c.get()).getNextStartedActivity();
                }
            }
            if (next == null) {
                return;
            }
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                launch(next);
            } else {
                System.out.println("opened outside the app: " + next);
            }
        }
    }

    private void tap(String text) throws Exception {
        for (View root : windows()) {
            View view = find(root, text);
            if (view != null) {
                view.performClick();
                settle();
                return;
            }
        }
        if (text.equalsIgnoreCase("Back")) {
            // The phone's Back key, pressed and let go, on the top window.
            View top = windows().get(0);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle();
            return;
        }
        throw new AssertionError("nothing on screen reads \"" + text + "\"");
    }

    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())
                || text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
            // The tap lands on the view that reacts to it: this one or the nearest one around it.
            for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                if (target.hasOnClickListeners()) {
                    return target;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Top window first: the dialogs shown, then the activities from the top down. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            roots.add(stack.get(i).get().getWindow().getDecorView());
        }
        return roots;
    }

    private void screen(String name) throws Exception {
        List<View> roots = windows();
        View base = stack.get(0).get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        System.out.println("== " + name);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            canvas.save();
            canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
            printTexts(root);
        }
        File file = new File("target/start/" + (++shots) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
