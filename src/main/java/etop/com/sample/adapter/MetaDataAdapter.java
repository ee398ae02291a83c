/*
 * Shows a list of MetaDataField rows. Each row has a field name, a radio-style icon that reflects
 * isVisible, and edit and delete icons that appear only for removable fields. addAll replaces the
 * whole list and redraws it. Each view holder wires its click handlers once, when it is created,
 * and forwards taps on the icon, the name, edit or delete to whichever listener the host
 * registered, passing the row's current adapter position. Every listener is optional, and each tap
 * checks it for null first.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.model.MetaDataField;
import etop.com.sample.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MetaDataAdapter extends RecyclerView.Adapter<MetaDataAdapter.MetaDataViewHolder> {

    /**
     * Tag passed to LogUtils.reportException when binding a row fails.
     */
    private String TAG = "MetaDataAdapter";

    /**
     * Backing list, replaced as a whole by addAll; the positions handed to listeners index into
     * it.
     */
    ArrayList<MetaDataField> aryMetaDataField = new ArrayList<>();
    int tempPosition;
    Context context;

    /**
     * Receives selection-icon taps together with the tapped view and that row's current isVisible
     * value, so the host can flip it.
     */
    OnItemClickWithViewListener mItemClickListener;
    OnItemActionListener onItemClickListener;
    /**
     * Reached only through the edit and delete icons, which are visible only on rows whose
     * isDelete is 2.
     */
    OnItemActionListener onItemEditClickListener, onItemDeleteClickListener;

    /**
     * The context is kept for exception reporting; tempPosition is stored as given.
     */
    public MetaDataAdapter(Context context, int tempPosition) {
        this.context = context;
        this.tempPosition = tempPosition;
    }

    @Override
    public MetaDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_meta_data, parent, false);
        MetaDataViewHolder viewHolder = new MetaDataViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MetaDataViewHolder holder, int pos) {

        // Any exception while binding, such as an out-of-range get, is reported through LogUtils
        // rather than rethrown.
        try {

            final MetaDataField metaDataFieldModel = aryMetaDataField.get(pos);

            // Only the value 1 shows the selected radio; 0 or any other value shows it unselected.
            if (metaDataFieldModel.isVisible == 1) {
                holder.selectionIcon.setImageResource(R.drawable.ic_radio_select);
            } else {
                holder.selectionIcon.setImageResource(R.drawable.ic_radio_unselect);
            }

            holder.fieldName.setText(metaDataFieldModel.fieldName);

            // This is the model's own position field, not the adapter position; 0 hides the icon
            // with INVISIBLE, so it still takes up space and the names stay aligned.
            if (metaDataFieldModel.position == 0) {
                holder.selectionIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.selectionIcon.setVisibility(View.VISIBLE);
            }

            // Both branches set visibility explicitly because holders are recycled and would
            // otherwise keep the previous row's icons; GONE frees the space.
            if (metaDataFieldModel.isDelete == 2) {
                holder.editIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.editIcon.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.reportException(context, TAG, e);
        }

    }

    /**
     * Overload chosen by argument type: this one takes the view-aware listener used for the
     * selection icon.
     */
    public void setOnItemClickListener(OnItemClickWithViewListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setOnItemEditClickListener(OnItemActionListener onItemClickListener) {
        this.onItemEditClickListener = onItemClickListener;
    }

    /**
     * Overload for taps on the field name, which report only the position.
     */
    public void setOnItemClickListener(OnItemActionListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemDeleteClickListener(OnItemActionListener onItemClickListener) {
        this.onItemDeleteClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return aryMetaDataField.size();
    }

    /**
     * Clears before copying, so the list is replaced, not appended to; a null argument throws
     * after the clear, is printed, and leaves the list empty without a redraw notice.
     */
    public void addAll(List<MetaDataField> AllCarList) {
        try {
            aryMetaDataField.clear();
            aryMetaDataField.addAll(AllCarList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handlers read getAdapterPosition at tap time, so they stay right after items move without
     * rebinding.
     */
    public class MetaDataViewHolder extends RecyclerView.ViewHolder {

        public TextView fieldName;
        ImageView selectionIcon, editIcon, deleteIcon;

        public MetaDataViewHolder(View itemView) {
            super(itemView);

            selectionIcon = (ImageView) itemView.findViewById(R.id.iv_selection);
            fieldName = (TextView) itemView.findViewById(R.id.tv_meta_data_field);
            editIcon = (ImageView) itemView.findViewById(R.id.iv_edit);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);

            selectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Guards against NO_POSITION (-1), which a row being removed or rebuilt can
                    // report, before it is used as a list index.
                    if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mItemClickListener.onItemClick(v, position, aryMetaDataField.get(position).isVisible);
                    }
                }
            });


            fieldName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemAction(getAdapterPosition());
                    }
                }
            });


            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemEditClickListener != null) {
                        onItemEditClickListener.onItemAction(getAdapterPosition());
                    }
                }
            });

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemDeleteClickListener != null) {
                        onItemDeleteClickListener.onItemAction(getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * Callback for name, edit and delete taps, carrying only the adapter position.
     */
    public interface OnItemActionListener {
        void onItemAction(int position);
    }
    /**
     * isVisible is the model's value at tap time, before any change the host makes.
     */
    public interface OnItemClickWithViewListener {
        void onItemClick(View view, int adapterPosition, int isVisible);
    }

}
