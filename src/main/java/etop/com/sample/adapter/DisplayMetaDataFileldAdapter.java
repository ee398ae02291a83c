/*
 * Lists name/value metadata rows from FieldNameValue items. addAll sets the isScan flag along with
 * the data. When that flag is false, the row whose name equals the VIN string resource has its
 * value passed through Utils.maskText before display.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.model.FieldNameValue;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DisplayMetaDataFileldAdapter extends RecyclerView.Adapter<DisplayMetaDataFileldAdapter.MetaDataViewHolder> {
    private String TAG = "DisplayMetaDataFileldAdapter";
    ArrayList<FieldNameValue> aryMetaDataValue = new ArrayList<>();
    Context context;
    /**
     * Applies to every row of the current data set; it is set only by addAll and is false until
     * then.
     */
    boolean isScan;
    public DisplayMetaDataFileldAdapter(Context context) {
        this.context = context;
    }

    @Override
    public DisplayMetaDataFileldAdapter.MetaDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_display_meta_data_field, parent, false);
        return new DisplayMetaDataFileldAdapter.MetaDataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DisplayMetaDataFileldAdapter.MetaDataViewHolder holder, int position) {
        try {

            FieldNameValue displayMetaDataFieldModel = aryMetaDataValue.get(position);

            // The masking range runs from 0 to the length minus 5; for a 17-character VIN, that is
            // 0 to 12. A null fieldName, or a null VIN value when masking, throws and is reported
            // by the catch.
            if (!isScan && displayMetaDataFieldModel.fieldName.equals(context.getResources().getString(R.string.vin))) {
                holder.valueText.setText(Utils.maskText(displayMetaDataFieldModel.fieldValue, 0, displayMetaDataFieldModel.fieldValue.length() - 5, 'x'));
            } else {
                holder.valueText.setText(displayMetaDataFieldModel.fieldValue);
            }
            // The name is set after the value, so if the value step throws, the recycled row keeps
            // its old name.
            holder.nameText.setText(displayMetaDataFieldModel.fieldName);
        } catch (Exception e) {
            LogUtils.logDebug(TAG,"8998- Exception is- "+e.getMessage() );
            LogUtils.reportException(context, TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return aryMetaDataValue.size();
    }

    /**
     * isScan is stored before notifyDataSetChanged so the redraw uses the new flag.
     */
    public void addAll(List<FieldNameValue> AllCarList,boolean isScan) {
        try {
            this.isScan=isScan;
            aryMetaDataValue.clear();
            aryMetaDataValue.addAll(AllCarList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds only the two text views; the holder adds no click handling.
     */
    public class MetaDataViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, valueText;

        public MetaDataViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_meta_data_name);
            valueText = (TextView) itemView.findViewById(R.id.tv_meta_data_value);
        }
    }

}
