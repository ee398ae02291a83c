package etop.com.sample.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mjdev.libaums.fs.UsbFile;
import com.vtscan.asian.chinese.R;

import etop.com.sample.fragments.ExplorerFragment;
import etop.com.sample.recyclerview.RecyclerItemTouchListener;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lists the entries of one folder of a USB drive, folders first, sorted by Utils.fileComparator in
 * the order ExplorerFragment.sortAscending gives. Each row shows the name and the modified date, and
 * files picked into Utils.usbFiles show as selected.
 */
public class UsbFilesSelectionAdapter extends RecyclerView.Adapter<UsbFilesSelectionAdapter.UsbFileViewHolder> {

    private static final String TAG = "UsbFilesSelectionAdapter";

    private final Context context;
    private UsbFile currentDir;
    private List<UsbFile> files = new ArrayList<>();

    /**
     * Lists dir right away. Row taps are reported by the touch listener the caller attaches to the
     * RecyclerView, so the rows need no click handlers of their own.
     */
    public UsbFilesSelectionAdapter(Context context, UsbFile dir, RecyclerItemTouchListener touchListener) {
        this.context = context;
        this.currentDir = dir;
        refresh();
    }

    public UsbFile getCurrentDir() {
        return currentDir;
    }

    /**
     * The new folder is listed on the next refresh().
     */
    public void setCurrentDir(UsbFile dir) {
        currentDir = dir;
    }

    public List<UsbFile> getFiles() {
        return files;
    }

    public UsbFile getItem(int position) {
        return files.get(position);
    }

    /**
     * Lists the current folder again and sorts it. If the drive cannot be read, the list is left
     * empty.
     */
    public void refresh() {
        List<UsbFile> listed = new ArrayList<>();
        try {
            listed.addAll(Arrays.asList(currentDir.listFiles()));
            Collections.sort(listed, ExplorerFragment.sortAscending ? Utils.fileComparator : DESCENDING);
        } catch (IOException e) {
            LogUtils.logDebug(TAG, "error listing the folder- " + e.getMessage());
            LogUtils.reportException(context, TAG, e);
        }
        files = listed;
        notifyDataSetChanged();
    }

    /**
     * The entry of Utils.usbFiles that is the same file as file, or null. libaums makes new UsbFile
     * objects on each listing, equal only to themselves, so files are matched by their path.
     */
    public static UsbFile findPicked(UsbFile file) {
        for (UsbFile picked : Utils.usbFiles) {
            if (path(picked).equals(path(file))) {
                return picked;
            }
        }
        return null;
    }

    private static String path(UsbFile file) {
        return file.isRoot() ? "" : path(file.getParent()) + "/" + file.getName();
    }

    /**
     * Utils.fileComparator reversed, except that folders stay before files.
     */
    private static final Comparator<UsbFile> DESCENDING = new Comparator<UsbFile>() {
        @Override
        public int compare(UsbFile lhs, UsbFile rhs) {
            if (lhs.isDirectory() != rhs.isDirectory()) {
                return lhs.isDirectory() ? -1 : 1;
            }
            return Utils.fileComparator.compare(rhs, lhs);
        }
    };

    @Override
    public UsbFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list, parent, false);
        return new UsbFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UsbFileViewHolder holder, int position) {
        UsbFile file = files.get(position);
        holder.nameText.setText(file.getName());

        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a");
        holder.dateText.setText(df.format(new Date(file.lastModified())));

        // Only files can be picked, so folders show no selection mark.
        if (file.isDirectory()) {
            holder.selectionIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.selectionIcon.setVisibility(View.VISIBLE);
            if (findPicked(file) != null) {
                holder.selectionIcon.setImageResource(R.drawable.ic_radio_select);
                holder.selectionIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorTheme));
            } else {
                holder.selectionIcon.setImageResource(R.drawable.ic_radio_unselect);
                holder.selectionIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorTextHint));
            }
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Uses the file list row of the app; its import, rename and delete icons are not needed here.
     */
    public class UsbFileViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, dateText;
        ImageView selectionIcon;

        public UsbFileViewHolder(View view) {
            super(view);
            selectionIcon = view.findViewById(R.id.iv_selection);
            nameText = view.findViewById(R.id.tv_vehicle_name);
            dateText = view.findViewById(R.id.tv_date);
            view.findViewById(R.id.iv_import).setVisibility(View.GONE);
            view.findViewById(R.id.iv_rename).setVisibility(View.GONE);
            view.findViewById(R.id.iv_delete).setVisibility(View.GONE);
        }
    }
}
