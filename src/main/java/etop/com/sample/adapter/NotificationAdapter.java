/*
 * Shows notification messages with a title, a description, a relative time and a selection icon,
 * and keeps a selected flag on each message for multi-select. addAll replaces the list.
 * SelectAllItems, UnSelectAllItems and SelectPosition change the selected flags on the stored
 * Message2 objects and then rebind all rows, and onBindViewHolder draws the icon from that flag.
 * Three separate callbacks receive the adapter position: a tap on the row, a tap on the selection
 * icon, and a tap on the time text.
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

import etop.com.sample.model.Message2;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    String TAG = getClass().getName();
    Context context;
    /**
     * Three independent callbacks, each null until its setter runs; a click whose callback is
     * unset does nothing.
     */
    NotificationItemClickListener onItemClickListener, onItemSelectClickListener, onClickTimeListener;
    /**
     * Holds the same Message2 objects the caller passed to addAll, so the selection methods change
     * the selected flag on the caller's objects too.
     */
    List<Message2> notificationList = new ArrayList<>();

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(NotificationItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemSelectClickListner(NotificationItemClickListener onItemClickListner) {
        this.onItemSelectClickListener = onItemClickListner;
    }

    public void setOnItemTimeClickListner(NotificationItemClickListener onItemClickListner) {
        this.onClickTimeListener = onItemClickListner;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        Message2 messageInfo = notificationList.get(position);
        holder.titleView.setText(messageInfo.messageTitle);
        holder.descriptionView.setText(messageInfo.messageDescription);
        // Shows the time as text from Utils.timeAgo, built from messageDate with the context,
        // rather than the stored date itself.
        holder.timeView.setText(Utils.timeAgo(context, messageInfo.messageDate));
        // The selected flag picks both the icon and its tint, colorTheme when selected and
        // colorTextHint otherwise. Both branches set both, so a recycled row never keeps the other
        // state's look.
        if (messageInfo.selected) {
            holder.selectionIcon.setImageResource(R.drawable.ic_radio_select);
            holder.selectionIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorTheme));
        } else {
            holder.selectionIcon.setImageResource(R.drawable.ic_radio_unselect);
            holder.selectionIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorTextHint));
        }
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    /**
     * A null list throws after the clear, so the exception is printed, the old messages are gone
     * and no change notification is sent.
     */
    public void addAll(List<Message2> notilist) {
        try {
            notificationList.clear();
            notificationList.addAll(notilist);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every stored message selected, then rebinds all rows; on an empty list only the
     * notification runs.
     */
    public void SelectAllItems() {
        for (int i = 0; i < notificationList.size(); i++) {
            notificationList.get(i).selected = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the flag on every stored message, then rebinds all rows.
     */
    public void UnSelectAllItems() {
        for (int i = 0; i < notificationList.size(); i++) {
            notificationList.get(i).selected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Makes the flags match a list of ids: a message is selected only when arySelection contains
     * its messageId, so any message not listed is deselected, and ids with no matching message are
     * ignored. contains compares with equals, so "12" does not match " 12".
     */
    public void SelectPosition(ArrayList<String> arySelection) {
        for (int i = 0; i < notificationList.size(); i++) {
            Message2 messageModel = notificationList.get(i);
            if (arySelection.contains(notificationList.get(i).messageId)) {
                messageModel.selected = true;
            } else {
                messageModel.selected = false;
            }
            notificationList.set(i, messageModel);
        }
        notifyDataSetChanged();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView,descriptionView, timeView;
        ImageView selectionIcon;
        public NotificationViewHolder(View view) {
            super(view);

            selectionIcon = (ImageView) view.findViewById(R.id.iv_selection);
            titleView = (TextView) view.findViewById(R.id.tv_noti_title);
            descriptionView = (TextView) view.findViewById(R.id.tv_noti_dec);
            timeView = (TextView) view.findViewById(R.id.tv_noti_time);

            // Handles a tap anywhere on the row that the icon and time listeners below do not
            // claim.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
            // Because the icon has its own click listener, a tap on it goes to
            // onItemSelectClickListener instead of the row callback.
            selectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectClickListener != null) {
                        onItemSelectClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
            // Likewise, a tap on the time text goes to onClickTimeListener instead of the row
            // callback.
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickTimeListener != null) {
                        onClickTimeListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface NotificationItemClickListener {
        void onItemClick(int pos);
    }
}
