/*
 * Holds the options AbstractSplashActivity reads to style its splash: the type, which images show,
 * which drawables and colours to use, and the first-time option it passes to the SDK. Instances
 * come from Builder, which starts from SDK defaults, or from a Parcel through CREATOR. Fields are
 * private with getters only, so values cannot change after construction. The Parcelable form
 * writes and reads each field in one fixed order.
 */
package net.fenvaro.android.xmlparser.splash;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import net.fenvaro.promotionsdk.R;

public class SplashParams implements Parcelable {

    /**
     * 0 selects the full-screen layout in AbstractSplashActivity; any other value selects the
     * dialog layout.
     */
    private int splashType;
    private boolean splashTopVisibility;
    private int splashTopResource;
    private boolean appNameVisibility;
    private int appNameResource;
    private int backgroundResource;
    private int buttonBackgroundResource;
    /**
     * Colour fields hold colour ints, not resource ids, unlike the drawable fields above; the
     * activity passes them straight to setTextColor or a ColorStateList.
     */
    private int buttonTextColor;
    private int buttonDisableTextColor;
    private int checkboxCheckedColor;
    private int checkBoxUnCheckedColor;
    private int privacyTextColor;
    private int agreeTextColor;
    /**
     * Passed to PromotionSDK.setSplashOnFirstTime when the splash ends.
     */
    private boolean isShowOnFirstTime;

    private SplashParams(Builder builder) {
        splashType = builder.splashType;
        splashTopVisibility = builder.splashTopVisibility;
        splashTopResource = builder.splashTopResource;
        appNameVisibility = builder.appNameVisibility;
        appNameResource = builder.appNameResource;
        backgroundResource = builder.backgroundResource;
        buttonBackgroundResource = builder.buttonBackgroundResource;
        buttonTextColor = builder.buttonTextColor;
        buttonDisableTextColor = builder.buttonDisableTextColor;
        checkboxCheckedColor = builder.checkboxCheckedColor;
        checkBoxUnCheckedColor = builder.checkBoxUnCheckedColor;
        privacyTextColor = builder.privacyTextColor;
        agreeTextColor = builder.agreeTextColor;
        isShowOnFirstTime = builder.isShowOnFirstTime;
    }

    /**
     * Reads must follow exactly the order writeToParcel writes, or every later field shifts.
     * Booleans travel as one byte, and any nonzero byte reads as true.
     */
    protected SplashParams(Parcel in) {
        splashType = in.readInt();
        splashTopVisibility = in.readByte() != 0;
        splashTopResource = in.readInt();
        appNameVisibility = in.readByte() != 0;
        appNameResource = in.readInt();
        backgroundResource = in.readInt();
        buttonBackgroundResource = in.readInt();
        buttonTextColor = in.readInt();
        buttonDisableTextColor = in.readInt();
        checkboxCheckedColor = in.readInt();
        checkBoxUnCheckedColor = in.readInt();
        privacyTextColor = in.readInt();
        agreeTextColor = in.readInt();
        isShowOnFirstTime = in.readByte() != 0;
    }

    /**
     * Lets the platform rebuild instances from a Parcel; newArray only allocates an array whose
     * slots are all null.
     */
    public static final Creator<SplashParams> CREATOR = new Creator<SplashParams>() {
        @Override
        public SplashParams createFromParcel(Parcel in) {
            return new SplashParams(in);
        }

        @Override
        public SplashParams[] newArray(int size) {
            return new SplashParams[size];
        }
    };

    public int getSplashType() {
        return splashType;
    }

    public boolean isSplashTopVisibility() {
        return splashTopVisibility;
    }

    public int getSplashTopResource() {
        return splashTopResource;
    }

    public boolean isAppNameVisibility() {
        return appNameVisibility;
    }

