/*
 * Lists diagnostic modules as rows of a name and a status, with alternating background colors by
 * position. addAll replaces the backing list and rebinds every row. onBindViewHolder first stripes
 * the row, then fills the name and status text from the ModuleData at that position. Taps are
 * forwarded with the adapter position to the callback from setOnItemClickListener, and binding
 * errors are passed to LogUtils.reportException.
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

public class ModuleWithoutDTCAdapter extends RecyclerView.Adapter<ModuleWithoutDTCAdapter.ModuleViewHolder> {
    private String TAG = "DiagnosticsCardAdapter";
    Context context;
    ModuleItemClickListener onItemClickListener;
    /**
     * Backing list filled by addAll; null entries are allowed and skipped during binding.
     */
    ArrayList<ModuleData> aryModulesData = new ArrayList<>();

    public ModuleWithoutDTCAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_without_dtc, parent, false);
        return new ModuleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int pos) {
        try {
            // Even positions (0, 2, 4) get colorEven and odd ones colorOdd. Both cells are colored
            // before the entry is read, so the striping holds even when the entry is null.
            if (pos % 2 == 0) {
                holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.colorEven));
                holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.colorEven));
            } else {
                holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.colorOdd));
                holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.colorOdd));
            }
            ModuleData modulesData = aryModulesData.get(pos);
            // A null entry leaves the recycled row's old text in place. A null module inside a
            // non-null entry throws on the next line and is caught below.
            if (modulesData != null) {
                // The name takes precedence over displayName and is shown in full. If neither is
                // valid, the text is cleared.
                if (Utils.isValidString(modulesData.module.name)) {
                    holder.nameView.setText(modulesData.module.name);
                } else if (Utils.isValidString(modulesData.module.nameEn)) {
                    holder.nameView.setText(modulesData.module.nameEn);
                } else {
                    holder.nameView.setText("");
                }
                // Utils.isValidString decides whether the status is shown at all.
                if (Utils.isValidString(modulesData.status)) {
                    // Any casing of "pass" is shown as the R.string.no text, and other statuses
                    // are shown verbatim. An invalid status clears the text.
                    if (modulesData.status.equalsIgnoreCase("pass")) {
                        holder.statusView.setText(context.getString(R.string.no));
                    } else {
                        holder.statusView.setText(modulesData.status);
                    }
                } else {
                    holder.statusView.setText("");
                }
            }
        } catch (Exception e) {
            // Catches failures such as a null module; the row keeps the colors already set and
            // whatever text it held before.
            LogUtils.reportException(context, TAG, e);
        }
    }

    public void setOnItemClickListener(ModuleItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return aryModulesData.size();
    }

    /**
     * Clears, refills and rebinds all rows. A null list throws after the clear, so the exception
     * is printed and no change notification is sent.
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

    public class ModuleViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, statusView;
        public LinearLayout container;

        public ModuleViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.ll_main);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            // Set once per holder; getAdapterPosition is read at click time, so the reported
            // position follows shifted items and is RecyclerView.NO_POSITION (-1) while the row
            // has none.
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

    public interface ModuleItemClickListener {

        void onItemClick(int pos);
    }
}
