/*
 * The start command's runner (README, "Start"), the host's part only and no test: it stands for a
 * device. It starts the backend (BackendServer) and points the app at it (anews.backend.url), then
 * under Robolectric creates the Application named in the manifest and launches the manifest's
 * launcher activity, following each activity it starts; for each screen it prints the visible
 * texts and saves a PNG under target/start/.
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class StartApp {

    /** At most this many screens are followed. */
    private static final int MAX_SCREENS = 8;

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer();
        String url = server.start();
        System.setProperty(BackendServer.URL_PROPERTY, url);
        System.out.println("Backend: " + url);
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            Deque<Intent> intents = new ArrayDeque<>();
            intents.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            File dir = new File("target/start");
            dir.mkdirs();
            for (int screen = 1; screen <= MAX_SCREENS && !intents.isEmpty(); screen++) {
                Intent intent = intents.poll();
                if (intent.getComponent() == null) {
                    System.out.println("Not followed (no activity of this app): " + intent);
                    screen--;
                    continue;
                }
                String name = intent.getComponent().getClassName();
                Class<? extends Activity> type;
                try {
                    type = Class.forName(name).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError("Activity " + name + " is not in the build yet");
                }
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle();
                System.out.println("== " + screen + ". " + name + (activity.isFinishing() ? " (finished)" : ""));
                View decor = activity.getWindow().getDecorView();
                printTexts(decor);
                File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
                savePng(decor, png);
                System.out.println("   screenshot: " + png.getPath());
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    intents.add(next);
                }
            }
        }

        /** Lets the main looper run its posted work and the io threads answer, for some seconds. */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(50);
            }
        }

        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                if (text.getText().length() > 0) {
                    System.out.println("   " + text.getText());
                } else if (text.getHint() != null && text.getHint().length() > 0) {
                    System.out.println("   [" + text.getHint() + "]");
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }

        private static void savePng(View decor, File file) throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
