/*
 * Feeds a RecyclerView with gift rows held in a list the caller supplies. submitList swaps in the
 * list and redraws everything, and onCreateViewHolder inflates a row. onBindViewHolder fills each
 * row with a title, a scrolling description, a "new" badge and an icon fetched through
 * AsyncImageLoader. Each holder sends clicks on the row and on its install button to one optional
 * listener, passing the clicked view and the row's layout position, so the listener tells the two
 * apart by the view.
 */
package net.fenvaro.android.xmlparser.gift;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.AsyncImageLoader;
import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.PromotionSDK;
import net.fenvaro.promotionsdk.R;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftItemViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before the first submitList call.
     */
    private List<GiftEntity> mGiftEntities = new ArrayList<>();
    /**
     * Stays null until setOnGiftItemClickListener is called, and clicks are ignored while it is
     * null.
     */
    private OnGiftItemClickListener mOnGiftItemClickListener;

    @NonNull
    @Override
    public GiftItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_list, parent, false);
        return new GiftItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final GiftItemViewHolder holder, int position) {
        // A null entry in the list skips every step below, so a recycled row keeps whatever it
        // showed for its previous item.
        GiftEntity giftEntity = getItem(position);

        if (giftEntity != null) {
            holder.titleTextView.setText(giftEntity.getTitle());
            holder.descriptionTextView.setText(giftEntity.getApp_info());
            // Selecting the TextView is what lets a marquee ellipsize scroll, if the layout sets
            // one.
            holder.descriptionTextView.setSelected(true);
            // Only positions 0 to 4 can show the badge, and from position 5 on it is always
            // hidden. Both branches set the visibility, so a recycled row never keeps a stale
            // badge.
            if(position >= 5){
                holder.newIconImageView.setVisibility(View.GONE);
            }else {
                holder.newIconImageView.setVisibility(PromotionSDK.isNew(giftEntity.getPackagename()) ?  View.VISIBLE : View.GONE);
            }
            // The callback captures this holder, which may be recycled before the image arrives:
            // the previous item's icon is cleared first, and the image is set only while the
            // holder still shows this item. A null bitmap leaves the icon empty.
            final String packageName = giftEntity.getPackagename();
            holder.iconImageView.setImageDrawable(null);
            holder.iconImageView.setTag(packageName);
            // The cache path is the icon download folder plus the package name, so each package
            // has its own cached file.
            AsyncImageLoader.loadImage(giftEntity.getIcon_imagePath(), PromotionSDK.DOWNLOAD_ICON_PATH + packageName, new AsyncImageLoader.Callback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    if (bitmap != null && packageName.equals(holder.iconImageView.getTag())) {
                        holder.iconImageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mGiftEntities.size();
    }

    public GiftEntity getItem(int position) {
        return mGiftEntities.get(position);
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show up on the next
     * bind. The whole list is reported as changed, so a longer or shorter list is shown whole.
     */
    public void submitList(List<GiftEntity> giftEntities) {
        mGiftEntities = giftEntities;
        notifyDataSetChanged();
    }

    class GiftItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout itemRelativeLayout;
        AppCompatImageView iconImageView;
        AppCompatImageView newIconImageView;
        AppCompatButton installButton;
        TextView titleTextView;
        TextView descriptionTextView;

        GiftItemViewHolder(View itemView) {
            super(itemView);
            itemRelativeLayout = itemView.findViewById(R.id.rl_item);
            iconImageView = itemView.findViewById(R.id.iv_icon);
            newIconImageView = itemView.findViewById(R.id.iv_new);
            installButton = itemView.findViewById(R.id.btn_install);
            titleTextView = itemView.findViewById(R.id.tv_title);
            descriptionTextView = itemView.findViewById(R.id.tv_description);

            itemRelativeLayout.setOnClickListener(this);
            installButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's layout position, which the listener can hand to getItem to find
            // the clicked entry.
            if (mOnGiftItemClickListener != null) {
                mOnGiftItemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns click delivery off.
     */
    public void setOnGiftItemClickListener(OnGiftItemClickListener itemClickListener) {
        mOnGiftItemClickListener = itemClickListener;
    }

    public interface OnGiftItemClickListener {
        void onItemClick(View view, int position);
    }
}
