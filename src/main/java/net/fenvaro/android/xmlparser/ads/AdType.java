/*
 * Source-only IntDef that limits annotated int values to the eleven ad types listed. Lint checks
 * it at build time, and nothing of it remains at runtime.
 */
package net.fenvaro.android.xmlparser.ads;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 广告类型
 */
@IntDef({
        // Lint accepts an annotated value only if its constant is named in this list, so a new
        // type needs both a field and an entry here.
        AdType.BANNER_LOW, AdType.BANNER_COMMON, AdType.BANNER_HIGH,
        AdType.INTERSTITIAL_LOW, AdType.INTERSTITIAL_COMMON, AdType.INTERSTITIAL_HIGH,
        AdType.NATIVE_LOW, AdType.NATIVE_COMMON, AdType.NATIVE_HIGH,
        AdType.VIDEO_COMMON, AdType.VIDEO_HIGH
})
@Retention(RetentionPolicy.SOURCE)
public @interface AdType {
    /**
     * 低品质的横幅广告
     */
    int BANNER_LOW = 65536;

    /**
     * 普通品质的横幅广告
     */
    int BANNER_COMMON = 65537;

    /**
     * 高品质的横幅广告
     */
    int BANNER_HIGH = 65552;

    /**
     * 低品质的插屏广告
     */
    int INTERSTITIAL_LOW = 65553;

    /**
     * 普通品质的插屏广告
     */
    int INTERSTITIAL_COMMON = 65792;

    /**
     * 高品质的插屏广告
     */
    int INTERSTITIAL_HIGH = 65793;

    /**
     * 低品质的原生广告
     */
    int NATIVE_LOW = 65808;
    /**
     * 普通品质的原生广告
     */
    int NATIVE_COMMON = 65809;
    /**
     * 高品质的原生广告
     */
    int NATIVE_HIGH = 69632;

    // The video types have only common and high quality, with no low-quality constant.
    int VIDEO_COMMON = 69633;

    int VIDEO_HIGH = 69648;


}
