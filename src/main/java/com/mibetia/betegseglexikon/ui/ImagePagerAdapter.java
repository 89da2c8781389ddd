/*
 * Pages through images, building one ImageView per BetlexImage and tagging each view with its
 * image. clear and add only change mItems, and the pager picks up the change on
 * notifyDataSetChanged. At that point getItemPosition uses the tag to find where each live page
 * now sits. mViews tracks the pages that currently exist.
 */
package com.mibetia.betegseglexikon.ui;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.BetlexImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pager adapter showing images
 */
public class ImagePagerAdapter extends PagerAdapter {

    private View.OnClickListener mClickListener;
    /**
     * Pages currently instantiated: added in instantiateItem, removed in destroyItem; when empty,
     * getItemPosition reports every page as gone.
     */
    private ArrayList<View> mViews = new ArrayList<>();
    private ArrayList<BetlexImage> mItems = new ArrayList<>();
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;

    public void setOnClickListener(View.OnClickListener onClickListener)  {
        mClickListener = onClickListener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void clear() {
        mItems.clear();
    }

    public void add(BetlexImage betlexImage) {
        mItems.add(betlexImage);
    }

    @Override
    public int getItemPosition(Object object) {
        if(mViews == null || mViews.isEmpty()) {
            return PagerAdapter.POSITION_NONE;
        }
        return getChangedPosition(object);
    }

    /**
     * Looks up the page's image, kept in its tag, among the current items. A page without a tag,
     * or whose image is no longer among them, is dropped.
     */
    private int getChangedPosition(Object object) {
        final BetlexImage data = (BetlexImage) ((View)object).getTag(R.id.tag_data);
        if(data == null)
            return POSITION_NONE;
        else {
            // The lookup uses indexOf, so it depends on BetlexImage's equals.
            final int position = mItems.indexOf(data);
            return position < 0 ? POSITION_NONE : position;
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BetlexImage betlexImage = mItems.get(position);
        final ImageView imageView = new ImageView(container.getContext());
        imageView.setOnClickListener(mClickListener);
        imageView.setTag(R.id.tag_data, betlexImage);
        imageView.setScaleType(mScaleType);
        mViews.add(imageView);

        container.addView(imageView);

        // Layout params exist only after addView, so they are set afterwards to make the image
        // fill the page.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(params);

        // An image with no URL gets the placeholder directly, and a failed load also ends on the
        // placeholder.
        if(TextUtils.isEmpty(betlexImage.url)) {
            imageView.setImageResource(R.drawable.placeholder);
        } else {
            Picasso.get().load(betlexImage.url).error(R.drawable.placeholder).into(imageView);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mViews.remove(view);

        ImageView imageView = (ImageView)view;
        // Clears the drawable and listener so a removed page holds on to neither.
        imageView.setImageDrawable(null);
        imageView.setOnClickListener(null);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself.
        return view == object;
    }
}
