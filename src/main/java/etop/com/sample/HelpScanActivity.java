/*
 * Shows four help images in a vertical list and closes when the home icon is tapped. initViews
 * sets a linear layout manager and the adapter on the recycler, then hands the adapter the
 * drawable ids in display order.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.HelpScanImageAdapter;

import java.util.ArrayList;

public class HelpScanActivity extends AppCompatActivity{
    Context context;
    Activity activity;

    public static String TAG = "HelpScanActivity";
    ImageView homeButton;
    RecyclerView helpRecycler;
    HelpScanImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_scan);
        context = this;
        activity = this;
        initViews();
    }

    private void initViews() {


        homeButton = (ImageView) findViewById(R.id.iv_home);
        helpRecycler = (RecyclerView) findViewById(R.id.rv_help);
        // The default LinearLayoutManager lays items out vertically, one image per row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        helpRecycler.setLayoutManager(linearLayoutManager);

        imageAdapter = new HelpScanImageAdapter(activity);
        helpRecycler.setAdapter(imageAdapter);

        // List order is display order; adding an id here adds a row.
        ArrayList<Integer> aryHelpImage = new ArrayList<>();
        aryHelpImage.add(R.drawable.help_1);
        aryHelpImage.add(R.drawable.help_2);
        aryHelpImage.add(R.drawable.help_3);
        aryHelpImage.add(R.drawable.help_4);

        imageAdapter.addAll(aryHelpImage);


        // Only closes this screen; nothing is saved.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
