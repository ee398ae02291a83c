/*
 * Binds a list of GeneralInfo records into RecyclerView rows, one card per record. Each card shows
 * a module name, up to four optional key/value lines, and two optional monitor-status groups of up
 * to five key/value lines each. A line whose value fails Utils.isValidString is hidden with GONE.
 * addAll replaces the backing list and triggers a full rebind, after which RecyclerView calls
 * getItemCount, onCreateViewHolder and onBindViewHolder. The view holder looks up every child view
 * once and forwards taps on the whole card, with the adapter position, to the listener set through
 * setOnItemClickListener.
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

import etop.com.sample.model.GeneralInfo;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GengeralInfoDetailsAdapter extends RecyclerView.Adapter<GengeralInfoDetailsAdapter.GeneralInfoViewHolder> {

    /**
     * Tag passed to LogUtils for the debug messages and exception reports written while binding.
     */
    private String TAG = "DiagnosticsCardAdapter";
    /**
     * Used to resolve the localized label strings while binding and to report exceptions;
     * inflation does not use it and takes the parent's context instead.
     */
    Context context;
    /**
     * Backing list for the rows. It starts empty, so nothing shows until addAll is called, and
     * only addAll changes it.
     */
    ArrayList<GeneralInfo> aryGerneralInfo = new ArrayList<>();
    public GengeralInfoDetailsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Inflates a fresh card with attachToRoot false, since RecyclerView attaches the view itself;
     * all child lookups happen once in the holder's constructor rather than on every bind.
     */
    @Override
    public GeneralInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gerneral_info, parent, false);
        return new GeneralInfoViewHolder(itemView);
    }

    /**
     * Every visibility is set on both branches because holders are recycled: a card last bound to
     * a record with a warm-up count must hide that line again when rebound to one without it, or
     * the old value would stay on screen. An exception thrown while binding is caught at the end,
     * so one bad record does not stop the list; views set before the failure keep their new values
     * and the rest keep what they showed before.
     */
    @Override
    public void onBindViewHolder(GeneralInfoViewHolder holder, int pos) {
        try {


                GeneralInfo gerneralInfo = aryGerneralInfo.get(pos);
                // A null entry is skipped entirely, leaving the recycled card's views as they were
                // from its previous binding.
                if (gerneralInfo != null) {
                    LogUtils.logDebug(TAG, "969693 GerneralInfo- " + gerneralInfo.toString());

                    // If key fails Utils.isValidString, value is shown without
                    // being checked itself.
                    if (Utils.isValidString(gerneralInfo.module.key)){
                        // module must be non-null here; a null module throws a
                        // NullPointerException, which the catch below logs and reports, and the
                        // rest of the card is left unbound.
                        holder.moduleNameText.setText(gerneralInfo.module.key);
                    }else{
                        holder.moduleNameText.setText(gerneralInfo.module.value);
                    }

                    // left side label,  right side value
                    if (Utils.isValidString(gerneralInfo.distanceTraveledMil)){
                        // The else branch uses GONE rather than INVISIBLE so an absent line takes
                        // no space and the card shrinks. The value text is shown exactly as stored
                        // in the record; no unit or formatting is added here.
                        holder.distanceTraveledLayout.setVisibility(View.VISIBLE);
                        holder.distanceTraveledKeyText.setText(context.getString(R.string.distance_traveled));
                        holder.distanceTraveledValueText.setText(gerneralInfo.distanceTraveledMil);
                    }else {
                        holder.distanceTraveledLayout.setVisibility(View.GONE);
                    }
                    // left side label,  right side value
                    if (Utils.isValidString(gerneralInfo.numberOfWarmUps)){
                        holder.warmUpsLayout.setVisibility(View.VISIBLE);
                        holder.warmUpsKeyText.setText(context.getString(R.string.number_Of_warmUps));
                        holder.warmUpsValueText.setText(gerneralInfo.numberOfWarmUps);
                    }else {
                        holder.warmUpsLayout.setVisibility(View.GONE);
                    }
                    // left side label,  right side value
                    if (Utils.isValidString(gerneralInfo.distanceTraveledSinceCodesCleared)){
                        holder.distanceTraveledCodeLayout.setVisibility(View.VISIBLE);
                        holder.distanceTraveledCodeKeyText.setText(context.getString(R.string.distance_traveled_code));
                        holder.distanceTraveledCodeValueText.setText(gerneralInfo.distanceTraveledSinceCodesCleared);
                    }else {
                        holder.distanceTraveledCodeLayout.setVisibility(View.GONE);
                    }
                    // left side label,  right side value
                    if (Utils.isValidString(gerneralInfo.timeRunWithMil)){
                        holder.timeRunWithMalfunctionLayout.setVisibility(View.VISIBLE);
                        holder.timeRunWithMalfunctionKeyText.setText(context.getString(R.string.time_run_with_malfunction));
                        holder.timeRunWithMalfunctionValueText.setText(gerneralInfo.timeRunWithMil);
                    }else {
                        holder.timeRunWithMalfunctionLayout.setVisibility(View.GONE);
                    }
                    // title, subTitle
                    if (gerneralInfo.monitorStatusDtcCleared != null){
                        // The group is chosen by a null check on the nested object, not by a
                        // string check. A present object whose five fields all fail
                        // Utils.isValidString still shows its header, with every sub-line hidden.
                        holder.dtcLayout.setVisibility(View.VISIBLE);
                        holder.dtcText.setText(context.getString(R.string.monitor_status_DTC_cleared));

                        // left side label,  right side value
                        if (Utils.isValidString(gerneralInfo.monitorStatusDtcCleared.egrSystem)){
                            holder.dtcSystemLayout.setVisibility(View.VISIBLE);
                            holder.dtcSystemKeyText.setText(context.getString(R.string.EGR_system));
                            holder.dtcSystemValueText.setText(gerneralInfo.monitorStatusDtcCleared.egrSystem);
                        }else {
                            holder.dtcSystemLayout.setVisibility(View.GONE);
                        }
                        // left side label,  right side value
                        if (Utils.isValidString(gerneralInfo.monitorStatusDtcCleared.oxygenSensorHeater)){
                            holder.dtcHeaterLayout.setVisibility(View.VISIBLE);
                            holder.dtcHeaterKeyText.setText(context.getString(R.string.oxygen_sensor_heater));
                            holder.dtcHeaterValueText.setText(gerneralInfo.monitorStatusDtcCleared.oxygenSensorHeater);
                        }else {
                            holder.dtcHeaterLayout.setVisibility(View.GONE);
                        }
                        // left side label,  right side value
                        if (Utils.isValidString(gerneralInfo.monitorStatusDtcCleared.oxygenSensor)){
                            holder.dtcSensorLayout.setVisibility(View.VISIBLE);
                            holder.dtcSensorKeyText.setText(context.getString(R.string.oxygen_sensor));
                            holder.dtcSensorValueText.setText(gerneralInfo.monitorStatusDtcCleared.oxygenSensor);
                        }else {
                            holder.dtcSensorLayout.setVisibility(View.GONE);
                        }
                        // left side label,  right side value
                        if (Utils.isValidString(gerneralInfo.monitorStatusDtcCleared.evaporativeSystem)){
                            holder.dtcEvaporativeLayout.setVisibility(View.VISIBLE);
                            holder.dtcEvaporativeKeyText.setText(context.getString(R.string.evaporative_system));
                            holder.dtcEvaporativeValueText.setText(gerneralInfo.monitorStatusDtcCleared.evaporativeSystem);
                        }else {
                            holder.dtcEvaporativeLayout.setVisibility(View.GONE);
                        }
                        // left side label,  right side value
                        if (Utils.isValidString(gerneralInfo.monitorStatusDtcCleared.catalyst)){
                            holder.dtcCatalystLayout.setVisibility(View.VISIBLE);
                            holder.dtcCatalystKeyText.setText(context.getString(R.string.catalyst));
                            holder.dtcCatalystValueText.setText(gerneralInfo.monitorStatusDtcCleared.catalyst);
                        }else {
                            holder.dtcCatalystLayout.setVisibility(View.GONE);
                        }
                    }else {
                        // When the group object is null, only the outer dtcLayout is hidden; the
                        // five sub-line layouts keep whatever visibility the card's previous
                        // binding gave them.
                        holder.dtcLayout.setVisibility(View.GONE);
                    }

                    // title, subTitle
                    if (gerneralInfo.monitorStatusThisDriveCycle != null){
                        // Same structure as the group above, reading the same five field names
                        // from monitorStatusThisDriveCycle and writing to the drive views. The
                        // five sub-line labels are shared with that group; only the header string
                        // differs.
                        holder.driveLayout.setVisibility(View.VISIBLE);
                        holder.driveText.setText(context.getString(R.string.monitor_status_this_drive_cycle));

                        // left side label,  right side value
                        if (Utils.isValidString(gerneralInfo.monitorStatusThisDriveCycle.egrSystem)){
                            holder.driveSystemLayout.setVisibility(View.VISIBLE);
                            holder.driveSystemKeyText.setText(context.getString(R.string.EGR_system));
                            holder.driveSystemValueText.setText(gerneralInfo.monitorStatusThisDriveCycle.egrSystem);
                        }else {
                            holder.driveSystemLayout.setVisibility(View.GONE);
                        }
                        // left side label,  right side value
                        if (Utils.isValidString(gerneralInfo.monitorStatusThisDriveCycle.oxygenSensorHeater)){
                            holder.driveHeaterLayout.setVisibility(View.VISIBLE);
                            holder.driveHeaterKeyText.setText(context.getString(R.string.oxygen_sensor_heater));
                            holder.driveHeaterValueText.setText(gerneralInfo.monitorStatusThisDriveCycle.oxygenSensorHeater);
                        }else {
                            holder.driveHeaterLayout.setVisibility(View.GONE);
                        }
                        // left side label,  right side value
                        if (Utils.isValidString(gerneralInfo.monitorStatusThisDriveCycle.oxygenSensor)){
                            holder.driveSensorLayout.setVisibility(View.VISIBLE);
                            holder.driveSensorKeyText.setText(context.getString(R.string.oxygen_sensor));
                            holder.driveSensorValueText.setText(gerneralInfo.monitorStatusThisDriveCycle.oxygenSensor);
                        }else {
                            holder.driveSensorLayout.setVisibility(View.GONE);
                        }
                        // left side label,  right side value
                        if (Utils.isValidString(gerneralInfo.monitorStatusThisDriveCycle.evaporativeSystem)){
                            holder.driveEvaporativeLayout.setVisibility(View.VISIBLE);
                            holder.driveEvaporativeKeyText.setText(context.getString(R.string.evaporative_system));
                            holder.driveEvaporativeValueText.setText(gerneralInfo.monitorStatusThisDriveCycle.evaporativeSystem);
                        }else {
                            holder.driveEvaporativeLayout.setVisibility(View.GONE);
                        }
                        // left side label,  right side value
                        if (Utils.isValidString(gerneralInfo.monitorStatusThisDriveCycle.catalyst)){
                            holder.driveCatalystLayout.setVisibility(View.VISIBLE);
                            holder.driveCatalystKeyText.setText(context.getString(R.string.catalyst));
                            holder.driveCatalystValueText.setText(gerneralInfo.monitorStatusThisDriveCycle.catalyst);
                        }else {
                            holder.driveCatalystLayout.setVisibility(View.GONE);
                        }
                    }else {
                        // As with dtcLayout, hiding driveLayout leaves the visibilities of the
                        // drive sub-lines untouched.
                        holder.driveLayout.setVisibility(View.GONE);
                    }
                }
        }catch (Exception e){
            // Logs the message and also hands the exception to LogUtils.reportException with the
            // adapter's context. Nothing is rethrown, so RecyclerView goes on to bind other rows.
            LogUtils.logDebug(TAG, "8998- Exception is- "+e.getMessage());
            LogUtils.reportException(context, TAG, e);
        }
    }

    /**
     * Callback for taps on a whole card; it receives the adapter position read at the moment of
     * the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    OnItemClickListener onItemClickListener;

    /**
     * Can be called before or after holders exist, because each holder reads this field on every
     * tap rather than keeping a copy.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches every child view of one card so onBindViewHolder never searches the view tree. It is
     * an inner class so its click handler can reach the adapter's current listener.
     */
    public class GeneralInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView moduleNameText;

        public LinearLayout distanceTraveledLayout;
        public TextView distanceTraveledKeyText;
        public TextView distanceTraveledValueText;

        public LinearLayout warmUpsLayout;
        public TextView warmUpsKeyText;
        public TextView warmUpsValueText;

        public LinearLayout distanceTraveledCodeLayout;
        public TextView distanceTraveledCodeKeyText;
        public TextView distanceTraveledCodeValueText;

        public LinearLayout timeRunWithMalfunctionLayout;
        public TextView timeRunWithMalfunctionKeyText;
        public TextView timeRunWithMalfunctionValueText;

        /**
         * Header container and title text for the monitorStatusDtcCleared group. The five triples
         * below are its sub-lines, each made of a container, a label view and a value view.
         */
        public LinearLayout dtcLayout;
        public TextView dtcText;

        public LinearLayout dtcSystemLayout;
        public TextView dtcSystemKeyText;
        public TextView dtcSystemValueText;

        public LinearLayout dtcHeaterLayout;
        public TextView dtcHeaterKeyText;
        public TextView dtcHeaterValueText;

        public LinearLayout dtcSensorLayout;
        public TextView dtcSensorKeyText;
        public TextView dtcSensorValueText;

        public LinearLayout dtcEvaporativeLayout;
        public TextView dtcEvaporativeKeyText;
        public TextView dtcEvaporativeValueText;

        public LinearLayout dtcCatalystLayout;
        public TextView dtcCatalystKeyText;
        public TextView dtcCatalystValueText;

        /**
         * Header container and title text for the monitorStatusThisDriveCycle group, followed by
         * its five sub-line triples in the same order as the dtc ones.
         */
        public LinearLayout driveLayout;
        public TextView driveText;

        public LinearLayout driveSystemLayout;
        public TextView driveSystemKeyText;
        public TextView driveSystemValueText;

        public LinearLayout driveHeaterLayout;
        public TextView driveHeaterKeyText;
        public TextView driveHeaterValueText;

        public LinearLayout driveSensorLayout;
        public TextView driveSensorKeyText;
        public TextView driveSensorValueText;

        public LinearLayout driveEvaporativeLayout;
        public TextView driveEvaporativeKeyText;
        public TextView driveEvaporativeValueText;

        public LinearLayout driveCatalystLayout;
        public TextView driveCatalystKeyText;
        public TextView driveCatalystValueText;

        /**
         * Each id must exist in item_gerneral_info. An id not found there makes findViewById
         * return null, and the first bind that touches that field throws, which onBindViewHolder
         * catches.
         */
        public GeneralInfoViewHolder(View itemView) {
            super(itemView);

            moduleNameText = itemView.findViewById(R.id.tv_module_name);
            distanceTraveledLayout = itemView.findViewById(R.id.ll_distance_traveled);
            distanceTraveledKeyText = itemView.findViewById(R.id.tv_distance_traveled_key);
            distanceTraveledValueText = itemView.findViewById(R.id.tv_distance_traveled_value);

            warmUpsLayout = itemView.findViewById(R.id.ll_number_Of_warm_ups);
            warmUpsKeyText = itemView.findViewById(R.id.tv_number_Of_warm_ups_key);
            warmUpsValueText = itemView.findViewById(R.id.tv_number_Of_warm_ups_value);

            distanceTraveledCodeLayout = itemView.findViewById(R.id.ll_distance_traveled_code);
            distanceTraveledCodeKeyText = itemView.findViewById(R.id.tv_distance_traveled_code_key);
            distanceTraveledCodeValueText = itemView.findViewById(R.id.tv_distance_traveled_code_value);

            timeRunWithMalfunctionLayout = itemView.findViewById(R.id.ll_time_run_with_malfunction_code);
            timeRunWithMalfunctionKeyText = itemView.findViewById(R.id.tv_time_run_with_malfunction_key);
            timeRunWithMalfunctionValueText = itemView.findViewById(R.id.tv_time_run_with_malfunction_value);

            dtcLayout = itemView.findViewById(R.id.ll_dtc);
            dtcText = itemView.findViewById(R.id.tv_dtc);

            dtcSystemLayout = itemView.findViewById(R.id.ll_dtc_system);
            dtcSystemKeyText = itemView.findViewById(R.id.tv_dtc_system_key);
            dtcSystemValueText = itemView.findViewById(R.id.tv_dtc_system_value);

            dtcHeaterLayout = itemView.findViewById(R.id.ll_dtc_heater);
            dtcHeaterKeyText = itemView.findViewById(R.id.tv_dtc_heater_key);
            dtcHeaterValueText = itemView.findViewById(R.id.tv_dtc_heater_value);

            dtcSensorLayout = itemView.findViewById(R.id.ll_dtc_sensor);
            dtcSensorKeyText = itemView.findViewById(R.id.tv_dtc_sensor_key);
            dtcSensorValueText = itemView.findViewById(R.id.tv_dtc_sensor_value);

            dtcEvaporativeLayout = itemView.findViewById(R.id.ll_dtc_evaporative);
            dtcEvaporativeKeyText = itemView.findViewById(R.id.tv_dtc_evaporativ_key);
            dtcEvaporativeValueText = itemView.findViewById(R.id.tv_dtc_evaporativ_value);

            dtcCatalystLayout = itemView.findViewById(R.id.ll_dtc_catalyst);
            dtcCatalystKeyText = itemView.findViewById(R.id.tv_dtc_catalyst_key);
            dtcCatalystValueText = itemView.findViewById(R.id.tv_dtc_catalyst_value);

            driveLayout = itemView.findViewById(R.id.ll_drive);
            driveText = itemView.findViewById(R.id.tv_drive);
            driveSystemLayout = itemView.findViewById(R.id.ll_drive_system);
            driveSystemKeyText = itemView.findViewById(R.id.tv_drive_system_key);
            driveSystemValueText = itemView.findViewById(R.id.tv_drive_system_value);

            driveHeaterLayout = itemView.findViewById(R.id.ll_drive_heater);
            driveHeaterKeyText = itemView.findViewById(R.id.tv_drive_heater_key);
            driveHeaterValueText = itemView.findViewById(R.id.tv_drive_heater_value);

            driveSensorLayout = itemView.findViewById(R.id.ll_drive_sensor);
            driveSensorKeyText = itemView.findViewById(R.id.tv_drive_sensor_key);
            driveSensorValueText = itemView.findViewById(R.id.tv_drive_sensor_value);

            driveEvaporativeLayout = itemView.findViewById(R.id.ll_drive_evaporative);
            driveEvaporativeKeyText = itemView.findViewById(R.id.tv_drive_evaporativ_key);
            driveEvaporativeValueText = itemView.findViewById(R.id.tv_drive_evaporativ_value);

            driveCatalystLayout = itemView.findViewById(R.id.ll_drive_catalyst);
            driveCatalystKeyText = itemView.findViewById(R.id.tv_drive_catalyst_key);
            driveCatalystValueText = itemView.findViewById(R.id.tv_drive_catalyst_value);

            // The listener is checked for null on each tap. getAdapterPosition is read at tap
            // time, so it follows later inserts or moves, and it is RecyclerView.NO_POSITION (-1)
            // while the holder's position is unknown, such as during the pending layout after a
            // data change.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOuterAdapter().onItemClickListener != null) {
                        getOuterAdapter().onItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Returns the enclosing adapter instance, whose listener field the click handler reads.
         */
        final GengeralInfoDetailsAdapter getOuterAdapter() {
            return GengeralInfoDetailsAdapter.this;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is exactly the backing list size, including any null entries, which bind
        // as unchanged cards.
        return aryGerneralInfo.size();
    }

    /**
     * Replaces rather than appends. The list is cleared, the caller's items are copied in so later
     * changes to the caller's list do not reach the adapter, and notifyDataSetChanged rebinds
     * every visible card. A null argument throws after the clear: the exception is printed, the
     * list stays empty and no notify is sent.
     */
    public void addAll(List<GeneralInfo> AllList) {
        try {
            aryGerneralInfo.clear();
            aryGerneralInfo.addAll(AllList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
