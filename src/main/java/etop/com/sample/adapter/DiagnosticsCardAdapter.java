/*
 * Renders diagnostic summary tiles from KeyValue items, each tile a fixed height equal to the
 * width passed at construction. Binding fills the value text (line-limited per item), the key and
 * an optional second value. It then chooses an icon and background colour by comparing the key
 * with string resources. The caller replaces the data through addAll, and tile clicks are
 * forwarded by adapter position to an optional listener.
 */
package etop.com.sample.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.model.KeyValue;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import etop.com.sample.view.AutoResizeTextViewPrimary;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticsCardAdapter extends RecyclerView.Adapter<DiagnosticsCardAdapter.DiagnosticViewHolder> {
    private String TAG = "DiagnosticsCardAdapter";
    ArrayList<KeyValue> aryDiagnosticValue = new ArrayList<>();
    Context context;
    OnItemClickListener onItemClickListener;
    /**
     * Tile height in pixels as given by the caller; every bound tile's layout height is set to it,
     * so passing the column width yields square tiles.
     */
    int width;

    public DiagnosticsCardAdapter(Context context, int w) {
        this.context = context;
        width = w;
    }

    @Override
    public DiagnosticsCardAdapter.DiagnosticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_diagnostic_grid, parent, false);
        return new DiagnosticsCardAdapter.DiagnosticViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DiagnosticsCardAdapter.DiagnosticViewHolder holder, int pos) {
        try {
            // Height is rewritten on each bind so recycled tiles keep the size; width is left to
            // the layout.
            ViewGroup.LayoutParams params = holder.mainLayout.getLayoutParams();
            params.height = width;
            holder.mainLayout.setLayoutParams(params);
            KeyValue diagnosticModel = aryDiagnosticValue.get(pos);
            // The line cap comes from each item, so tiles in one grid can allow different line
            // counts for the auto-resizing value text.
            holder.valueText.setMaxLines(diagnosticModel.lineCount);

            // The key is set only when valid, otherwise the text already in the view stays. An
            // invalid value clears the value text.
            if (Utils.isValidString(diagnosticModel.value)) {
                holder.valueText.setText(diagnosticModel.value);
            } else {
                holder.valueText.setText("");
            }
            if (Utils.isValidString(diagnosticModel.key)) {
                holder.keyText.setText(diagnosticModel.key);
            }
            if (Utils.isValidString(diagnosticModel.value2)) {
                holder.value2Text.setVisibility(View.VISIBLE);
                holder.value2Text.setText(diagnosticModel.value2);
            } else {
                holder.value2Text.setVisibility(View.GONE);
            }

            // mutate() gives this tile its own drawable state, so setting the colour does not
            // change other tiles that share the same background resource. The cast assumes the
            // layout background is a GradientDrawable; any other type throws and is caught below.
            GradientDrawable bgShape = (GradientDrawable) holder.mainLayout.getBackground().mutate();

            // The key decides the style. For example, a key equal to the dtc_code or dtc_cleared
            // string gets the car-error icon and colour 2, while keys matching no resource get no
            // icon and colour 4. A null key throws here, and the catch leaves the tile's earlier
            // style.
            if (diagnosticModel.key.equals(context.getString(R.string.mileage_found))) {
                holder.reportIcon.setImageResource(R.drawable.ic_dtc);
                bgShape.setColor(ContextCompat.getColor(context, R.color.colorDiagnostics_1));
            } else if (diagnosticModel.key.equals(context.getString(R.string.dtc_code)) ||
                    diagnosticModel.key.equals(context.getString(R.string.dtc_cleared))) {
                holder.reportIcon.setImageResource(R.drawable.ic_car_error);
                bgShape.setColor(ContextCompat.getColor(context, R.color.colorDiagnostics_2));
            } else if (diagnosticModel.key.equals(context.getString(R.string.diagnostic_code))) {
                holder.reportIcon.setImageResource(R.drawable.ic_diagnostics);
                bgShape.setColor(ContextCompat.getColor(context, R.color.colorDiagnostics_3));
            } else {
                holder.reportIcon.setImageDrawable(null);
                bgShape.setColor(ContextCompat.getColor(context, R.color.colorDiagnostics_4));
            }
            holder.mainLayout.setBackground(bgShape);
        } catch (Exception e) {
            // Both logs and reports the failure; the tile keeps whatever was set before the
            // exception.
            LogUtils.logDebug(TAG, "8998- Exception is- " + e.getMessage());
            LogUtils.reportException(context, TAG, e);
        }
    }

    public void setOnItemClickListener(DiagnosticsCardAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return aryDiagnosticValue.size();
    }

    /**
     * Replaces all items and redraws every tile; the caller's list is copied, not kept.
     */
    public void addAll(List<KeyValue> AllCarList) {
        try {
            aryDiagnosticValue.clear();
            aryDiagnosticValue.addAll(AllCarList);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The value text is the custom auto-resizing view, so the tv_value element in the layout must
     * be of that type or the cast fails.
     */
    public class DiagnosticViewHolder extends RecyclerView.ViewHolder {
        public TextView keyText;
        public AutoResizeTextViewPrimary valueText;
        public TextView value2Text;
        public LinearLayout mainLayout;
        ImageView reportIcon;

        public DiagnosticViewHolder(View itemView) {
            super(itemView);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.ll_main);
            reportIcon = (ImageView) itemView.findViewById(R.id.iv_report);
            valueText = (AutoResizeTextViewPrimary) itemView.findViewById(R.id.tv_value);
            keyText = (TextView) itemView.findViewById(R.id.tv_key);
            value2Text = (TextView) itemView.findViewById(R.id.tv_value2);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time; the position may be NO_POSITION (-1) while the adapter
                    // is updating.
                    OnItemClickListener listener = outerAdapter().onItemClickListener;
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        final DiagnosticsCardAdapter outerAdapter() {
            return DiagnosticsCardAdapter.this;
        }

    }

}
