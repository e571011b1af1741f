package net.fenvaro.android.xmlparser;

/**
 * One app of the promotion list (an <app> element of the list's XML).
 */
public class GiftEntity {
    private String title;
    private String app_info;
    private String packagename;
    // Full URL of the icon, already resolved against the list's URL.
    private String icon_imagePath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApp_info() {
        return app_info;
    }

    public void setApp_info(String app_info) {
        this.app_info = app_info;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getIcon_imagePath() {
        return icon_imagePath;
    }

    public void setIcon_imagePath(String icon_imagePath) {
        this.icon_imagePath = icon_imagePath;
    }
}
