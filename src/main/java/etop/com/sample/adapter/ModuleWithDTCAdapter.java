/*
 * Lists diagnostic modules that carry trouble codes, one row per ModuleData with the module's name
 * and a nested RecyclerView of its codes. addAll replaces the backing list and triggers a full
 * rebind. onBindViewHolder builds a fresh DTCDiscriptionAdapter for each bound row and hands it
 * that module's dtcs list. Row taps are forwarded with the adapter position to the callback set
 * through setOnItemClickListener, and exceptions raised while binding are logged and reported
 * through LogUtils rather than propagated.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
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

public class ModuleWithDTCAdapter extends RecyclerView.Adapter<ModuleWithDTCAdapter.DtcModuleViewHolder> {
    private String TAG = "DiagnosticsCardAdapter";
    Context context;
    DtcModuleItemClickListener onItemClickListener;
    /**
     * Backing list filled by addAll; its entries may be null, which onBindViewHolder skips.
     */
    ArrayList<ModuleData> aryModulesData = new ArrayList<>();

    public ModuleWithDTCAdapter(Context context) {
        this.context = context;
    }

    @Override
    public DtcModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dtc, parent, false);
        return new DtcModuleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DtcModuleViewHolder holder, int pos) {
        try {
            ModuleData modulesData = aryModulesData.get(pos);
            LogUtils.logDebug(TAG,pos + " modulesData- " + String.valueOf(modulesData));
            // A null entry sets nothing, so a recycled row keeps whatever it showed for its
            // previous item.
            if (modulesData != null) {
                if (modulesData.module != null) {
                    // name wins over nameEn. If both fail Utils.isValidString, setText is not
                    // called and the recycled row keeps its earlier name.
                    if (Utils.isValidString(modulesData.module.name)){
                        // Show only the part of the name before the first "("
                        String[] separated = modulesData.module.name.split("\\(");
                        // E.g. "Engine (ECM)" splits into "Engine " and "ECM)", so "Engine " is
                        // shown with its trailing space; a name without "(" is shown whole.
                        holder.moduleNameView.setText(separated[0]);
                    }else if (Utils.isValidString(modulesData.module.nameEn)){
                        holder.moduleNameView.setText(modulesData.module.nameEn);
                    }
                }
                // A null dtcs list throws here and ends up in the catch below, leaving the nested
                // list as it was.
                if (modulesData.dtcs.size() > 0) {
                    holder.dtcListView.setVisibility(View.VISIBLE);
                    // A new layout manager and adapter are created on every bind, so a recycled
                    // row never keeps the previous module's codes.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    holder.dtcListView.setLayoutManager(linearLayoutManager);
                    DTCDiscriptionAdapter dtcDiscriptionAdapter = new DTCDiscriptionAdapter(context);
                    holder.dtcListView.setAdapter(dtcDiscriptionAdapter);
                    dtcDiscriptionAdapter.addAll(modulesData.dtcs);
                } else {
                    // The VISIBLE branch above is needed because a recycled holder may have been
                    // hidden for a module without codes.
                    holder.dtcListView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG,"8998- " + "Exception is- " + e.getMessage());
            // Besides the debug log, the exception is passed to LogUtils.reportException with the
            // context and TAG.
            LogUtils.reportException(context, TAG, e);
        }
    }

    public void setOnItemClickListener(DtcModuleItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return aryModulesData.size();
    }

    /**
     * Replaces the contents and rebinds all rows. A null list throws after the old entries were
     * cleared, so the exception is printed and no change notification is sent.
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

    public class DtcModuleViewHolder extends RecyclerView.ViewHolder {
        public TextView moduleNameView;
        public LinearLayout container;

        public RecyclerView dtcListView;

        public DtcModuleViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.ll_main);
            moduleNameView = (TextView) itemView.findViewById(R.id.tv_module);
            dtcListView = (RecyclerView) itemView.findViewById(R.id.rv_dtcs);
            // Set once per holder; getAdapterPosition is read at click time, so it follows shifted
            // items, and it is RecyclerView.NO_POSITION (-1) while the row has no adapter
            // position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface DtcModuleItemClickListener {

        void onItemClick(int pos);
    }
}
