/*
 * Displays a plain list of option strings in a RecyclerView, one text row per string. addAll
 * replaces the stored strings and triggers a full rebind, and onBindViewHolder sets each row's
 * text from the string at its position.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import java.util.ArrayList;
import java.util.List;

public class SubOptionAdapter extends RecyclerView.Adapter<SubOptionAdapter.OptionViewHolder> {
    Context context;
    /**
     * Filled by addAll, which copies the caller's strings, so later changes to the caller's list
     * are not shown until addAll runs again.
     */
    ArrayList<String> aryOption = new ArrayList<>();

    public SubOptionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_display_meta_data_option, parent, false);
        return new OptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        holder.optionNameView.setText(aryOption.get(position));
    }

    @Override
    public int getItemCount() {
        return aryOption.size();
    }

    /**
     * Clears, refills and rebinds all rows. A null list throws after the clear, so the exception
     * is printed, the old options are gone and no change notification is sent.
     */
    public void addAll(List<String> AllCarList) {
        try {
            aryOption.clear();
            aryOption.addAll(AllCarList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder{
        TextView optionNameView;
        public OptionViewHolder(View itemView) {
            super(itemView);
            optionNameView = (TextView) itemView.findViewById(R.id.tv_option_name);
        }
    }
}
