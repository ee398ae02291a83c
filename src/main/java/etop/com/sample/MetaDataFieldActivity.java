/*
 * Shows and manages the metadata fields stored under one template title: it loads the stored list
 * through Utils into a MetaDataAdapter, and the adapter's callbacks drive visibility toggling,
 * editing, deleting and option display by list index. Every change is made by reading the stored
 * list again, changing it, saving it back through Utils and then reloading, so `fields` and the
 * adapter always mirror storage after each action. The add, edit and drag-drop buttons hand off to
 * other activities with the template title as an extra, and onResume reloads the list when this
 * screen returns to the foreground.
 */
package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.MetaDataAdapter;
import etop.com.sample.adapter.SubOptionAdapter;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MetaDataFieldActivity extends AppCompatActivity implements View.OnClickListener {
    Context appContext;
    Activity activity;
    ImageView backButton, addButton;
    TextView titleText;
    LinearLayout dragDropLayout;
    RecyclerView fieldList;
    /**
     * Log tag used by every catch block in the dialog helpers.
     */
    private String tag = "MetaDataFieldActivity";
    MetaDataAdapter adapter;
    /**
     * Holds the list last handed to the adapter; the adapter callbacks index into it, so it must
     * stay in the same order as the adapter's rows.
     */
    ArrayList<MetaDataField> fields = new ArrayList<>();
    /**
     * Key for the stored field list; stays empty when the starting intent lacks the template
     * extras.
     */
    String templateTitle = "";
    int templatePosition=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meta_data_field);
        appContext = this;
        activity = this;
        initViews();
        bindClickListeners();
        // Both TemplateTitle and TemplatePosition must be present before any extra is read;
        // otherwise the title, position 0 and the empty key are kept.
        if (getIntent().hasExtra("TemplateTitle") && getIntent().hasExtra("TemplatePosition")) {
            templateTitle = getIntent().getStringExtra("TemplateTitle");
            templatePosition = getIntent().getIntExtra("TemplatePosition", 0);
            String tempName = getIntent().getStringExtra("TemplateName");
            titleText.setText(tempName);
        }
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        fieldList.setLayoutManager(mLayoutManager);
         // No rows are added here; the first loadFields call, from onResume, fills the adapter.
         adapter = new MetaDataAdapter(appContext,templatePosition);
        fieldList.setAdapter(adapter);
        // setOnItemClickListener is overloaded; this listener type and the one registered next are
        // separate callbacks, so the second does not replace this one.
        adapter.setOnItemClickListener(new MetaDataAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position) {
                // Only fields whose option value is 2 open the options dialog; any other value
                // makes the tap do nothing.
                if (fields.get(position).option == 2) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    showOptionsDialog(activity,fields.get(position).fieldName,fields.get(position).options);
                }
            }
        });
        adapter.setOnItemClickListener(new MetaDataAdapter.OnItemClickWithViewListener() {
            @Override
            public void onItemClick(View view, final int position, int isVisible) {
                // Works on a fresh copy from storage rather than `fields`, so the toggle is
                // applied to what is saved, using the same index as the adapter row.
                ArrayList<MetaDataField> aryMetaDataField = Utils.getCoupleListWithLabel(activity,templateTitle);
                MetaDataField metaDataFieldModel = (MetaDataField) aryMetaDataField.get(position);
                // Flips visibility: a value of 1 becomes 2 and any other value, including 2 or 0,
                // becomes 1.
                if(isVisible==1){
                    metaDataFieldModel.isVisible = 2;
                }else{
                    metaDataFieldModel.isVisible = 1;
                }
                aryMetaDataField.set(position,metaDataFieldModel);
                Utils.saveCoupleListWithLabel(activity,aryMetaDataField,templateTitle);
                // The Handler is created on the UI thread, so the delayed reload also runs there,
                // 500 ms after the save.
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFields();

                    }
                },500);
            }
        });

        adapter.setOnItemEditClickListener(new MetaDataAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position) {
                Gson gson = new Gson();
                Type gsonType = new TypeToken<MetaDataField>() {
                }.getType();
                // The whole field is serialized to JSON so the editor receives every property in
                // one string extra.
                String json = gson.toJson(fields.get(position), gsonType);
                Intent intent = new Intent(appContext, AddMetaDataFieldActivity.class);
                intent.putExtra("TemplateTitle", templateTitle);
                intent.putExtra("MetaDataDetails", json);
                intent.putExtra("IsEdit", true);
                // Position is the list index, which the editor can use to find the entry to
                // replace in the stored list.
                intent.putExtra("Position", position);
                startActivity(intent);
            }
        });

        adapter.setOnItemDeleteClickListener(new MetaDataAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position) {
                // Deletion only happens if the user confirms with the yes button.
                showDeleteDialog(activity,getString(R.string.msg_delete_record),getString(R.string.title_delete),position);
            }
        });
    }


    /**
     * Replaces `fields` with the current stored list and passes it to the adapter, so later
     * callbacks read the same data that is shown.
     */
    private void loadFields(){
        fields = Utils.getCoupleListWithLabel(activity,templateTitle);
        adapter.addAll(fields);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setImageResource(R.drawable.ic_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        dragDropLayout = (LinearLayout) findViewById(R.id.ll_drag_drop);
        addButton = (ImageView)findViewById(R.id.iv_add_field);
        fieldList = (RecyclerView) findViewById(R.id.rv_meta_data_fields);
    }

    /**
     * Reloading here also picks up whatever is stored when an activity started from this screen
     * finishes and this one resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFields();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        dragDropLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity, so only the three views bound in bindClickListeners are
        // handled.
        if (view == backButton) {
            finish();
        } else if(view ==dragDropLayout){
            Intent intent = new Intent(appContext, DragDropActivity.class)
                    .putExtra("TemplateTitle",templateTitle);
            startActivity(intent);
        }
        else if(view == addButton){
            ArrayList<MetaDataField> aryMetaDataSize = Utils.getCoupleListWithLabel(activity,templateTitle);
            // New fields are capped by the stored count: with 26 stored the editor opens, with 27
            // or more the limit dialog is shown instead.
            if(aryMetaDataSize.size()<27) {
                Intent intent = new Intent(appContext, AddMetaDataFieldActivity.class)
                        .putExtra("TemplateTitle", templateTitle);
                startActivity(intent);
            }else{
                showMaxFieldsDialog(activity);
            }
        }
    }

    /**
     * Shows a one-button notice that the field limit is reached; any failure while building it is
     * only logged and no dialog appears.
     */
    public void showMaxFieldsDialog(Activity context) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
            // The shared dialog layout has a cancel button, hidden here so only OK remains.
            tv_cancel.setVisibility(View.GONE);

            TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));

            tv_dialog_title.setText(getString(R.string.title_metadata_size_over));
            tv_dialog_content.setText(getString(R.string.msg_metadata_size_over));

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        LogUtils.logDebug(tag, ex.getMessage());
                    }
                }
            });

            dialog.setContentView(dialogView);
            // Touching outside does not close it, so the OK button is the intended way out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // After show, the window is reset to full width but content height, overriding the
            // full-screen layout set before the content was attached.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception ex) {
            LogUtils.logDebug(tag, ex.getMessage());
        }
    }

    /**
     * Builds a yes/no confirmation from the shared dialog layout; `position` is captured for the
     * yes button and is the adapter row index.
     */
    public void showDeleteDialog(Activity context, String message, String title, final int position) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));

            TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));

            tv_dialog_content.setText(message);
            tv_dialog_title.setText(title);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        LogUtils.logDebug(tag, ex.getMessage());
                    }
                }
            });

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        // The dialog is dismissed first, and because removeField runs inside this
                        // try, an out-of-range index is logged rather than crashing.
                        removeField(position);
                    } catch (Exception ex) {
                        LogUtils.logDebug(tag, ex.getMessage());
                    }
                }
            });

            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception ex) {
            LogUtils.logDebug(tag, ex.getMessage());
        }
    }

    /**
     * Removes the field from the stored list. Then any remaining field whose position is above the
     * removed field's position moves down by one, so no two fields share a position. For example,
     * removing position 2 of 0 to 4 leaves 0, 1, 2, 3. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    private void removeField(int position){
        ArrayList<MetaDataField> aryMetaData = Utils.getCoupleListWithLabel(activity,templateTitle);
        int removedPosition = aryMetaData.remove(position).position;
        for(int index =0 ;index<aryMetaData.size();index++){
            MetaDataField metaDataFieldModel = (MetaDataField) aryMetaData.get(index);
            if(removedPosition<metaDataFieldModel.position){
                metaDataFieldModel.position--;
                aryMetaData.set(index,metaDataFieldModel);
            }
        }
        Utils.saveCoupleListWithLabel(activity,aryMetaData,templateTitle);
        // Empties the previous list before loadFields swaps in the newly saved one.
        fields.clear();
        loadFields();
    }

    /**
     * Displays the given options as a read-only list under the field name; only the close icon
     * dismisses it, since outside touches are ignored.
     */
    private void showOptionsDialog(Activity context, String title,ArrayList<String> aryOption) {
        try {
            // The theme context comes from the `activity` field, while the layout is inflated from
            // the `context` parameter; callers pass the same activity for both.
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_display_option, null);

            TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
            ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close);
            RecyclerView rv_option = (RecyclerView) dialogView.findViewById(R.id.rv_option);

            tv_dialog_title.setText(title);
            rv_option.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            SubOptionAdapter subOptionAdapter = new SubOptionAdapter(context);
            rv_option.setLayoutManager(layoutManager);
            rv_option.setAdapter(subOptionAdapter);
            // The options are handed straight to a new SubOptionAdapter each time the dialog
            // opens, so nothing is kept between openings.
            subOptionAdapter.addAll(aryOption);

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        LogUtils.logDebug(tag, ex.getMessage());
                    }
                }
            });

            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception ex) {
            LogUtils.logDebug(tag, ex.getMessage());
        }
    }
}
