package net.fenvaro.android.xmlparser.ads;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 广告质量评级
 */
@IntDef({AdQuality.QUALITY_LOW, AdQuality.QUALITY_COMMON, AdQuality.QUALITY_HIGH})
@Retention(RetentionPolicy.SOURCE)
public @interface AdQuality {
    /**
     * 低品质
     */
    int QUALITY_LOW = 0;
    /**
     * 普通品质
     */
    int QUALITY_COMMON = 1;
    /**
     * 高品质
     */
    int QUALITY_HIGH = 2;
}
