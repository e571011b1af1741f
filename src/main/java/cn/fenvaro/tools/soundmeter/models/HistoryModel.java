package cn.fenvaro.tools.soundmeter.models;

/**
 * One database row: its id and the History stored as JSON.
 */
public class HistoryModel {
    private int id;
    private String historyJson;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHistoryJson() {
        return historyJson;
    }

    public void setHistoryJson(String historyJson) {
        this.historyJson = historyJson;
    }
}
