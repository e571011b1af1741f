/*
 * Robolectric test of MyDB history rows: rows come back in the order they were saved, and update
 * and delete by id each change exactly one row.
 */
package cn.fenvaro.tools.soundmeter.db;

import static org.junit.Assert.assertEquals;

import cn.fenvaro.tools.soundmeter.models.HistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDBTest {
    /**
     * The test expects this instance to start empty, since it asserts exactly a, b, c after three
     * saves.
     */
    private final MyDB db = MyDB.getInstance(RuntimeEnvironment.getApplication());

    private static HistoryModel model(String json) {
        HistoryModel m = new HistoryModel();
        m.setHistoryJson(json);
        return m;
    }

    private List<String> jsons() {
        List<String> list = new ArrayList<>();
        for (HistoryModel m : db.getHistoryModels()) {
            list.add(m.getHistoryJson());
        }
        return list;
    }

    @Test
    public void rowsKeepSavingOrderAndChangeOneByOne() {
        db.saveHistoryModel(model("a"));
        db.saveHistoryModel(model("b"));
        db.saveHistoryModel(model("c"));
        assertEquals(Arrays.asList("a", "b", "c"), jsons());
        // Ids come from rows read back from the database, since the saved models were built
        // without one.
        List<HistoryModel> rows = db.getHistoryModels();
        db.updateHistoryModel(rows.get(1).getId(), model("B"));
        // Deleting "a" and renaming "b" leaves "B" then "c" in their old order.
        db.deleteOneHistoryModel(rows.get(0).getId());
        assertEquals(Arrays.asList("B", "c"), jsons());
    }
}
