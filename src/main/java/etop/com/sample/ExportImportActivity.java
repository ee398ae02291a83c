/*
 * A menu screen whose two rows open TemplatesActivity and FileConfigurationActivity, while back
 * closes it. It holds no state of its own. Each row starts a new activity on top of this one, so
 * leaving that activity returns here.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vtscan.asian.chinese.R;

/**
 * Settings screen opened from MainActivity's settings icon. It leads to the record templates
 * (TemplatesActivity) and to the backup and configuration files (FileConfigurationActivity).
 * Nothing here depends on the profile, so no ACTION_IMPORT_EXPORT receiver is registered.
 */
public class ExportImportActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "ExportImportActivity";

    Context context;
    Activity activity;

    ImageView backButton;
    LinearLayout templatesLayout, fileConfigLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_import);
        context = this;
        activity = this;
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        templatesLayout = (LinearLayout) findViewById(R.id.ll_templates);
        fileConfigLayout = (LinearLayout) findViewById(R.id.ll_file_config);

        backButton.setOnClickListener(this);
        templatesLayout.setOnClickListener(this);
        fileConfigLayout.setOnClickListener(this);
    }

    /**
     * Clicks are matched by identity against the views stored in initViews, so initViews must run
     * before any click can arrive.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == templatesLayout) {
            startActivity(new Intent(context, TemplatesActivity.class));
        } else if (view == fileConfigLayout) {
            startActivity(new Intent(context, FileConfigurationActivity.class));
        }
    }
}
