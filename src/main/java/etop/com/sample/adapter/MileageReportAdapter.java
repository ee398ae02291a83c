/*
 * Shows a list of MileageSystem entries in a RecyclerView, one row per entry with a title, a unit
 * label, a mileage value, a status icon and a divider. Callers pass the whole list together with
 * one unit string to addAll, which replaces the stored entries and triggers a full rebind.
 * onBindViewHolder then reads the entry at each position and fills the row's views from it.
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

import etop.com.sample.model.MileageSystem;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MileageReportAdapter extends RecyclerView.Adapter<MileageReportAdapter.ReportViewHolder> {
    String TAG = getClass().getName();
    Context context;
    MileageReportItemClickListener onItemSelectClickListener, onClickTimeListener;
    /**
     * Backing list owned by the adapter; addAll copies the caller's entries into it, so later adds
     * or removals on the caller's list show only after addAll is called again.
     */
    List<MileageSystem> aryReportMileage = new ArrayList<>();
    /**
     * One unit for every row, set together with the list in addAll.
     */
    String unit;

    public MileageReportAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemSelectClickListner(MileageReportItemClickListener onItemClickListner) {
        this.onItemSelectClickListener = onItemClickListner;
    }

    public void setOnItemTimeClickListner(MileageReportItemClickListener onItemClickListner) {
        this.onClickTimeListener = onItemClickListner;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mileage_report, parent, false);
        return new ReportViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        MileageSystem reportMileage = aryReportMileage.get(position);
        // Prefers the translated system name and falls back to the raw system name whenever
        // Utils.isValidString rejects the translation.
        if (Utils.isValidString(reportMileage.systemTranslate)){
            holder.titleView.setText(reportMileage.systemTranslate);
        }else {
            holder.titleView.setText(reportMileage.system);
        }

        // Wraps the shared unit in parentheses, e.g. unit "km" is shown as "(km)".
        holder.unitView.setText("(" +  unit + ")");
        holder.valueView.setText(reportMileage.mileage);

        // Only a status code of exactly 1 counts as normal; any other value, e.g. 0 or 2, shows
        // the abnormal icon.
        if (reportMileage.statusCode == 1){
            holder.statusIcon.setImageResource(R.drawable.ic_normal);
        }else {
            holder.statusIcon.setImageResource(R.drawable.ic_abnormal);
        }

        // Hides the divider under the last row only. The else branch is needed because a recycled
        // holder may have had its divider hidden at an earlier last position.
        if (position == aryReportMileage.size()-1){
            holder.dividerView.setVisibility(View.GONE);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return aryReportMileage.size();
    }

    /**
     * Clears and refills the list, stores the unit, then calls notifyDataSetChanged so every
     * visible row rebinds with the new unit as well. A null list makes ArrayList.addAll throw
     * inside the try after the old entries were cleared, so the exception is printed and no change
     * notification is sent.
     */
    public void addAll(List<MileageSystem> AllCarList, String unit) {
        try {
            aryReportMileage.clear();
            aryReportMileage.addAll(AllCarList);
            this.unit = unit;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ReportViewHolder extends RecyclerView.ViewHolder{
        TextView titleView, unitView, valueView;
        ImageView statusIcon;
        View dividerView;
        public ReportViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_title);
            unitView = (TextView) view.findViewById(R.id.tv_unit);
            valueView = (TextView) view.findViewById(R.id.tv_value);
            statusIcon = (ImageView) view.findViewById(R.id.iv_status);
            dividerView = view.findViewById(R.id.view_line);
        }
    }

    public interface MileageReportItemClickListener {
        void onItemClick(int pos);
    }
}
