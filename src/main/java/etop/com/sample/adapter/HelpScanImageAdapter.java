/*
 * Shows a list of drawable resource ids as help images, one per row, each sized from the screen
 * width measured once in the constructor. addAll replaces the ids and triggers a rebind. Taps on a
 * row go, with the row's adapter position, to the listener set with setOnItemClickListner.
 */
package etop.com.sample.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HelpScanImageAdapter extends RecyclerView.Adapter<HelpScanImageAdapter.HelpScanImageViewHolder> {

    OnItemClickListener onItemClickListner;
    OnItemClickListener onItemRemoveClickListner;
    ArrayList<Integer> aryImage = new ArrayList<Integer>();

    Activity activity;
    int width, height;

    public HelpScanImageAdapter(Activity activity) {
        this.activity = activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width is measured in pixels once, when the adapter is built, and every row uses that
        // value.
        this.width = displayMetrics.widthPixels;
    }

    @Override
    public HelpScanImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_help_scan_image, parent, false);
        return new HelpScanImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HelpScanImageViewHolder holder, int position) {
        try {
            // The integer division runs first, so the width is truncated before scaling: a 1080 px
            // screen gives 108 * 7 = 756, and so does 1089 px. The image height is this value less
            // what Utils.dpToPx returns for 16.
            int w = width / 10 * 7;

            int h = w - Utils.dpToPx(16, activity);
            ViewGroup.LayoutParams param = holder.imageView.getLayoutParams();
            param.height = h;
            // Each list entry is a drawable resource id passed straight to setImageResource.
            holder.imageView.setImageResource(aryImage.get(position));
        } catch (Exception e) {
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

    public class HelpScanImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public HelpScanImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_help_image);

            // The listener is read at tap time, so it can be set after rows exist; while it is
            // null, taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOuterAdapter().onItemClickListner != null) {
                        getOuterAdapter().onItemClickListner.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        final HelpScanImageAdapter getOuterAdapter() {
            return HelpScanImageAdapter.this;
        }
    }

    @Override
    public int getItemCount() {
        return aryImage.size();
    }

    /**
     * Clears the list and copies in the given ids, then notifyDataSetChanged rebinds all rows.
     */
    public void addAll(List<Integer> AllCarList) {
        try {
            aryImage.clear();
            aryImage.addAll(AllCarList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
