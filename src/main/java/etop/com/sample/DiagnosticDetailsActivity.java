/*
 * Lists the general-info entries of a diagnostic report in a RecyclerView, or shows an empty-state
 * text when there are none. onCreate builds the views first, so the adapter exists before the
 * intent's JSON is parsed into generalInfoList and handed to it. A missing extra, a JSON null and
 * malformed JSON all leave the list empty and show the empty text; malformed JSON is also
 * reported.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.GengeralInfoDetailsAdapter;
import etop.com.sample.model.GeneralInfo;
import etop.com.sample.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Shows the general-info entries of a diagnostic report, passed by DiagnosticCardActivity as the
 * JSON extra "GernelInfoDetails" (an ArrayList of GeneralInfo), one card per entry.
 */
public class DiagnosticDetailsActivity extends Activity implements View.OnClickListener {

    public static String TAG = "DiagnosticDetailsActivity";

    Context context;
    Activity activity;

    ImageView backButton;
    TextView emptyText;
    RecyclerView generalInfoRecycler;
    GengeralInfoDetailsAdapter generalInfoAdapter;

    /**
     * Starts as an empty list rather than null, so the size check below works when the extra is
     * missing or does not parse.
     */
    ArrayList<GeneralInfo> generalInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_details);

        context = this;
        activity = this;

        initViews();

        if (getIntent().hasExtra("GernelInfoDetails")) {
            try {
                // The TypeToken keeps the generic element type, so Gson builds GeneralInfo objects
                // instead of plain maps.
                Type classType = new TypeToken<ArrayList<GeneralInfo>>() {
                }.getType();
                ArrayList<GeneralInfo> parsed = new Gson().fromJson(getIntent().getStringExtra("GernelInfoDetails"), classType);
                // Gson returns null for input such as a JSON null; this check keeps the empty list
                // in that case.
                if (parsed != null)
                    generalInfoList = parsed;
            } catch (JsonSyntaxException e) {
                LogUtils.reportException(getApplicationContext(), TAG, e);
            }
        }

        // Exactly one of the list and the empty text ends up visible. The adapter is filled only
        // when there is something to show.
        if (generalInfoList.size() > 0) {
            generalInfoAdapter.addAll(generalInfoList);
            generalInfoRecycler.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            generalInfoRecycler.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        generalInfoRecycler = (RecyclerView) findViewById(R.id.rv_general_info);

        generalInfoRecycler.setLayoutManager(new LinearLayoutManager(activity));
        generalInfoAdapter = new GengeralInfoDetailsAdapter(activity);
        generalInfoRecycler.setAdapter(generalInfoAdapter);

        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }
    }
}
