/*
 * Lists DtcInfo records as read-only rows. Each row shows the record's nameCn as a title, a unit
 * shared by all rows in parentheses, and mileageAtLastOccurence as its value. addAll sets the list
 * and the unit together and redraws. The divider below each row is hidden on the last one, so the
 * list does not end with a line.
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

import etop.com.sample.model.DtcInfo;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MileageHistoryAdapter extends RecyclerView.Adapter<MileageHistoryAdapter.MileageViewHolder> {

    /**
     * Runtime class name, used as the log tag when a bind fails.
     */
    String TAG = getClass().getName();
    List<DtcInfo> aryReportMileage = new ArrayList<>();
    Context context;
    OnMileageItemClickListener onItemSelectClickListener, onClickTimeListener;
    /**
     * One unit string for every row; changed only through addAll.
     */
    String unit;

    public MileageHistoryAdapter(Context c) {
        context = c;
    }

    public void setOnItemSelectClickListner(OnMileageItemClickListener onItemClickListner) {
        this.onItemSelectClickListener = onItemClickListner;
    }

    public void setOnItemTimeClickListner(OnMileageItemClickListener onItemClickListner) {
        this.onClickTimeListener = onItemClickListner;
    }

    @Override
    public MileageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mileage_history, parent, false);
        MileageViewHolder viewHolder = new MileageViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MileageViewHolder holder, int position) {

        try {

            DtcInfo mileageHistory = aryReportMileage.get(position);

            holder.titleView.setText(mileageHistory.nameCn);
            // For example, "km" is shown as "(km)"; a value Utils.isValidString rejects gives an
            // empty label, set explicitly so that recycled rows lose the old unit.
            if (Utils.isValidString(unit)) {
                holder.unitView.setText("(" + unit + ")");
            } else {
                holder.unitView.setText("");
            }
            // String.valueOf turns the stored mileage into text, so a number is never passed to
            // setText as a resource id.
            holder.valueView.setText(String.valueOf(mileageHistory.mileageAtLastOccurence));

            // With three records, only position 2 hides its divider; every other row shows it
            // again after recycling.
            if (position == aryReportMileage.size() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // A failed bind is only logged, so the row may keep part of its earlier content.
            LogUtils.logDebug(TAG, " Exception create view MileageHistoryAdapter- " + e.getMessage());
        }

    }


    @Override
    public int getItemCount() {
        return aryReportMileage.size();
    }

    /**
     * The unit is stored before the notify call, so a single redraw shows both the new rows and
     * the new unit.
     */
    public void addAll(List<DtcInfo> aryReport, String unit) {
        try {
            aryReportMileage.clear();
            aryReportMileage.addAll(aryReport);
            this.unit = unit;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MileageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout;
        TextView titleView, unitView, valueView;
        View lineView;

        public MileageViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            unitView = (TextView) view.findViewById(R.id.tv_unit);
            valueView = (TextView) view.findViewById(R.id.tv_value);
            lineView = (View) view.findViewById(R.id.view_line);
        }

    }

    /**
     * Click callback carrying only the row position.
     */
    public interface OnMileageItemClickListener {
        void onItemClick(int pos);
    }
}
