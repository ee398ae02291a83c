/*
 * Binds a list of FileModel records to file rows in a RecyclerView and forwards taps to optional
 * callbacks. Each row shows a selection radio, the file name and the modified time formatted as a
 * date. It also shows an import icon, but only when the adapter was built with status true. The
 * holder routes taps on the whole row and on the selection, import, rename and delete icons to
 * five listeners, each given the adapter position. Selection lives in each model's selected flag;
 * addAll, SelectPosition and the select-all methods each end with a full refresh.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.model.FileModel;
import etop.com.sample.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileListAdapter  extends RecyclerView.Adapter<FileListAdapter.FileListViewHolder>{

    /**
     * Backing list owned by the adapter. It is replaced by addAll, changed in place by the
     * selection methods, and measured by getItemCount.
     */
    ArrayList<FileModel> aryFileList = new ArrayList<>();
    Context context;
    private String TAG = "DiagnosticsCardAdapter";
     /**
      * Each of these stays null until its setter is called, and taps on that target are ignored
      * while it is null.
      */
     FileListItemListener onItemClickListener,onItemSelectClickListener,onImportClickListener,
             onEditClickListener,onDeleteClickListener;

    /**
     * Set once in the constructor. It decides whether every row shows or hides the import icon.
     */
    boolean status;
    public FileListAdapter(Context context, boolean status) {
        this.context = context;
        this.status=status;
    }

    @Override
    public FileListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_file_list, parent, false);
        FileListViewHolder contactViewHolder = new FileListViewHolder(view);
        return contactViewHolder;
    }

    @Override
    public void onBindViewHolder(FileListViewHolder holder, int pos) {

        // If any step throws, it is reported and the rest of this bind is skipped, so a recycled
        // row may keep values it showed before.
        try {
            FileModel fileMode = aryFileList.get(pos);
            // The icon and tint are set in both branches, because recycled holders keep the state
            // of the previous row.
            if (fileMode.selected) {
                holder.selectionIcon.setImageResource(R.drawable.ic_radio_select);
                holder.selectionIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorTheme));

            } else {
                holder.selectionIcon.setImageResource(R.drawable.ic_radio_unselect);
                holder.selectionIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorTextHint));

            }

            holder.nameText.setText(fileMode.fileName);

            // Both branches set visibility for the same reason: a recycled row must not keep the
            // other state.
            if(status){
                holder.importIcon.setVisibility(View.VISIBLE);
            }else{
                holder.importIcon.setVisibility(View.GONE);
            }

            Calendar cal = Calendar.getInstance();
            // modifiedDate is used directly as epoch milliseconds and formatted in the default
            // locale with a 12-hour clock.
            cal.setTimeInMillis(fileMode.modifiedDate);
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            holder.dateText.setText(df.format(cal.getTime()));

        } catch (Exception e) {
            LogUtils.reportException(context, TAG, e);
        }
    }


    public void setOnItemClickListener(FileListAdapter.FileListItemListener onItemClickListener) {

        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemSelectClickListener(FileListAdapter.FileListItemListener onItemClickListener) {

        this.onItemSelectClickListener = onItemClickListener;
    }

    public void setOnItemImportClickListener(FileListAdapter.FileListItemListener onItemClickListener){
        this.onImportClickListener=onItemClickListener;
    }

    public void setOnItemEditClickListener(FileListItemListener onItemClickListener) {
        this.onEditClickListener = onItemClickListener;
    }

    public void setOnItemDeleteClickListener(FileListItemListener onItemClickListener) {
        this.onDeleteClickListener = onItemClickListener;
    }


    @Override
    public int getItemCount() {
        return aryFileList.size();
    }

    /**
     * Clears the list and then copies in the caller's element references, so later flag changes
     * also show through the caller's objects.
     */
    public void addAll(List<FileModel> AllCarList) {
        try {

            aryFileList.clear();
            aryFileList.addAll(AllCarList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The views are looked up once. The click handlers read the listener fields only when a tap
     * happens, so the setters may be called before or after rows exist.
     */
    public class FileListViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, dateText;
        ImageView selectionIcon,renameIcon,deleteIcon;
        ImageView importIcon;

        public FileListViewHolder(View view) {
            super(view);


            selectionIcon = view.findViewById(R.id.iv_selection);
            nameText= view.findViewById(R.id.tv_vehicle_name);
            dateText= view.findViewById(R.id.tv_date);
            importIcon=view.findViewById(R.id.iv_import);
            renameIcon=view.findViewById(R.id.iv_rename);
            deleteIcon=view.findViewById(R.id.iv_delete);

            // The listener is on the row view itself. Icons that have their own click listeners
            // handle their own taps, so those taps do not also reach the row listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                        // being removed, and listeners receive it as is.
                        onItemClickListener.onItemClick(getAdapterPosition());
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

            importIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(onImportClickListener!=null){
                        onImportClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            // The rename icon forwards to the edit listener.
            renameIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(onEditClickListener!=null){
                        onEditClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(onDeleteClickListener!=null){
                        onDeleteClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

    }


    // Item ClickListener For RecyclerView
    public interface FileListItemListener {
        void onItemClick(int position);
    }

    /**
     * Matches elements by fileName using String equality, which is case-sensitive. Every element
     * whose name appears in arySelection is selected, and all others are cleared, so two entries
     * with the same name are selected together. For example, names [a.txt, b.txt] with a selection
     * of [b.txt] leave only the second row selected. An empty selection deselects every row.
     */
    public void SelectPosition(ArrayList<String> arySelection) {


        for (int i = 0; i < aryFileList.size(); i++) {
            FileModel fileModel = aryFileList.get(i);

            if (arySelection.contains(aryFileList.get(i).fileName))
                fileModel.selected = true;
            else
                fileModel.selected = false;

            aryFileList.set(i, fileModel);
        }

        notifyDataSetChanged();

    }

    /**
     * Sets every flag, then sends one full refresh; UnSelectAllItems below does the same with
     * every flag cleared.
     */
    public void SelectAllItems() {
        for (int i = 0; i < aryFileList.size(); i++) {
            aryFileList.get(i).selected = true;
        }

        notifyDataSetChanged();

    }

    public void UnSelectAllItems() {
        for (int i = 0; i < aryFileList.size(); i++) {
            aryFileList.get(i).selected = false;
        }

        notifyDataSetChanged();

    }

}
