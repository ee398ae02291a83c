/*
 * Shows a list of ModuleData entries as single text rows. The caller replaces the whole list
 * through addAll, which rebinds every row. onBindViewHolder picks the label from the entry's
 * module, and each row's click is forwarded with its adapter position to an optional listener
 * registered through setOnItemClickListener.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.model.ModuleData;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DTCClearedModuleAdapter extends RecyclerView.Adapter<DTCClearedModuleAdapter.ClearedModuleViewHolder> {
    private String TAG = "DiagnosticsCardAdapter";
    /**
     * Backing list owned by the adapter; addAll copies entries into it rather than keeping the
     * caller's list.
     */
    ArrayList<ModuleData> aryModulesData = new ArrayList<>();
    Context context;
    DTCClearedModuleAdapter.OnItemClickListener onItemClickListener;

    public DTCClearedModuleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public DTCClearedModuleAdapter.ClearedModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dtc_cleared, parent, false);
        return new DTCClearedModuleAdapter.ClearedModuleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DTCClearedModuleAdapter.ClearedModuleViewHolder holder, int pos) {
        try {

            ModuleData modulesData = aryModulesData.get(pos);

            // A null entry leaves the recycled row's previous text in place.
            if (modulesData != null) {
                // carBrand takes priority over enDefinition. When neither is valid, the text is
                // cleared.
                if (Utils.isValidString(modulesData.module.carBrand)) {
                    holder.nameText.setText(modulesData.module.carBrand);
                } else if (Utils.isValidString(modulesData.module.enDefinition)) {
                    holder.nameText.setText(modulesData.module.enDefinition);
                } else {
                    holder.nameText.setText("");
                }
            }

        } catch (Exception e) {
            // Any failure while binding, such as a null module inside the entry, is reported
            // instead of crashing the list.
            LogUtils.reportException(context, TAG, e);
        }
    }

    public void setOnItemClickListener(DTCClearedModuleAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return aryModulesData.size();
    }

    /**
     * Replaces the contents and refreshes all rows at once. A null list makes addAll throw after
     * the clear, so the exception is printed and the list is left empty without a refresh.
     */
    public void addAll(List<ModuleData> AllList) {
        try {
            aryModulesData.clear();
            aryModulesData.addAll(AllList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ClearedModuleViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public LinearLayout llMain;

        public ClearedModuleViewHolder(View itemView) {
            super(itemView);

            llMain = (LinearLayout) itemView.findViewById(R.id.ll_main);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after the holder was created
                    // still receives clicks.
                    DTCClearedModuleAdapter.OnItemClickListener listener = outerAdapter().onItemClickListener;
                    if (listener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is
                        // being removed or the data has just changed; it is passed on as is, so
                        // the listener has to handle it.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });


        }

        final DTCClearedModuleAdapter outerAdapter() {
            return DTCClearedModuleAdapter.this;
        }


    }

}
