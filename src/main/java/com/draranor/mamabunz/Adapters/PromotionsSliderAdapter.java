/*
 * Feeds a ViewPager with one full-width image page per PromotionSlider_Object. instantiateItem
 * inflates promotion_slider, loads the object's image URL into it with Glide, adds the page to the
 * container and returns the inflated view as the page key. isViewFromObject and destroyItem rely
 * on that key being the view itself. saveState returns nothing and restoreState ignores its input,
 * so no adapter state is carried across a saved instance state.
 */
package com.draranor.mamabunz.Adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.mamabunz.Model.PromotionSlider_Object;
import com.draranor.mamabunz.R;

import java.util.List;

public class PromotionsSliderAdapter extends PagerAdapter {

    private Context context;
    /**
     * Created once from the constructor's context and reused for every page.
     */
    private LayoutInflater inflater;
    private List<PromotionSlider_Object> imageModelArrayList;

    public PromotionsSliderAdapter(Context context, List<PromotionSlider_Object> imageModelArrayList) {
        this.context = context;
        this.imageModelArrayList = imageModelArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast holds and the same view
        // is removed.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageModelArrayList.size();
    }


    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.promotion_slider, view, false);

        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        // Crops the image to fill the page rather than letterboxing it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            // The animated progress drawable shows while loading, and the logo shows if loading
            // fails.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_logo_primary);
            Glide.with(context).load(imageModelArrayList.get(position).getImageUrl())
                    .apply(requestOptions)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Inserted at child index 0 of the pager.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the page view, so plain equality identifies it.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No state to save.
        return null;
    }

}
