/*
 * Shows a full-screen, swipeable gallery of images passed in through the launching intent.
 * onCreate reads a serialized string extra, turns it into image models via Utils.parseTemplates
 * and collects each model's image URL. It hands that list to the inner pager adapter, which
 * inflates one page per URL and loads it with Glide. The pager opens at the position extra, and
 * the close icon finishes the activity.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.vtscan.asian.chinese.R;

import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;

public class ViewImageActivity extends AppCompatActivity {
    Activity activity;
    Context context;
    CarDatabaseHelper sessionStore;
    ArrayList<String> imageUrls;
    ViewPager viewPager;
    ImagePagerAdapter imagePagerAdapter;
    ImageView closeImage;

    public ViewImageActivity() {
        this.imageUrls = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        context = this;
        activity = this;
        sessionStore = new CarDatabaseHelper(context, Utils.getDatabaseName(context));
        viewPager = (ViewPager) findViewById(R.id.vp_image);
        closeImage = (ImageView) findViewById(R.id.iv_close);
        int pos = 0;

        // Both extras must be present; otherwise the list stays empty, the pager shows no pages
        // and it starts at 0.
        if (getIntent().hasExtra("CarDetails") && getIntent().hasExtra("Position")) {
            String strObj = getIntent().getStringExtra("CarDetails");

            ArrayList<ImageModel2> aryImg = new ArrayList<ImageModel2>();
            aryImg = Utils.parseTemplates(strObj);
            // A null or empty parse result simply adds no URLs.
            if (aryImg != null && aryImg.size() > 0) {

                for (ImageModel2 imageModel : aryImg) {
                    LogUtils.logDebug("jjjj", "image list is- " + imageModel.toString());
                    imageUrls.add(imageModel.image);
                }

            }
            pos = getIntent().getIntExtra("Position", 0);
        }

        imagePagerAdapter = new ImagePagerAdapter(activity, imageUrls);
        viewPager.setAdapter(imagePagerAdapter);
        // Opens on the image the caller chose; for example, Position 2 shows the third URL.
        viewPager.setCurrentItem(pos);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Pager adapter over the URL list it is given; it keeps the activity's list object itself, so
     * its count follows that list.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> imageUrls;
        private LayoutInflater inflater;
        private Activity activity;

        public ImagePagerAdapter(Activity activity, ArrayList<String> imagesArray) {
            this.activity = activity;
            this.imageUrls = imagesArray;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, because the object returned from instantiateItem is
            // the inflated page view itself.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.row_item_image, container, false);
            ImageView iv_image = (ImageView) viewLayout.findViewById(R.id.iv_image);
            // Each page loads its URL with Glide into the inflated ImageView, and the page is
            // added to the container before being returned as its key object.
            Glide.with(context).load(imageUrls.get(position)).into(iv_image);
            ((ViewPager) container).addView(viewLayout);
            return viewLayout;
        }

        /**
         * Removes the page view that instantiateItem added, casting the key object back to the
         * LinearLayout page root.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);

        }

    }
}
