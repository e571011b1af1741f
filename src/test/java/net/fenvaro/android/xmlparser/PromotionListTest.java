/*
 * Robolectric tests for the promotion SDK: parsing the app list served by a local stub server,
 * downloading and caching icons, and the GiftActivity list with its new marks. Each test resets
 * statics and starts PromotionServer; tearDown starts it again, so a test that stopped it leaves
 * it running for the next. load counts a failed load by any log under the PromotionSDK tag. The
 * h800dp qualifier gives the list room for all six rows to be laid out at once.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;

import cn.fenvaro.tools.soundmeter.TestSupport;
import net.fenvaro.android.xmlparser.gift.GiftAdapter;
import net.fenvaro.promotionsdk.R;
import stubs.PromotionServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PromotionListTest {

    /**
     * Built without setup; it serves only as a Context and for its cache directory.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    /**
     * Written by the init listener; stays null until a list arrives.
     */
    private ArrayList<GiftEntity> loaded;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        PromotionServer.start();
    }

    @After
    public void tearDown() throws Exception {
        PromotionServer.start();
    }

    // Loads the list at path; true once the listener got it, false once the load task gave up.
    private boolean load(String path) throws Exception {
        // Drops earlier logs so only this load's failure counts.
        ShadowLog.clear();
        PromotionSDK.init(activity, list -> loaded = list, path);
        PromotionSDK.startAppInfoLoadTask(activity);
        TestSupport.waitUntil(() -> loaded != null || !ShadowLog.getLogsForTag("PromotionSDK").isEmpty());
        return loaded != null;
    }

    @Test
    public void listIsParsedAndBadXmlGivesNone() throws Exception {
        assertTrue(load("V2/ToolAppList.xml"));
        assertEquals(6, loaded.size());
        GiftEntity first = loaded.get(0);
        assertEquals("Flashlight", first.getTitle());
        assertEquals("A bright torch with one tap", first.getApp_info());
        assertEquals("com.example.tools.flashlight", first.getPackagename());
        assertEquals("http://localhost:18089/icons/flashlight.png", first.getIcon_imagePath());
        assertEquals("Magnifier", loaded.get(5).getTitle());

        // Reset so the next load waits for its own result; a plain text file yields no list.
        loaded = null;
        assertFalse(load("protocol/privacy.txt"));
    }

    @Test
    public void iconIsDownloadedOnceThenReadFromCache() throws Exception {
        String url = "http://localhost:18089/icons/compass.png";
        // Path where the icon is cached under the activity's cache directory.
        String cached = activity.getCacheDir() + "/icons/compass";
        assertNotNull(loadIcon(url, cached));
        assertTrue(new File(cached).isFile());

        // With the server stopped, the cached file still yields a bitmap, while an uncached path
        // yields null.
        PromotionServer.stop();
        assertNotNull(loadIcon(url, cached));
        assertNull(loadIcon(url, activity.getCacheDir() + "/icons/other"));
    }

    private Bitmap loadIcon(String url, String path) throws Exception {
        // One-element arrays let the callback lambda write its results.
        final Bitmap[] result = new Bitmap[1];
        final boolean[] done = new boolean[1];
        AsyncImageLoader.loadImage(url, path, bitmap -> {
            result[0] = bitmap;
            done[0] = true;
        });
        TestSupport.waitUntil(() -> done[0]);
        assertTrue(done[0]);
        return result[0];
    }

    // The recommend screen over the served list
    private GiftActivity openGiftList() throws Exception {
        load("V2/ToolAppList.xml");
        // Hands the loaded list to the SDK before GiftActivity is created.
        PromotionSDK.InitAppInfoList(loaded);
        return Robolectric.buildActivity(GiftActivity.class).setup().get();
    }

    @Test
    public void giftActivityListsAppsAndTapOpensStorePage() throws Exception {
        GiftActivity gift = openGiftList();
        RecyclerView list = gift.findViewById(R.id.promotion_gift_list);
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < 6; i++) {
            // The first five rows show the new mark; the sixth does not.
            assertEquals(i < 5 ? View.VISIBLE : View.GONE, newMark(list, i));
        }

        // Tapping the second row opens the compass app's store page and marks it as no longer new.
        list.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tools.compass",
                shadowOf(gift).getNextStartedActivity().getDataString());
        assertFalse(PromotionSDK.isNew("com.example.tools.compass"));
        assertEquals(5, PromotionSDK.getNewCount());
        // Idling lets the row rebind so its mark reflects the tap.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, newMark(list, 1));
    }

    @Test
    public void giftRowsFollowAShorterListAndShowOnlyTheirOwnIcons() throws Exception {
        GiftActivity gift = openGiftList();
        RecyclerView list = gift.findViewById(R.id.promotion_gift_list);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Waits until icons have loaded into rows 0 and 4 before rebinding a holder.
        TestSupport.waitUntil(() -> icon(list, 0) != null && icon(list, 4) != null);

        // A recycled row drops the previous gift's icon; a late icon of that gift stays away
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // Deletes one cached icon and stops the server, so an icon that must be downloaded cannot
        // arrive.
        new File(PromotionSDK.DOWNLOAD_ICON_PATH + "com.example.tools.ruler").delete();
        PromotionServer.stop();
        adapter.bindViewHolder(holder, 1);
        assertNull(icon(holder));
        adapter.bindViewHolder(holder, 4);
        // The sleep gives a late background load time to finish or fail, and the idle then
        // delivers any callback it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(icon(holder));

        ((GiftAdapter) list.getAdapter()).submitList(new ArrayList<>(loaded.subList(0, 2)));
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out again at the current size makes the list drop the rows past the
        // two-item list.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(2, list.getChildCount());
    }

    private static Drawable icon(RecyclerView list, int position) {
        return icon(list.findViewHolderForAdapterPosition(position));
    }

    private static Drawable icon(RecyclerView.ViewHolder holder) {
        return ((ImageView) holder.itemView.findViewById(R.id.iv_icon)).getDrawable();
    }

    private static int newMark(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_new).getVisibility();
    }
}
