/*
 * The start. Robolectric is this app's host here: this launches the manifest's launcher activity
 * with the promotion server stand-in running and the microphone stand-in fed from
 * stubs/mic/noise.wav, lets the splash hand over as the app itself does, grants RECORD_AUDIO,
 * lets a few readings arrive and writes a screenshot of each screen it reached to target/.
 * Run it with: mvn -B test -Dtest=StartApp
 */
package cn.fenvaro.tools.soundmeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.PromotionServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        PromotionServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screenshot(launcher);

        // The splash counts down, then starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = launch(shadowOf(launcher).getNextStartedActivity());

        // Readings come from the sampling thread every 100 ms and are handled on the main looper;
        // a frame is drawn each time, as a device's display would.
        for (int i = 0; i < 30; i++) {
            draw(main);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        screenshot(main);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Bitmap draw(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void screenshot(Activity activity) throws IOException {
        Bitmap bitmap = draw(activity);
        File file = new File("target", "screenshot-" + activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
