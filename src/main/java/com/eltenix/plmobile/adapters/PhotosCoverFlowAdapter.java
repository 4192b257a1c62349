/*
 * Feeds a cover-flow carousel with one page per photo. Each page shows the photo, loaded from its
 * URL, with its name below it, and reports a tap on the page to a listener together with the page
 * index.
 */
package com.eltenix.plmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.hongchae.coverflow.lib.AbstractCoverFlowAdapter;
import com.eltenix.plapi.models.Photo;
import com.eltenix.plmobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotosCoverFlowAdapter extends AbstractCoverFlowAdapter<Photo> {

    private final OnPageClickListener mOnPageClickListener;

    public PhotosCoverFlowAdapter(Context context, List<Photo> photos, OnPageClickListener onPageClickListener) {
        super(context, photos);
        mOnPageClickListener = onPageClickListener;
    }

    /**
     * Each page is inflated anew, added to the container and returned itself as the page's key
     * object. The shared ImageLoader fetches the image by URL and fills it in later. position is
     * final, so each click handler reports the index of its own page. With a null listener, taps
     * do nothing.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Photo photo = items.get(position);
        View v = LayoutInflater.from(context).inflate(R.layout.carousel_item_photo, null);

        ImageView photoImageView = (ImageView) v.findViewById(R.id.carousel_photo_image);
        ImageLoader.getInstance().displayImage(photo.getEncodedURL(), photoImageView);

        TextView titleTextView = (TextView) v.findViewById(R.id.carousel_photo_title);
        titleTextView.setText(photo.getName());

        container.addView(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPageClickListener != null) {
                    mOnPageClickListener.onPageClick(v, position);
                }
            }
        });
        return v;
    }

    /**
     * Receives the tapped page view and its index in the photo list.
     */
    public interface OnPageClickListener {
        void onPageClick(View pageView, int position);
    }
}
