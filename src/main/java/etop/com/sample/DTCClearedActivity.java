/*
 * Shows the modules whose trouble codes were erased, decoded by Gson from a ModuleWithoutDtc
 * carried in the launching intent, and lets the user export the whole scrolled page as an image.
 * onCreate sets up the views and adapter through initViews before any data arrives, and
 * loadModules then filters, sorts and hands the modules to the adapter. Save and share both render
 * the scroll view's content into a bitmap with captureView. Save writes it to the public Pictures
 * folder and asks the media scanner to index it. Share writes it through saveBitmapToFile and
 * passes the path to Utils.shareImage.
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
import android.support.v7.app.AppCompatActivity;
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

import etop.com.sample.adapter.DTCClearedModuleAdapter;
import etop.com.sample.model.ModuleData;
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

public class DTCClearedActivity extends AppCompatActivity implements View.OnClickListener{

    public static String TAG = "DTCClearedActivity";
    
    //ImageView Declaration
    ImageView backButton;

    //LinearLayout Declaration
    LinearLayout contentLayout;

    //NestedScrollView Declaration
    NestedScrollView scrollView;

    //RecyclerView Declaration
    RecyclerView recyclerView;

    //TextView Declaration
    TextView saveButton, shareButton;

    //Activity Declarations
    Activity activity;
    /**
     * Both context and activity hold this same instance; they are set in onCreate before
     * initViews, which needs activity for the layout manager and adapter.
     */
    Context context;

    //Model Declaration
    ModuleWithoutDtc moduleData;

    //Adapter Declaration
    DTCClearedModuleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtc_cleared);


        context = this;
        activity = this;

        // Getting the layout views
        initViews();

        // Without this extra the list stays empty; the TypeToken tells Gson to build a
        // ModuleWithoutDtc from the JSON string.
        if(getIntent().hasExtra("ModuleWithoutDTCDetails")) {
            Type classType = new TypeToken<ModuleWithoutDtc>() {
            }.getType();
            String stringMileage = getIntent().getStringExtra("ModuleWithoutDTCDetails");
            moduleData = new Gson().fromJson(stringMileage, classType);

            if(moduleData.modules.size() > 0) {
                loadModules(moduleData.modules);
            }
        }
    }

    //Initialize the layout views.
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.iv_back);
        scrollView = (NestedScrollView)findViewById(R.id.nsv_main);
        contentLayout = (LinearLayout)findViewById(R.id.ll_without_dtc);
        recyclerView = (RecyclerView)findViewById(R.id.rv_without_dtc);
        // With nested scrolling off, the NestedScrollView scrolls the list together with the rest
        // of the page.
        recyclerView.setNestedScrollingEnabled(false);
        saveButton = (TextView)findViewById(R.id.tv_save);
        shareButton = (TextView)findViewById(R.id.tv_share);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DTCClearedModuleAdapter(activity);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == backButton){
            finish();
        }else if(view == saveButton){
            // The size comes from the scroll view's child rather than the scroll view itself, so
            // the bitmap covers the full content height, not just the visible part; a page 1080
            // pixels wide and 4000 tall gives a 1080×4000 bitmap.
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

    private void loadModules(ArrayList<ModuleData> aryModulesData) {

        ArrayList<ModuleData> aryModules = new ArrayList<>();

        if (aryModulesData.size() > 0) {

            for (int i=0;i<aryModulesData.size();i++) {
                ModuleData modulesData = aryModulesData.get(i);

                LogUtils.logDebug(TAG,"modulesData is- "+modulesData.toString());

                if (Utils.isValidString(modulesData.eraseDtc)) {
                    // Only modules whose eraseDtc equals exactly "Successfull" are kept, compared
                    // case-sensitively with this spelling; any other status, or one rejected by
                    // isValidString, drops the module.
                    if (modulesData.eraseDtc.equals("Successfull")){

                        aryModules.add(modulesData);
                    }
                }
            }
        }
        LogUtils.logDebug(TAG,"modulesData is- "+aryModules.size());

        // Modules without a name are prefixed with "~" so they sort last
        Collections.sort(aryModules, new Comparator<ModuleData>() {
            @Override
            public int compare(ModuleData lhs, ModuleData rhs) {
                // String.compareTo orders by character code and is case-sensitive; for example
                // "ABS" against "~Engine" compares 'A' (65) with '~' (126), so ABS comes first.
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

        adapter.addAll(aryModules);
    }

    /*
    * Save the Image on storage
    * */
    private void saveImage(Context context, Bitmap finalBitmap) {

        // Writes into Pictures/VTScan, creating the folder if needed; the millisecond timestamp in
        // the name keeps successive saves apart, and an existing file with the same name is
        // deleted first.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/VTScan");
        myDir.mkdirs();
        String fname = "Image-" + (new Date().getTime()) + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90; if compress reports failure or any exception is thrown, the
            // partial file is deleted, which suppresses the toast below.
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
        // ARGB_8888 takes four bytes per pixel, so the 1080×4000 example needs about 17 MB;
        // createBitmap throws if either size is zero, as it is before layout.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        // Get the views background
        Drawable bgDrawable =v.getBackground();

        // The background is painted first, so the exported image has an opaque base under the
        // view.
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
