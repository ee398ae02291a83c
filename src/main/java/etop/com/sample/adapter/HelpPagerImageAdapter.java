/*
 * Feeds a ViewPager one ImageView per drawable id held in aryImage. setImageList swaps the ids.
 * Because getItemPosition answers POSITION_NONE for every page, the pager discards all pages it
 * already built and creates them again from the new list.
 */
package etop.com.sample.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of drawable resource ids, one full-page image per page.
 */
public class HelpPagerImageAdapter extends PagerAdapter {

    private final Activity activity;
    private final ArrayList<Integer> aryImage = new ArrayList<>();

    public HelpPagerImageAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the images and redraws the pager.
     */
    public void setImageList(List<Integer> images) {
        aryImage.clear();
        aryImage.addAll(images);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return aryImage.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key that instantiateItem returns is the ImageView itself, so the key and the page
        // view are the same object.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Without this, notifyDataSetChanged would keep existing pages and go on showing the old
        // images after setImageList.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(aryImage.get(position));
        // The container's parent is the pager, so the view has to be added here. destroyItem
        // removes that same view.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
