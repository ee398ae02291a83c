/*
 * Shows one card per trouble-code entry, with the code text and up to four labelled sections:
 * name, system, background and reason. Each section's layout is made visible only when its source
 * field passes Utils.isValidString, and is set to GONE otherwise, so a recycled card never keeps a
 * section from a previous entry. Data comes in whole through addAll, and clicks go by adapter
 * position to an optional listener.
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

public class DTCDiscriptionAdapter extends RecyclerView.Adapter<DTCDiscriptionAdapter.DescriptionViewHolder> {
    private String TAG = "DiagnosticsCardAdapter";
    /**
     * Holds DtcData entries, one per card; addAll copies into it.
     */
    ArrayList<ModuleData.DtcData> aryModulesData = new ArrayList<>();
    Context context;
    DTCDiscriptionAdapter.OnItemClickListener onItemClickListener;

    /**
     * The context is kept for exception reporting in onBindViewHolder.
     */
    public DTCDiscriptionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public DTCDiscriptionAdapter.DescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dtc_discription, parent, false);
        return new DTCDiscriptionAdapter.DescriptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DTCDiscriptionAdapter.DescriptionViewHolder holder, int pos) {
        try {

            // get throws for an out-of-range position; the catch below reports it.
            ModuleData.DtcData modulesData = aryModulesData.get(pos);

            // A null entry skips all binding, leaving a recycled card showing its previous code
            // and sections.
            if (modulesData != null) {
                // The code is set without a validity check, so an empty code gives an empty line
                // rather than a hidden one.
                holder.codeText.setText(modulesData.code);

                if (Utils.isValidString(modulesData.chDefinition)) {
                    holder.nameLayout.setVisibility(View.VISIBLE);
                    // Only chDefinition decides whether this section shows. enDefinition is added
                    // on a second line only when it is a valid string.
                    holder.nameValueText.setText(Utils.isValidString(modulesData.enDefinition)
                            ? modulesData.chDefinition + "\n" + modulesData.enDefinition
                            : modulesData.chDefinition);
                } else {
                    holder.nameLayout.setVisibility(View.GONE);
                }

                // Same show-or-hide rule as the name section; for example, a null category hides
                // the whole system layout, so its key label goes with it.
                if (Utils.isValidString(modulesData.category)) {
                    holder.systemLayout.setVisibility(View.VISIBLE);
                    holder.systemValueText.setText(modulesData.category);
                } else {
                    holder.systemLayout.setVisibility(View.GONE);
                }

                if (Utils.isValidString(modulesData.backgroundKnowledge)) {
                    holder.backLayout.setVisibility(View.VISIBLE);
                    holder.backValueText.setText(modulesData.backgroundKnowledge);
                } else {
                    holder.backLayout.setVisibility(View.GONE);
                }

                if(Utils.isValidString(modulesData.issueReason)) {
                    holder.reasonLayout.setVisibility(View.VISIBLE);
                    holder.reasonValueText.setText(modulesData.issueReason);
                } else {
                    holder.reasonLayout.setVisibility(View.GONE);
                }

             }

        } catch (Exception e) {
            // Binding errors are reported through LogUtils, and the card keeps whatever was set
            // before the failure.
            LogUtils.reportException(context, TAG, e);
        }
    }

    public void setOnItemClickListener(DTCDiscriptionAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return aryModulesData.size();
    }

    /**
     * Clears, then refills the list before notifying; with an empty list, every card disappears.
     */
    public void addAll(List<ModuleData.DtcData> AllList) {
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

    /**
     * Caches every view of a card once. The key texts are looked up here, while binding sets only
     * the value texts and layout visibility.
     */
    public class DescriptionViewHolder extends RecyclerView.ViewHolder {
        public TextView codeText;
        public TextView nameKeyText;
        public TextView nameValueText;
        public TextView systemKeyText;
        public TextView systemValueText;
        public TextView backKeyText;
        public TextView backValueText;
        public TextView definitionText;
        public LinearLayout nameLayout;
        public LinearLayout systemLayout;
        public LinearLayout backLayout;

        public LinearLayout reasonLayout;
        public TextView reasonKeyText;
        public TextView reasonValueText;

        public DescriptionViewHolder(View itemView) {
            super(itemView);

            codeText = (TextView) itemView.findViewById(R.id.tv_code);
            nameLayout = (LinearLayout) itemView.findViewById(R.id.ll_name);
            nameKeyText = (TextView) itemView.findViewById(R.id.tv_name_key);
            nameValueText = (TextView) itemView.findViewById(R.id.tv_name_value);
            systemLayout = (LinearLayout) itemView.findViewById(R.id.ll_system);
            systemKeyText = (TextView) itemView.findViewById(R.id.tv_system_key);
            systemValueText = (TextView) itemView.findViewById(R.id.tv_system_value);
            backLayout = (LinearLayout) itemView.findViewById(R.id.ll_back);
            backKeyText = (TextView) itemView.findViewById(R.id.tv_back_key);
            backValueText = (TextView) itemView.findViewById(R.id.tv_back_value);

            reasonLayout = (LinearLayout) itemView.findViewById(R.id.ll_reason);
            reasonKeyText = (TextView) itemView.findViewById(R.id.tv_reason_key);
            reasonValueText = (TextView) itemView.findViewById(R.id.tv_reason_value);

            definitionText = (TextView) itemView.findViewById(R.id.tv_definition);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looked up on each click so that listener changes made after binding take
                    // effect; the position may be NO_POSITION (-1) during a pending layout change.
                    DTCDiscriptionAdapter.OnItemClickListener listener = outerAdapter().onItemClickListener;
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });


        }

        /**
         * Gives the anonymous click listener an explicit handle on the enclosing adapter instance.
         */
        final DTCDiscriptionAdapter outerAdapter() {
            return DTCDiscriptionAdapter.this;
        }


    }

}
