/*
 * Shows a list of ImageModel2 entries as image tiles. An entry flagged isString is loaded with
 * Glide and, unless the adapter was built with isDisplay true, gets a border and a remove icon;
 * any other entry shows its dummy drawable without them. Taps on a tile and taps on its remove
 * icon go to two separate listeners, each receiving the adapter position. addAll and
 * addAllContactUS both replace the list, and each drops the first two entries when the list has
 * one exact size.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.model.ImageModel2;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    OnItemClickListener onItemClickListner;
    OnItemClickListener onItemRemoveClickListner;

    ArrayList<ImageModel2> aryCarImage = new ArrayList<ImageModel2>();

    /**
     * Fixed at construction; when true, every loaded image becomes a plain tile with no border or
     * remove icon.
     */
    boolean isDisplay = false;
    Context context;

    public ImageAdapter(Context context, boolean isDisplay) {
        this.context = context;
        this.isDisplay = isDisplay;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_image, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        try {
            ImageModel2 imageModel = aryCarImage.get(position);
            // Both branches set both decoration views because holders are recycled. INVISIBLE
            // rather than GONE keeps the space of the border and the remove icon in the layout.
            if (imageModel.isString) {
                // Glide loads the image asynchronously into imageView with the options from
                // Utils.buildImageRequestOptions(500), and a recycled holder's earlier request on
                // the same view is replaced.
                com.bumptech.glide.Glide.with(context)
                        .load(imageModel.image)
                        .apply(Utils.buildImageRequestOptions(500))
                        .into(holder.imageView);

                if (isDisplay) {
                    holder.borderView.setVisibility(View.INVISIBLE);
                    holder.removeView.setVisibility(View.INVISIBLE);
                } else {
                    holder.borderView.setVisibility(View.VISIBLE);
                    holder.removeView.setVisibility(View.VISIBLE);
                }
            } else {
                // dummy is used as a drawable resource id.
                holder.imageView.setImageResource(imageModel.dummy);
                holder.borderView.setVisibility(View.INVISIBLE);
                holder.removeView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            LogUtils.logDebug("TAG", "89981- Exception is- " + e.getMessage());
        }
    }

    public void setOnItemClickListner(OnItemClickListener onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    public void setOnItemRemoveClickListner(OnItemClickListener onItemClickListner) {
        this.onItemRemoveClickListner = onItemClickListner;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, borderView, removeView;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_image);
            borderView = itemView.findViewById(R.id.iv_image_border);
            removeView = itemView.findViewById(R.id.iv_remove);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOuterAdapter().onItemClickListner != null) {
                        getOuterAdapter().onItemClickListner.onItemClick(getAdapterPosition());
                    }
                }
            });

            // The remove icon reports to its own listener, separate from the tile tap, and passes
            // the position read at tap time.
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOuterAdapter().onItemRemoveClickListner != null) {
                        getOuterAdapter().onItemRemoveClickListner.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        final ImageAdapter getOuterAdapter() {
            return ImageAdapter.this;
        }
    }

    @Override
    public int getItemCount() {
        return aryCarImage.size();
    }

    public void addAll(List<ImageModel2> AllCarList) {
        try {
            aryCarImage.clear();
            aryCarImage.addAll(AllCarList);
            // Only a list of exactly six entries is trimmed. Index 1 is removed before index 0 so
            // both original first entries go: [a,b,c,d,e,f] becomes [a,c,d,e,f] and then
            // [c,d,e,f]. Removing 0 first would shift b down, and c would be dropped instead.
            if (aryCarImage.size() == 6) {
                aryCarImage.remove(1);
                aryCarImage.remove(0);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAllContactUS(List<ImageModel2> AllCarList) {
        try {
            aryCarImage.clear();
            aryCarImage.addAll(AllCarList);
            // Works like addAll, but the trim happens at exactly four entries: [a,b,c,d] becomes
            // [c,d], and a list of any other size is kept as given.
            if (aryCarImage.size() == 4) {
                aryCarImage.remove(1);
                aryCarImage.remove(0);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
