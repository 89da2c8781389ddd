/*
 * Feeds a RecyclerView with sickness items plus fixed advert rows, mapping each list position
 * either to an advert or to an index in the backing list. Positions listed in sAdvertPositions get
 * the advert view type. Every other position is shifted back by the number of advert slots at or
 * before it. Item rows show a bookmark marker when the shared bookmarks view model contains the
 * item. clear and addAll change the backing list without notifying, so the RecyclerView sees their
 * effect only after a notify call or when the adapter is attached.
 */
package com.mibetia.betegseglexikon.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.models.BookmarksViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.utils.AdvertManager;
import com.mibetia.betegseglexikon.utils.ViewUtils;

import hu.dravatec.om.ctsadvertismentview.view.CtsAdView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * List adapters for Sickness items. It can have advert item too if necessary.
 */
public class SicknessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Viewtype for item view. */
    private static final int VIEW_TYPE_BETLEX_ITEM = 1;
    /** Viewtype for ad. */
    private static final int VIEW_TYPE_ADVERT = 2;

    /**
     * List positions reserved for adverts. With the single entry 0, the first row is always an
     * advert and items start at position 1.
     */
    private static final Integer[] sAdvertPositions = new Integer[] {
            0
    };

    private ArrayList<BetlexItem> mItems;
    private BookmarksViewModel mBookmarksViewModel;

    public SicknessAdapter() {
        mItems = new ArrayList<BetlexItem>();

        // Fetched once from the shared cache but queried on every bind, so a row's bookmark marker
        // reflects the model's state at the moment that row was last bound.
        mBookmarksViewModel = (BookmarksViewModel) ViewModelCache.getViewModel(ViewModelCache.BOOKMARKS_VIEW_MODEL);
    }

    @Override
    public int getItemViewType(int position) {
        if( isAdvertPosition(position)) {
            return VIEW_TYPE_ADVERT;
        }
        return VIEW_TYPE_BETLEX_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        switch( viewType) {
            case VIEW_TYPE_BETLEX_ITEM: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple, parent, false);
                return new ViewHolder(view);
            }
            case VIEW_TYPE_ADVERT: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_advert, parent, false);
                return new AdvertViewHolder(view);
            }
        }

        // Reached only for a view type that getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if( holder instanceof ViewHolder ) {
            ViewHolder viewHolder = (ViewHolder)holder;
            BetlexItem item = getItem(position);
            viewHolder.textView.setText(item.title);
            // INVISIBLE rather than GONE keeps the marker's space in the layout, whether or not
            // the item is bookmarked.
            int visibility = mBookmarksViewModel.contains(item) ? View.VISIBLE : View.INVISIBLE;
            viewHolder.bookmarkView.setVisibility(visibility);
        } else if( holder instanceof AdvertViewHolder ) {
            // Advert views are filled when the holder is created.
        }
    }

    /**
     * Counts the advert slots at or before the position. With slots {0}, position 0 and position 3
     * both give 1, so getItem(3) reads mItems index 2.
     */
    private int getPositionOffset(int position) {
        int offset = 0;
        for (Integer advertPosition : sAdvertPositions) {
            // If current list item position greater than ad position, then increase the offset by 1
            if (position >= advertPosition) {
                offset++;
            }
        }
        return offset;
    }

    /**
     * Is this position an advert slot?
     *
     * @param position List index.
     * @return true if this element is an advert slot. otherwise false.
     */
    public boolean isAdvertPosition(int position) {
        // The int is boxed to Integer and compared by equals against each slot in the array.
        return Arrays.asList(sAdvertPositions).contains(position);
    }

    @Override
    public int getItemCount() {
        // Each advert slot adds one row, so an empty backing list still yields
        // sAdvertPositions.length rows.
        return mItems.size() + sAdvertPositions.length;
    }

    /**
     * Must not be called for an advert position: with slot 0, getItem(0) would look up mItems
     * index -1.
     */
    public BetlexItem getItem(int position) {
        // Convert list index to underlying index by skipping the advert slots before it.
        return mItems.get(position - getPositionOffset(position));
    }

    public void clear() {
        mItems.clear();
    }

    public void addAll(Collection<? extends BetlexItem> items) {
        mItems.addAll(items);
    }

    /**
     * View holder for list item.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView bookmarkView;
        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textview);

            // Set typeface.
            ViewUtils.setTypeface(textView, Typefaces.Book);

            bookmarkView = (ImageView) itemView.findViewById(R.id.bookmark_view);
        }
    }

    /**
     * View holder for Ad item.
     */
    static class AdvertViewHolder extends RecyclerView.ViewHolder {
        public CtsAdView ctsAdView;
        public ViewGroup advertContainer;

        public AdvertViewHolder(View itemView) {
            super(itemView);
            advertContainer = (ViewGroup) itemView.findViewById(R.id.advert_container);
            // The advert view comes from the AdvertManager singleton for the list-top position and
            // is loaded right away. A FileNotFoundException from fireAd is only printed, and the
            // view is still added below.
            ctsAdView = AdvertManager.getInstance().getAdvertView(AdvertManager.CTS_SITE, AdvertManager.CTS_ZONE_DEFAULT, AdvertManager.CTS_POSITION_LIST_TOP);
            try {
                ctsAdView.fireAd();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // addView throws IllegalStateException for a child that still has a parent, and this
            // view comes from a shared manager, so it is detached before being added here.
            ViewUtils.removeParent(ctsAdView);
            advertContainer.addView(ctsAdView);
        }
    }
}
