/*
 * Lists the promotion apps held by PromotionSDK in a vertical RecyclerView separated by thin
 * dividers. A tap opens that app's store page, records the package as opened, and rebinds that one
 * row.
 */
package net.fenvaro.android.xmlparser;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.fenvaro.android.xmlparser.gift.GiftAdapter;
import net.fenvaro.android.xmlparser.gift.GiftItemDecoration;
import net.fenvaro.promotionsdk.R;

/**
 * The recommend screen: the loaded promotion list. A tap opens the app's store page, after which
 * the app is no longer new.
 */
public class GiftActivity extends AppCompatActivity {

    /**
     * Kept as a field so the click listener can look up the tapped item through it.
     */
    private GiftAdapter mGiftAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        RecyclerView recyclerView = findViewById(R.id.promotion_gift_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A 1 dp divider between rows.
        recyclerView.addItemDecoration(new GiftItemDecoration(
                Math.max(1, (int) getResources().getDisplayMetrics().density), 0xFFE0E0E0));
        mGiftAdapter = new GiftAdapter();
        mGiftAdapter.setOnGiftItemClickListener(new GiftAdapter.OnGiftItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String packageName = mGiftAdapter.getItem(position).getPackagename();
                PromotionSDK.openStore(GiftActivity.this, packageName);
                // Runs after the store intent is started, and from then on PromotionSDK.isNew
                // returns false for this package.
                PromotionSDK.setOpened(GiftActivity.this, packageName);
                // Rebinds only the tapped row, now that its opened flag has been written.
                mGiftAdapter.notifyItemChanged(position);
            }
        });
        recyclerView.setAdapter(mGiftAdapter);
        // Shows whatever list PromotionSDK last received through InitAppInfoList; an empty list
        // leaves the screen with no rows.
        mGiftAdapter.submitList(PromotionSDK.sAppInfoList);
    }
}
