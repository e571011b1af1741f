package cn.fenvaro.tools.soundmeter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.fenvaro.tools.soundmeter.utils.ButtonUtils;
import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.android.xmlparser.ads.AdHelper;

/**
 * Shared by the tests: the app keeps state in statics, which outlive a Robolectric test, so each
 * test starts by resetting them; the microphone stand-in is fed a test WAV; readings and
 * background loads are waited for while the main looper runs.
 */
public final class TestSupport {

    public static void resetStatics() throws Exception {
        AdHelper.getInstance().destroy();
        PromotionSDK.InitAppInfoList(new ArrayList<GiftEntity>());
        PromotionSDK.isSplashShowed = false;
        setStatic(PromotionSDK.class, "sIsExitAdShowed", false);
        setStatic(ButtonUtils.class, "lastClickTime", -500L);
        System.clearProperty("ads.nofill");
        useWav("peak1000.wav");
    }

    /**
     * The microphone hears src/test/resources/mic/NAME: peak1000.wav reads 60 dB,
     * peak31623.wav 90 dB.
     */
    public static void useWav(String name) {
        System.setProperty("mic.wav", new File("src/test/resources/mic/" + name).getAbsolutePath());
    }

    /**
     * Lets the sampling thread deliver about n readings (one per 100 ms), each handled on the main
     * looper.
     */
    public static void readings(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Runs the main looper until the condition holds (a background load came back), 5 s at most.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
