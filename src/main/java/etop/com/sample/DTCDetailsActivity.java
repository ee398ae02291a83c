/*
 * Shows two lists of modules, with DTCs and without, each decoded by Gson from its own intent
 * extra into a count row and a section, and lets the user export the scrolled page as an image.
 * onCreate must run initViews and then setupRecyclers before reading the extras, because the data
 * branches write to the count text views and call addAll on the adapters. Only the list without
 * DTCs passes through loadModules, which sorts it by name. Tapping a count row scrolls to its
 * section. Save and share render the scroll content through captureView; save writes a JPEG to
 * Pictures/VTScan, and share writes through saveBitmapToFile before calling Utils.shareImage.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.ModuleWithDTCAdapter;
import etop.com.sample.adapter.ModuleWithoutDTCAdapter;
import etop.com.sample.model.ModuleData;
import etop.com.sample.model.ModuleWithDtc;
import etop.com.sample.model.ModuleWithoutDtc;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DTCDetailsActivity extends Activity implements View.OnClickListener {

    public static String TAG = "DTCDetailsActivity";

    Context context;
    Activity activity;

    //Model Declarations
    ModuleWithDtc withDtcData;
    /**
     * withDtcData and withoutDtcData stay null unless the matching extra is present.
     */
    ModuleWithoutDtc withoutDtcData;

    //Adapter Declarations
    ModuleWithDTCAdapter withDtcAdapter;
    ModuleWithoutDTCAdapter withoutDtcAdapter;

    //ImageView Declarations
    ImageView backButton;

    //LinearLayout Declarations;
    LinearLayout moduleLayout;
    LinearLayout withDtcCountLayout;
    LinearLayout withoutDtcCountLayout;
    LinearLayout withDtcLayout;
    LinearLayout withoutDtcLayout;

    LinearLayout spareLayoutA;
    LinearLayout spareLayoutB;
    LinearLayout spareLayoutC;

    //TextView Declarations
    TextView withDtcCountText;
    TextView withoutDtcCountText;

    TextView spareTextA;
    TextView spareTextB;

    //TextView Declarations
    TextView saveButton;
    TextView shareButton;

    //NestedScrollView Declarations
    NestedScrollView scrollView;

    //RecyclerView Declarations
    RecyclerView withDtcRecycler;
    RecyclerView withoutDtcRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtc_details);

        context = this;
        activity = this;

        initViews();
        // setupRecyclers uses the recycler fields assigned in initViews, so it has to follow it.
        setupRecyclers();

        if(getIntent().hasExtra("ModuleWithDTCDetails")) {
            Type classType = new TypeToken<ModuleWithDtc>() {
            }.getType();
            String stringMileage = getIntent().getStringExtra("ModuleWithDTCDetails");
            withDtcData = new Gson().fromJson(stringMileage, classType);

            LogUtils.logDebug(TAG, "ModuleWithDTC Details is- " + withDtcData.toString());

            // The count is set before the size check, so it is filled in even when the empty
            // branch then hides its row.
            withDtcCountText.setText(withDtcData.totalNumberOfModules);

            // A non-empty list shows both its section and its count row; modules with DTCs go to
            // the adapter in the order received, without sorting.
            if(withDtcData.modules.size()>0) {

                withDtcLayout.setVisibility(View.VISIBLE);
                withDtcCountLayout.setVisibility(View.VISIBLE);
                withDtcAdapter.addAll(withDtcData.modules);
            }else {
                withDtcLayout.setVisibility(View.GONE);
                withDtcCountLayout.setVisibility(View.GONE);
            }
        }

        // Each extra is handled on its own; when one is missing, its section and count row keep
        // the visibility the layout gives them.
        if(getIntent().hasExtra("ModuleWithoutDTCDetails")) {
            Type classType = new TypeToken<ModuleWithoutDtc>() {
            }.getType();
            String stringMileage = getIntent().getStringExtra("ModuleWithoutDTCDetails");
            withoutDtcData = new Gson().fromJson(stringMileage, classType);

            withoutDtcCountText.setText(withoutDtcData.totalNumberOfModules);

            if(withoutDtcData.modules.size()>0) {

                withoutDtcLayout.setVisibility(View.VISIBLE);
                withoutDtcCountLayout.setVisibility(View.VISIBLE);

                // loadModules sorts this list in place, so withoutDtcData.modules itself ends up
                // reordered.
                loadModules(withoutDtcData.modules);
            }else {
                withoutDtcLayout.setVisibility(View.GONE);
                withoutDtcCountLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadModules(ArrayList<ModuleData> aryModulesData) {

        // Modules without a name are prefixed with "~" so they sort last
        Collections.sort(aryModulesData, new Comparator<ModuleData>() {
            @Override
            public int compare(ModuleData lhs, ModuleData rhs) {
                // Modules with a valid name sort by that name, the others by "~" plus nameEn;
                // String.compareTo orders by character code and is case-sensitive, so "ABS"
                // against "~Engine" compares 'A' (65) with '~' (126) and puts ABS first.
                String strlhs,strrhs;
                if ( Utils.isValidString(lhs.module.name) ){
                    strlhs = lhs.module.name;
                }else {
                    strlhs = "~"+lhs.module.nameEn;
                }
                if ( Utils.isValidString(rhs.module.name) ){
                    strrhs = rhs.module.name;
                }else {
                    strrhs = "~"+rhs.module.nameEn;
                }
                return  strlhs.compareTo(strrhs);
            }
        });

        // The adapter receives the same list object that was just sorted.
        withoutDtcAdapter.addAll(aryModulesData);
    }

    private void setupRecyclers() {

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(activity);
        withDtcRecycler.setLayoutManager(layoutManager);
        withDtcAdapter = new ModuleWithDTCAdapter(activity);
        withDtcRecycler.setAdapter(withDtcAdapter);

        // A LayoutManager can be attached to only one RecyclerView, so the second list gets a new
        // instance instead of reusing the first.
        layoutManager
                = new LinearLayoutManager(activity);
        withoutDtcRecycler.setLayoutManager(layoutManager);
        withoutDtcAdapter = new ModuleWithoutDTCAdapter(activity);
        withoutDtcRecycler.setAdapter(withoutDtcAdapter);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        scrollView = (NestedScrollView)findViewById(R.id.nsv_main);

        moduleLayout = (LinearLayout)findViewById(R.id.ll_module);
        withDtcCountLayout = (LinearLayout)findViewById(R.id.ll_with_dtc_count);
        withoutDtcCountLayout = (LinearLayout)findViewById(R.id.ll_without_dtc_count);

        withDtcLayout = (LinearLayout)findViewById(R.id.ll_with_dtc);
        withDtcCountText = (TextView)findViewById(R.id.tv_with_count);
        withDtcRecycler = (RecyclerView)findViewById(R.id.rv_with_dtc);
        // With nested scrolling off, each list moves with the outer scroll view instead of
        // scrolling on its own.
        withDtcRecycler.setNestedScrollingEnabled(false);

        withoutDtcLayout = (LinearLayout)findViewById(R.id.ll_without_dtc);
        withoutDtcCountText = (TextView)findViewById(R.id.tv_without_count);
        withoutDtcRecycler = (RecyclerView)findViewById(R.id.rv_without_dtc);
        withoutDtcRecycler.setNestedScrollingEnabled(false);

        saveButton = (TextView)findViewById(R.id.tv_save);
        shareButton = (TextView)findViewById(R.id.tv_share);

        backButton.setOnClickListener(this);
        // The count rows are clickable so that onClick can use them to jump to their sections.
        withDtcCountLayout.setOnClickListener(this);
        withoutDtcCountLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == backButton){
            finish();
        }else if(view == withDtcCountLayout){
            // getY is the section's top relative to its parent, and it is used directly as the
            // scroll offset; the cast drops the fractional part of the position.
            scrollView.smoothScrollTo(0,(int)withDtcLayout.getY());
        }else if(view == withoutDtcCountLayout){
            scrollView.smoothScrollTo(0,(int)withoutDtcLayout.getY());
        }else if(view == saveButton){
            // The size comes from the scroll view's child, so the bitmap covers the full content
            // height; a page 1080 wide and 4000 tall gives a 1080×4000 bitmap.
            int totalHeight = scrollView.getChildAt(0).getHeight();
            int totalWidth = scrollView.getChildAt(0).getWidth();
            saveImage(context, captureView(scrollView, totalHeight, totalWidth));
        }else if(view == shareButton){
            int totalHeight = scrollView.getChildAt(0).getHeight();
            int totalWidth = scrollView.getChildAt(0).getWidth();

            Bitmap bitmap = captureView(scrollView, totalHeight, totalWidth);
            // Sharing writes a PNG through Utils.createMediaFile(false), while saving writes a JPEG
            // to Pictures/VTScan.
            File imageFile = saveBitmapToFile(bitmap,false);
            if (imageFile != null) {
                Utils.shareImage(activity, imageFile.getAbsolutePath());
            }
        }
    }

    /*
    * Save the Image on storage
    * */
    private void saveImage(Context context, Bitmap finalBitmap) {

        // Writes into Pictures/VTScan, creating the folder if needed; the millisecond timestamp
        // keeps successive saves apart, and a same-named file is deleted first.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/VTScan");
        myDir.mkdirs();
        String fname = "Image-" + (new Date().getTime()) + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90; a false result from compress, or any exception, deletes the
            // partial file, so no success toast appears.
            boolean written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            if (!written) {
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }

        // Asks the media scanner to index the path so gallery apps can show the image; the
        // completion callback does nothing.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
        // Existence of the file is the success test, because both failure paths above delete it.
        if(file.exists()){
            Toast.makeText(context,getString(R.string.image_saved_successfully),Toast.LENGTH_SHORT).show();
        }
    }

    /*
    * Creating the bitmap for the whole layout*/
    private Bitmap captureView(View v, int h, int w) {
        // ARGB_8888 takes four bytes per pixel, so a 1080×4000 capture needs about 17 MB;
        // createBitmap throws if either size is zero.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        // Get the views background
        Drawable bgDrawable =v.getBackground();

        // The background is painted before the view, so the exported image has an opaque base.
        if (bgDrawable!=null) {
            // Has background drawable, then draw it on the canvas
            bgDrawable.draw(c);
        }   else{
            // Does not have background drawable, then draw white background on the canvas
            c.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        v.draw(c);
        return bmp;
    }

    /**
     * Returns the written file, or null when Utils.createMediaFile gives no file or opening or
     * closing the stream throws; isSave is passed straight to createMediaFile.
     */
    private File saveBitmapToFile(Bitmap image,boolean isSave) {

        File pictureFile = Utils.createMediaFile(isSave);

        if (pictureFile == null) {
            return null;
        }

        try {

            FileOutputStream fos = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality value 90 has no effect here.
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            pictureFile = null;
            LogUtils.logDebug(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            pictureFile = null;
            LogUtils.logDebug(TAG, "Error accessing file: " + e.getMessage());
        }
        return pictureFile;
    }
}
