/*
 * Shows an editable list of option strings, each row with a text box and a remove icon. Text edits
 * and remove taps are reported to the host by adapter position. The host keeps the real list and
 * pushes changes back through addAll. When the last row is bound, it gains focus and the soft
 * keyboard opens, so a newly added option can be typed at once. The adapter's context must be an
 * AddMetaDataFieldActivity.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.AddMetaDataFieldActivity;
import etop.com.sample.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MetaDataOptionAdapter extends RecyclerView.Adapter<MetaDataOptionAdapter.OptionViewHolder> {

    private String TAG = "MetaDataOptionAdapter";

    /**
     * Copy of the host's options, replaced as a whole by addAll.
     */
    ArrayList<String> aryOptionData = new ArrayList<>();
    Context context;
    OnOptionTextChangeListener onItemTextChangeListener;
    OnRemoveClickListener onRemoveClickListener;

    public MetaDataOptionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_meta_data_option, parent, false);
        OptionViewHolder viewHolder = new OptionViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final OptionViewHolder holder, int position) {

        try {

            // setText also triggers the row's TextWatcher, so the host receives the bound value
            // back through onTextChanged3.
            holder.valueEdit.setText(aryOptionData.get(position));
            // Places the cursor after the text; a null entry would throw here and be reported by
            // the catch.
            holder.valueEdit.setSelection(aryOptionData.get(position).length());

            // Only the last row takes focus, for example row 2 of three options.
            if (aryOptionData.size() - 1 == position) {

                // Posting waits until the view is attached and laid out, when requestFocus can
                // succeed.
                holder.valueEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast runs later, inside the posted Runnable and outside the bind's
                        // try block, so the context must be an AddMetaDataFieldActivity.
                        if(holder.valueEdit.requestFocus()) {
                            ((AddMetaDataFieldActivity)context).getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            );
                            // The window's soft-input mode is set first, then the keyboard is
                            // asked to show for this box.
                            InputMethodManager imm = (InputMethodManager)holder.valueEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(holder.valueEdit,InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });

            }

        } catch (Exception e) {
            LogUtils.reportException(context, TAG, e);
        }

    }

    @Override
    public int getItemCount() {
        return aryOptionData.size();
    }

    public void setOnItemTextChangeListener(OnOptionTextChangeListener onItemChangeListner) {
        this.onItemTextChangeListener = onItemChangeListner;
    }

    public void setOnItemRemoveClickListner(OnRemoveClickListener onItemClickListner) {
        this.onRemoveClickListener = onItemClickListner;
    }

    public void addAll(List<String> AllList) {
        try {
            aryOptionData.clear();
            aryOptionData.addAll(AllList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handlers are attached once per holder and read the position when they fire.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder {

        EditText valueEdit;
        ImageView removeIcon;

        public OptionViewHolder(View itemView) {
            super(itemView);
            valueEdit = (EditText) itemView.findViewById(R.id.et_option_value);
            removeIcon = (ImageView) itemView.findViewById(R.id.iv_remove_option);

            valueEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reports the row's whole current text after each change, user edits and
                    // bind-time setText alike.
                    if (onItemTextChangeListener != null) {
                        onItemTextChangeListener.onTextChanged3(getAdapterPosition(), valueEdit.getText().toString());
                    }
                }
            });

            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onRemoveClickListener != null) {
                        onRemoveClickListener.onRemove(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * value is the full text of the option at that position.
     */
    public interface OnOptionTextChangeListener {
        void onTextChanged3(int position, String value);
    }

    /**
     * Only the position is reported; removing the entry from the list is left to the host.
     */
    public interface OnRemoveClickListener {
        void onRemove(int position);
    }
}
