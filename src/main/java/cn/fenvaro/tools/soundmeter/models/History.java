/*
 * Holds one measurement: its title, start time, duration, status text, the minimum, average and
 * maximum readings and the audio file path. Each field has a plain getter and setter, and the
 * class has no logic of its own.
 */
package cn.fenvaro.tools.soundmeter.models;

/**
 * One saved measurement. Stored as Gson JSON inside a HistoryModel row; the id is the row's.
 */
public class History {
    /**
     * Gson uses the field names as JSON keys, so renaming a field leaves that value at its default
     * when rows saved earlier are read back.
     */
    private int id;
    private String title;
    private long startTime;
    private long duration;
    private String statu;
    private float minValue;
    private float avgValue;
    private float maxValue;
    // The saved .amr file, null when the audio was not kept
    private String path;

    public int getId() {
        return id;
    }

    /**
     * Changing this does not move the stored row, because the row's key lives in HistoryModel and
     * the table.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getStatu() {
        return statu;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(float avgValue) {
        this.avgValue = avgValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
