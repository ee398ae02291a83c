/*
 * Builds a data-entry form from MetaDataField entries, one row per field. A field whose isVisible
 * is not 1 is fully hidden. A field with option 1 gets a text box styled by its line value, and
 * any other field gets a spinner filled from its options. Typed text and spinner choices go to the
 * host by row position through two optional listeners. Binding an option-2 row also reports a
 * selection, so the host learns the default or stored choice without any user action. The isScan
 * flag, set through addAll, decides whether a VIN value is masked when shown.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.model.MetaDataField;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MetaDataFieldAdapter extends RecyclerView.Adapter<MetaDataFieldAdapter.EnterDataViewHolder> {

    private String TAG = "MetaDataFieldAdapter";

    /**
     * Rows of the form; replaced as a whole by addAll.
     */
    ArrayList<MetaDataField> aryMetaData = new ArrayList<>();
    /**
     * When false, the VIN row is shown masked; addAll sets it along with the data.
     */
    boolean isScan = false;
    Context context;
    OnItemTextChangeListener onItemTextChangeListener;
    OnItemSelectionListener onItemSelectionListener;

    public MetaDataFieldAdapter(Context context) {
        this.context = context;
    }

    @Override
    public EnterDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_enter_data, parent, false);
        EnterDataViewHolder viewHolder = new EnterDataViewHolder(view);
        return viewHolder;
    }

    public void setOnItemTextChangeListener(OnItemTextChangeListener onItemChangeListner) {
        this.onItemTextChangeListener = onItemChangeListner;
    }

    public void setOnItemSelectionListener(OnItemSelectionListener onItemSelectListner) {
        this.onItemSelectionListener = onItemSelectListner;
    }

    @Override
    public void onBindViewHolder(EnterDataViewHolder holder, int position) {

        try {
            final MetaDataField metaDataFieldModel = aryMetaData.get(position);

            // Rows not marked visible skip all binding and only hide their views.
            if (metaDataFieldModel.isVisible == 1) {

                holder.fieldName.setVisibility(View.VISIBLE);
                // Stays null for text rows, so the option-2 block below can tell a spinner was
                // built.
                ArrayAdapter<String> dataAdapter = null;

                if (metaDataFieldModel.option == 1) {

                    try {
                        holder.valueEdit.setVisibility(View.VISIBLE);
                        holder.selectionLayout.setVisibility(View.GONE);

                        holder.fieldName.setText(metaDataFieldModel.fieldName);

                        // Matches the field by its localized VIN label; the mask call gets the
                        // range 0 to length-5, so a 17-character value passes 0 and 12.
                        if (!isScan && metaDataFieldModel.fieldName.equals(context.getResources().getString(R.string.vin))) {
                            holder.valueEdit.setText(Utils.maskText(metaDataFieldModel.fieldValue, 0, metaDataFieldModel.fieldValue.length() - 5, 'x'));
                        } else {
                            holder.valueEdit.setText(metaDataFieldModel.fieldValue);
                        }

                        // Resets the input type first, because a recycled holder may still hold
                        // the numeric type from an earlier line-0 row.
                        holder.valueEdit.setInputType(holder.defaultInputType);
                        if (metaDataFieldModel.line == 0) {
                            holder.valueEdit.setSingleLine();
                            holder.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        } else if (metaDataFieldModel.line == 2) {
                            holder.valueEdit.setMinLines(3);
                        } else {
                            holder.valueEdit.setSingleLine();
                        }

                        // Puts the cursor after the existing text, but only for values
                        // Utils.isValidString accepts.
                        if (Utils.isValidString(metaDataFieldModel.fieldValue)) {
                            holder.valueEdit.setSelection(metaDataFieldModel.fieldValue.length());
                        }

                    } catch (Exception e) {
                        // A failure here, such as a null fieldValue, is only logged, and the row
                        // may show partly bound content.
                        LogUtils.logDebug(TAG, "1111111- Exception is- " + e.getMessage());
                    }

                } else {

                    try {

                        holder.valueEdit.setVisibility(View.GONE);
                        holder.selectionLayout.setVisibility(View.VISIBLE);

                        holder.fieldName.setText(metaDataFieldModel.fieldName);

                        // Builds a fresh ArrayAdapter over the model's options list on every bind.
                        dataAdapter = new ArrayAdapter<>(context,
                                android.R.layout.simple_spinner_item, metaDataFieldModel.options);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        holder.spinner.setAdapter(dataAdapter);
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, "2222222- Exception is- " + e.getMessage());
                    }
                }

                // Set on every visible row, text rows included; it reports the bind-time position
                // captured here with the chosen index and text.
                holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        if (onItemSelectionListener != null) {
                            onItemSelectionListener.onItemSelected2(position, pos, parent.getItemAtPosition(pos).toString());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Example: with options [A, B, C] and fieldValue "B", the listener first gets
                // (row, 0, A), then (row, 1, B); the last report carries the stored value, and if
                // several options match, the last match wins.
                if (metaDataFieldModel.isVisible == 1 && metaDataFieldModel.option == 2) {

                    if (metaDataFieldModel.options.size() > 0 && dataAdapter != null) {
                        dataAdapter.notifyDataSetChanged();
                        // Passing false selects the first entry without animation before the
                        // stored value is looked up.
                        holder.spinner.setSelection(0, false);
                        if (onItemSelectionListener != null) {
                            onItemSelectionListener.onItemSelected2(position, 0, metaDataFieldModel.options.get(0));
                        }
                    }

                    for (int i = 0; i < metaDataFieldModel.options.size(); i++) {

                        if (metaDataFieldModel.options.get(i).equals(metaDataFieldModel.fieldValue)) {
                            holder.spinner.setSelection(i);
                            if (onItemSelectionListener != null) {
                                onItemSelectionListener.onItemSelected2(position, i, metaDataFieldModel.options.get(i));
                            }
                        }
                    }
                }
            } else {
                // All three views are hidden so that a recycled holder shows nothing of its
                // earlier row.
                holder.valueEdit.setVisibility(View.GONE);
                holder.selectionLayout.setVisibility(View.GONE);
                holder.fieldName.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.reportException(context, TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return aryMetaData.size();
    }

    /**
     * isScan is stored before the reload, so the redraw already uses the new masking choice.
     */
    public void addAll(List<MetaDataField> AllList, boolean isScan) {
        try {
            this.isScan = isScan;
            aryMetaData.clear();
            aryMetaData.addAll(AllList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds one row's views; defaultInputType is read from the inflated layout so bind can restore
     * it.
     */
    public class EnterDataViewHolder extends RecyclerView.ViewHolder {

        TextView fieldName;
        EditText valueEdit;
        LinearLayout selectionLayout;
        Spinner spinner;
        int defaultInputType;

        public EnterDataViewHolder(View itemView) {
            super(itemView);
            fieldName = (TextView) itemView.findViewById(R.id.tv_data_name);
            valueEdit = (EditText) itemView.findViewById(R.id.et_enter_value);
            defaultInputType = valueEdit.getInputType();

            selectionLayout = (LinearLayout) itemView.findViewById(R.id.ll_selection);
            spinner = (Spinner) itemView.findViewById(R.id.sp_selection);

            // afterTextChanged also fires when bind calls setText, so the listener gets the bound
            // text, masked or not, as well as what the user types.
            valueEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (onItemTextChangeListener != null) {
                        onItemTextChangeListener.onTextChanged2(getAdapterPosition(), valueEdit.getText().toString());
                    }
                }
            });


        }
    }

    /**
     * value is the whole current text of the box, not the changed part.
     */
    public interface OnItemTextChangeListener {
        void onTextChanged2(int position, String value);
    }

    /**
     * parentPosition is the form row; position is the index within that row's options.
     */
    public interface OnItemSelectionListener {
        void onItemSelected2(int parentPosition, int position, String value);
    }
}
