/*
 * Shows MetaDataField names in a list the user can reorder by dragging. Pressing a row's handle
 * asks the OnDragStartListener to start a drag. The ItemTouchAdapter callbacks then change the
 * list: onItemMove reorders it and saves the new order through Utils.saveCoupleListWithLabel under
 * the template title, and onItemDismiss removes a row. While a row is being dragged, its holder
 * shades it grey, and it clears the shading when the drag ends.
 */
package etop.com.sample.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.model.MetaDataField;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MetaDataFieldArrangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter {

    /**
     * The only view type; onCreateViewHolder throws for any other value.
     */
    private static final int TYPE_ITEM = 0;
    ArrayList<MetaDataField> aryMetaDataField = new ArrayList<>();
    Context mContext;
    /**
     * Label under which every reordering is saved.
     */
    String templateTitle;
    private final LayoutInflater mInflater;
    /**
     * Receives the holder whose handle was pressed so that a drag can begin.
     */
    private final OnDragStartListener mDragStartListener;
    Activity activity;

    public MetaDataFieldArrangeAdapter(Context context, Activity activity, OnDragStartListener dragListner, String tempName) {
        mInflater = LayoutInflater.from(context);
        mDragStartListener = dragListner;
        mContext = context;
        this.activity = activity;
        this.templateTitle = tempName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            final View v = mInflater.inflate(R.layout.item_meta_data_field, viewGroup, false);
            return new ArrangeViewHolder(v);

        } else {
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        if (viewHolder instanceof ArrangeViewHolder) {
            final MetaDataField metaDataFieldModel = aryMetaDataField.get(i);
            LogUtils.logDebug("TAG", "Position is- " + i + " - " + metaDataFieldModel.toString());
            final ArrangeViewHolder holder = (ArrangeViewHolder) viewHolder;

            ((ArrangeViewHolder) viewHolder).fieldName.setText(metaDataFieldModel.fieldName);

            ((ArrangeViewHolder) viewHolder).moveHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN starts a drag; returning false lets the touch also reach
                    // other handlers.
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });

        }

    }


    @Override
    public int getItemCount() {
        return aryMetaDataField.size();
    }


    @Override
    public void onItemDismiss(int position) {
        // Removes the row from the in-memory list and animates only that row away.
        aryMetaDataField.remove(position);

        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only upper bounds are checked; true is returned even when nothing moved.
        if (fromPosition < aryMetaDataField.size() && toPosition < aryMetaDataField.size()) {
            // Adjacent swaps shift the item step by step: moving 1 to 4 swaps (1,2), (2,3), (3,4),
            // so the item lands at 4 and rows 2 to 4 each move up one, as a remove and insert
            // would.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(aryMetaDataField, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(aryMetaDataField, i, i - 1);
                }
            }

            // Saves on every move callback, so one long drag writes the order several times,
            // before the list is redrawn.
            Utils.saveCoupleListWithLabel(activity,aryMetaDataField, templateTitle);

            notifyItemMoved(fromPosition, toPosition);
        }

        return true;
    }

    /**
     * Gets the ItemTouchViewHolder callbacks as a drag starts and ends.
     */
    public class ArrangeViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        public TextView fieldName;
        ImageView moveHandle;

        public ArrangeViewHolder(View itemView) {
            super(itemView);

            fieldName = (TextView) itemView.findViewById(R.id.tv_meta_data_field);
            moveHandle = (ImageView) itemView.findViewById(R.id.iv_move);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Colour 0 is fully transparent, which removes the grey shading.
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Replaces the list without saving it; only moves persist the order.
     */
    public void addAll(List<MetaDataField> AllList) {
        try {
            aryMetaDataField.clear();
            aryMetaDataField.addAll(AllList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
