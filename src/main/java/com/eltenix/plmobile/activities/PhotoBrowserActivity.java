package com.eltenix.plmobile.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.Photo;
import com.eltenix.plmobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over all of a construction's photos, opened at the tapped one. The action bar
 * shows the construction's name and the current photo's name.
 */
public class PhotoBrowserActivity extends AppCompatActivity {

    /**
     * Extras as PhotosActivityFragment puts them.
     */
    public static final String ARG_CONSTRUCTION_ID = "argument_construction";
    public static final String ARG_SELECTED_INDEX = "argument_selected_index";
    public static final String ARG_ALL_PHOTO_IDS = "argument_all_photo_ids";

    private Construction mConstruction;
    private List<Photo> mPhotos;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browser);

        Bundle extras = getIntent().getExtras();

        mConstruction = Construction.load(Construction.class, extras.getLong(ARG_CONSTRUCTION_ID));

        long[] photoIds = extras.getLongArray(ARG_ALL_PHOTO_IDS);
        mPhotos = new ArrayList<>(photoIds.length);
        for (long photoId : photoIds) {
            mPhotos.add(Photo.load(Photo.class, photoId));
        }

        int selectedIndex = extras.getInt(ARG_SELECTED_INDEX);

        mViewPager = (ViewPager) findViewById(R.id.photo_browser_pager);
        mViewPager.setAdapter(new PhotosPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        mViewPager.setCurrentItem(selectedIndex, false);

        showTitle(mViewPager.getCurrentItem());
    }

    private void showTitle(int position) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (mConstruction != null) {
                actionBar.setTitle(mConstruction.getName());
            }
            if (position >= 0 && position < mPhotos.size()) {
                actionBar.setSubtitle(mPhotos.get(position).getName());
            }
        }
    }

    /**
     * One ImageView page per photo; the placeholder shows until ImageLoader has the image.
     */
    private class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Photo photo = mPhotos.get(position);

            ImageView imageView = new ImageView(PhotoBrowserActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(R.drawable.photo_placeholder);
            ImageLoader.getInstance().displayImage(photo.getEncodedURL(), imageView);

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
