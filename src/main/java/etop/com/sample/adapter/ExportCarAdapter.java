/*
 * Binds a list of CarDetails records to vehicle rows in a RecyclerView and forwards taps on those
 * rows to callbacks. Each row shows a selection radio, a thumbnail taken from the first entry
 * parsed out of image1, a name, a masked field1, and scanDate formatted as a date. If the adapter
 * was built with isMileage true, the row also shows status icons picked by the code held in
 * image5. The holder wires six click targets to six optional listeners, and each passes the row's
 * adapter position. Selection lives in each model's selected flag; addAll and the three selection
 * methods change the data and then trigger a full refresh.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vtscan.asian.chinese.R;

import etop.com.sample.model.CarDetails;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExportCarAdapter extends RecyclerView.Adapter<ExportCarAdapter.ExportCarViewHolder> {

    /**
     * Backing list owned by the adapter. addAll replaces its contents, the selection methods
     * change its elements in place, and getItemCount reports its size.
     */
    ArrayList<CarDetails> aryCarDetails = new ArrayList<>();
    Context context;
    private String TAG = "ExportCarAdapter";
    /**
     * Each of these stays null until its setter is called. A tap on a target whose listener is
     * null does nothing.
     */
    ExportCarItemListener onItemClickListner,onItemSelectClickListener,onEditClickListener,onDeleteClickListener,
    onClickHelpUsListener, onClickMileageListener;
    /**
     * Set once in the constructor. When false, every row hides its status area whatever image5
     * holds.
     */
    boolean isCheckMileage;

    public ExportCarAdapter(Context context, boolean isMileage) {
        this.context = context;
        this.isCheckMileage=isMileage;
    }

    @Override
    public ExportCarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_vehicle_export, parent, false);
        ExportCarViewHolder contactViewHolder = new ExportCarViewHolder(view);
        return contactViewHolder;
    }

    @Override
    public void onBindViewHolder(ExportCarViewHolder holder, int position) {

        // If any step throws, LogUtils.reportException reports it and the rest of this bind is
        // skipped. A recycled row can then keep text or icons from the item it showed before.
        try {
            CarDetails carDetailsModel = aryCarDetails.get(position);

            // Both branches set the icon and the tint, because a recycled holder would otherwise
            // keep the look of the previous row.
            if (carDetailsModel.selected) {
                holder.selectionIcon.setImageResource(R.drawable.ic_radio_select);
                holder.selectionIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorTheme));

            } else {
                holder.selectionIcon.setImageResource(R.drawable.ic_radio_unselect);
                holder.selectionIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorTextHint));

            }


            // A load still running for the row this holder showed before must not land here.
            Glide.with(context).clear(holder.vehicleImage);
            if (Utils.isValidString(carDetailsModel.image1)) {

                // Failures here are logged, and the view falls back to the placeholder.
                try {
                    // Only the first parsed entry is shown. Its image value is used as a local
                    // file path, and Glide loads it only if that file exists; otherwise the
                    // placeholder is shown.
                    ArrayList<ImageModel2> aryImage = Utils.parseTemplates(carDetailsModel.image1);

                    if (aryImage != null && aryImage.size() > 0) {
                        File myFile = new File(aryImage.get(0).image);

                        if (myFile.exists()) {
                            Glide.with(context).load(aryImage.get(0).image).apply(Utils.buildImageRequestOptions(500)).into(holder.vehicleImage);
                        } else {
                            holder.vehicleImage.setImageResource(R.drawable.ic_placeholder);
                        }

                    } else {
                        holder.vehicleImage.setImageResource(R.drawable.ic_placeholder);
                    }

                } catch (Exception e) {
                    LogUtils.logDebug(TAG, "525252s- " + e.getMessage());
                    holder.vehicleImage.setImageResource(R.drawable.ic_placeholder);
                }


            } else
                holder.vehicleImage.setImageResource(R.drawable.ic_placeholder);


            // The row's name line comes from field4.
            holder.nameText.setText(carDetailsModel.field4);

            // The end index is derived from the length. For a 17-character field1 the mask call
            // gets start 0, end 12 and mask character 'x'. For a field1 shorter than five
            // characters, the end is negative.
            holder.vinText.setText(Utils.maskText(carDetailsModel.field1, 0, carDetailsModel.field1.length() - 5, 'x'));



            Calendar cal = Calendar.getInstance();
            // scanDate must hold epoch milliseconds as a decimal string. A non-numeric value
            // throws NumberFormatException, which the outer catch reports.
            cal.setTimeInMillis(Long.parseLong(carDetailsModel.scanDate));
            // The pattern uses a two-digit day, a short month name, a four-digit year and a
            // 12-hour clock with an AM/PM marker, all in the default locale. A new formatter is
            // built on each bind.
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            holder.dateText.setText(df.format(cal.getTime()));


            // The mileage status code decides which status icons are shown
            if(isCheckMileage)
            {
                // The status area is made visible and the help icon hidden before the code check.
                // Codes 1 to 6 each turn the help icon back on, and any other code hides the whole
                // status area instead.
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.helpUsIcon.setVisibility(View.GONE);

                // Code "1" shows the submitted text and the send-report icon and hides the mileage
                // icon. Codes "2" and "3" show the mileage icon with a normal or abnormal status
                // icon. Codes "4", "5" and "6" hide both the mileage icon and the submitted text
                // and differ only in the status icon.
                if (carDetailsModel.image5.equals("1")) {
                    holder.helpUsIcon.setVisibility(View.VISIBLE);
                    holder.mileageIcon.setVisibility(View.GONE);
                    holder.submittedText.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.ic_send_report);
                } else if (carDetailsModel.image5.equals("2")) {
                    holder.helpUsIcon.setVisibility(View.VISIBLE);
                    holder.submittedText.setVisibility(View.GONE);
                    holder.mileageIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.ic_normal);

                } else if (carDetailsModel.image5.equals("3")) {
                    holder.helpUsIcon.setVisibility(View.VISIBLE);
                    holder.submittedText.setVisibility(View.GONE);
                    holder.mileageIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.ic_abnormal);

                } else if (carDetailsModel.image5.equals("4")) {
                    holder.helpUsIcon.setVisibility(View.VISIBLE);
                    holder.submittedText.setVisibility(View.GONE);
                    holder.mileageIcon.setVisibility(View.GONE);
                    holder.statusIcon.setImageResource(R.drawable.ic_traffic_not_support);

                } else if (carDetailsModel.image5.equals("5")) {
                    holder.helpUsIcon.setVisibility(View.VISIBLE);
                    holder.submittedText.setVisibility(View.GONE);
                    holder.mileageIcon.setVisibility(View.GONE);
                    holder.statusIcon.setImageResource(R.drawable.ic_yellow);

                } else if (carDetailsModel.image5.equals("6")) {
                    holder.submittedText.setVisibility(View.GONE);
                    holder.mileageIcon.setVisibility(View.GONE);
                    holder.helpUsIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.ic_traffic_not_match);
                } else {
                    // INVISIBLE keeps the status area's space in the row layout, while GONE would
                    // remove it.
                    holder.statusLayout.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                // With the mileage check off, the status area is hidden the same way as for an
                // unknown code, so its space stays in the row.
                holder.statusLayout.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            LogUtils.reportException(context, TAG, e);
        }


    }


    /**
     * Each setter replaces the listener held before it. Passing null turns that click target off.
     */
    public void setOnItemClickListner(ExportCarAdapter.ExportCarItemListener onItemClickListner) {

        this.onItemClickListner = onItemClickListner;
    }


    public void setOnItemSelectClickListner(ExportCarAdapter.ExportCarItemListener onItemClickListner) {

        this.onItemSelectClickListener = onItemClickListner;
    }

    public void setOnItemEditClickListner(ExportCarAdapter.ExportCarItemListener onItemClickListner) {

        this.onEditClickListener = onItemClickListner;
    }

    public void setOnItemDeleteClickListner(ExportCarAdapter.ExportCarItemListener onItemClickListner) {

        this.onDeleteClickListener = onItemClickListner;
    }

    public void setOnItemHelpUsClickListener(ExportCarAdapter.ExportCarItemListener onItemClickListener) {
        this.onClickHelpUsListener = onItemClickListener;
    }

    public void setOnItemMileageClickListener(ExportCarAdapter.ExportCarItemListener onItemClickListener) {
        this.onClickMileageListener = onItemClickListener;
    }




    @Override
    public int getItemCount() {
        return aryCarDetails.size();
    }

    /**
     * Replaces the contents rather than appending to them: the list is cleared and then refilled
     * with the caller's element references. Selection flags set later are therefore visible
     * through the caller's own objects.
     */
    public void addAll(List<CarDetails> AllCarList) {
        try {

            aryCarDetails.clear();
            aryCarDetails.addAll(AllCarList);
            // One full refresh rebinds every visible row, because no item-level change notices are
            // sent.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Views are looked up once for each holder. The click handlers are installed here, but they
     * read the adapter's listener fields only when a tap happens, so listeners set after rows
     * exist still take effect.
     */
    public class ExportCarViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, vinText,  dateText,submittedText;
        ImageView selectionIcon,vehicleImage,statusIcon,mileageIcon;
        ImageView editIcon,deleteIcon,helpUsIcon;
        LinearLayout statusLayout,itemLayout;

        public ExportCarViewHolder(View view) {
            super(view);

            selectionIcon=view.findViewById(R.id.iv_selection);
            vehicleImage=view.findViewById(R.id.iv_vehicle_image);
            nameText = view.findViewById(R.id.tv_vehicle_name);
            vinText = view.findViewById(R.id.tv_vin);
            dateText = view.findViewById(R.id.tv_date);
            helpUsIcon= view.findViewById(R.id.iv_help_us);
            statusLayout=view.findViewById(R.id.ll_status);
            submittedText=view.findViewById(R.id.tv_submitted);
            mileageIcon=view.findViewById(R.id.iv_mileage);
            statusIcon=view.findViewById(R.id.iv_status);
            deleteIcon=view.findViewById(R.id.imdelete);
            itemLayout=view.findViewById(R.id.lnitem);
            editIcon=view.findViewById(R.id.imedit);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListner != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the
                        // holder's position is not known, for example just after a removal before
                        // layout. Listeners receive that value unchanged.
                        onItemClickListner.onItemClick(getAdapterPosition());
                    }
                }
            });

            selectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectClickListener != null) {
                        onItemSelectClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onEditClickListener != null) {
                        onEditClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteClickListener != null) {
                        onDeleteClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            helpUsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickHelpUsListener != null) {
                        onClickHelpUsListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            // A tap anywhere in the status area, not only on the mileage icon, goes to the mileage
            // listener.
            statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickMileageListener != null) {
                        onClickMileageListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

    }


    // Item ClickListener For RecyclerView
    public interface ExportCarItemListener {
        void onItemClick(int position);
    }

    /**
     * Sets the flag on every element, then sends one full refresh so every visible radio redraws.
     */
    public void SelectAllItems() {
        for (int i = 0; i < aryCarDetails.size(); i++) {
            aryCarDetails.get(i).selected = true;
        }

        notifyDataSetChanged();

    }

    /**
     * Same as SelectAllItems, with every flag cleared.
     */
    public void UnSelectAllItems() {
        for (int i = 0; i < aryCarDetails.size(); i++) {
            aryCarDetails.get(i).selected = false;
        }

        notifyDataSetChanged();

    }


    /**
     * Matches elements by itemId, not by list index. An element ends up selected only if its
     * itemId appears in arySelection, and all others are deselected. For example, itemIds [7, 9,
     * 12] with a selection of [9] leave only the second row selected. An empty selection deselects
     * every row.
     */
    public void SelectPosition(ArrayList<Integer> arySelection) {


        for (int i = 0; i < aryCarDetails.size(); i++) {
            CarDetails carDetailsModel = aryCarDetails.get(i);

            if (arySelection.size() > 0 && arySelection.contains(aryCarDetails.get(i).itemId))
                carDetailsModel.selected = true;
            else
                carDetailsModel.selected = false;

            // This writes back the same instance, so the list keeps the same objects; the flag was
            // already changed on that shared object.
            aryCarDetails.set(i, carDetailsModel);
        }

        notifyDataSetChanged();

    }
}