    public int getAppNameResource() {
        return appNameResource;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public int getButtonBackgroundResource() {
        return buttonBackgroundResource;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public int getButtonDisableTextColor() {
        return buttonDisableTextColor;
    }

    public int getCheckboxCheckedColor() {
        return checkboxCheckedColor;
    }

    public int getCheckBoxUnCheckedColor() {
        return checkBoxUnCheckedColor;
    }

    public int getPrivacyTextColor() {
        return privacyTextColor;
    }

    public int getAgreeTextColor() {
        return agreeTextColor;
    }

    public boolean isShowOnFirstTime() {
        return isShowOnFirstTime;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as a 1 or 0 byte, and flags are unused. The field order here must match
     * SplashParams(Parcel) exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(splashType);
        dest.writeByte((byte) (splashTopVisibility ? 1 : 0));
        dest.writeInt(splashTopResource);
        dest.writeByte((byte) (appNameVisibility ? 1 : 0));
        dest.writeInt(appNameResource);
        dest.writeInt(backgroundResource);
        dest.writeInt(buttonBackgroundResource);
        dest.writeInt(buttonTextColor);
        dest.writeInt(buttonDisableTextColor);
        dest.writeInt(checkboxCheckedColor);
        dest.writeInt(checkBoxUnCheckedColor);
        dest.writeInt(privacyTextColor);
        dest.writeInt(agreeTextColor);
        dest.writeByte((byte) (isShowOnFirstTime ? 1 : 0));
    }

    /**
     * Each setter stores its argument and returns the same builder for chaining. build copies the
     * current values, so one builder can produce several instances with changes between calls.
     */
    public static class Builder {
        /**
         * The defaults give a full-screen splash with the top image and app name shown, using the
         * SDK's own drawables.
         */
        private int splashType = 0;
        private boolean splashTopVisibility = true;
        private int splashTopResource = R.drawable.ic_splash_top;
        private boolean appNameVisibility = true;
        private int appNameResource = R.drawable.ic_app_name;
        private int backgroundResource = R.drawable.drawable_splash_bg;
        private int buttonBackgroundResource = R.drawable.drawable_splash_dialog_start_button;
        /**
         * If left at -1, the privacy colour and the two checkbox colours fall back to resource
         * colours in the activity, while the button and agree colours are applied as -1 directly.
         */
        @ColorInt
        private int buttonTextColor = -1;
        @ColorInt
        private int buttonDisableTextColor = -1;
        @ColorInt
        private int checkboxCheckedColor = -1;
        @ColorInt
        private int checkBoxUnCheckedColor = -1;
        @ColorInt
        private int privacyTextColor = -1;
        @ColorInt
        private int agreeTextColor = -1;
        /**
         * Off by default; the value is only stored and handed to the SDK.
         */
        private boolean isShowOnFirstTime = false;

        /**
         * No range check is made, so any int is kept and later read by the activity as 0 or not 0.
         */
        public Builder splashType(int splashType) {
            this.splashType = splashType;
            return this;
        }

        public Builder isSplashTopVisibility(boolean splashTopVisibility) {
            this.splashTopVisibility = splashTopVisibility;
            return this;
        }

        /**
         * Resource ids are stored unchecked; the activity passes them to setBackgroundResource or
         * setImageResource.
         */
        public Builder splashTopResource(int splashTopResource) {
            this.splashTopResource = splashTopResource;
            return this;
        }

        public Builder appNameVisibility(boolean appNameVisibility) {
            this.appNameVisibility = appNameVisibility;
            return this;
        }

        public Builder appNameResource(int appNameResource) {
            this.appNameResource = appNameResource;
            return this;
        }

        public Builder backgroundResource(int backgroundResource) {
            this.backgroundResource = backgroundResource;
            return this;
        }

        public Builder buttonBackgroundResource(int buttonBackgroundResource) {
            this.buttonBackgroundResource = buttonBackgroundResource;
            return this;
        }

        /**
         * Colour setters take colour ints; passing -1 restores the default behaviour described on
         * the builder fields.
         */
        public Builder buttonTextColor(@ColorInt int buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }

        public Builder buttonDisableTextColor(@ColorInt int buttonDisableTextColor) {
            this.buttonDisableTextColor = buttonDisableTextColor;
            return this;
        }

        public Builder checkboxCheckedColor(@ColorInt int checkboxCheckedColor) {
            this.checkboxCheckedColor = checkboxCheckedColor;
            return this;
        }

        public Builder checkBoxUnCheckedColor(@ColorInt int checkBoxUnCheckedColor) {
            this.checkBoxUnCheckedColor = checkBoxUnCheckedColor;
            return this;
        }

        public Builder privacyTextColor(@ColorInt int privacyTextColor) {
            this.privacyTextColor = privacyTextColor;
            return this;
        }

        public Builder agreeTextColor(@ColorInt int agreeTextColor) {
            this.agreeTextColor = agreeTextColor;
            return this;
        }

        public Builder isShowOnFirstTime(boolean isShowOnFirstTime) {
            this.isShowOnFirstTime = isShowOnFirstTime;
            return this;
        }

        /**
         * Builds from the current builder state; nothing is validated here.
         */
        public SplashParams build() {
            return new SplashParams(this);
        }

    }

}
