/*
 * Feeds a RecyclerView with one advert row followed by the groups of the shared groups view model.
 * Every group row sits one position after its model index, which getItemCount and getItem both
 * apply. While attached to a RecyclerView the adapter observes the model and redraws all rows on
 * each change. Two view types separate the advert holder, which builds and fires its ad when
 * created, from the plain title holder.
 */
package com.mibetia.betegseglexikon.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.BetlexGroup;
import com.mibetia.betegseglexikon.data.models.GroupsViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.utils.AdvertManager;
import com.mibetia.betegseglexikon.utils.ViewUtils;

import hu.dravatec.om.ctsadvertismentview.view.CtsAdView;

import java.io.FileNotFoundException;
import java.util.Observable;
import java.util.Observer;

/**
 * The groups of the groups view model, after an advert row at position 0. It follows the model
 * while it is attached to a list.
 */
public class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Positive values, so they never clash with the -1 header type of
     * SectionedRecyclerViewAdapter, which passes these types through.
     */
    private static final int VIEW_TYPE_GROUP = 1;
    private static final int VIEW_TYPE_ADVERT = 2;

    /** Adapter position of the advert row. */
    private static final int ADVERT_POSITION = 0;

    private GroupsViewModel mViewModel;

    private Observer mGroupsObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Any change redraws every row; the advert row's bind does nothing.
            notifyDataSetChanged();
        }
    };

    public GroupsAdapter() {
        // Taken from the cache, so it is the same instance Application creates at start.
        mViewModel = (GroupsViewModel) ViewModelCache.getViewModel(ViewModelCache.GROUPS_VIEW_MODEL);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Observing only while attached keeps the shared model from holding on to an adapter no
        // list uses.
        mViewModel.addObserver(mGroupsObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mViewModel.deleteObserver(mGroupsObserver);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        return isAdvertPosition(position) ? VIEW_TYPE_ADVERT : VIEW_TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_ADVERT) {
            return new AdvertViewHolder(inflater.inflate(R.layout.list_item_advert, parent, false));
        }
        return new ViewHolder(inflater.inflate(R.layout.list_item_simple, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Advert holders need no binding; their ad was set up when the holder was made.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).textView.setText(getItem(position).title);
        }
    }

    public boolean isAdvertPosition(int position) {
        return position == ADVERT_POSITION;
    }

    @Override
    public int getItemCount() {
        // One extra row for the advert: three groups give four rows.
        return mViewModel.getCount() + 1;
    }

    /**
     * Only for rows that are not the advert: the groups follow the advert row.
     */
    public BetlexGroup getItem(int position) {
        // Position 1 maps to model index 0; position 0 would ask for index -1.
        return mViewModel.getItem(position - 1);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textview);
            ViewUtils.setTypeface(textView, Typefaces.Book);
        }
    }

    static class AdvertViewHolder extends RecyclerView.ViewHolder {
        public CtsAdView ctsAdView;

        public AdvertViewHolder(View itemView) {
            super(itemView);
            ViewGroup advertContainer = (ViewGroup) itemView.findViewById(R.id.advert_container);
            // Takes an ad view for the list-top slot from the AdvertManager singleton and fires
            // it. removeParent comes before addView because a view that still has a parent cannot
            // be added to another.
            ctsAdView = AdvertManager.getInstance().getAdvertView(AdvertManager.CTS_SITE, AdvertManager.CTS_ZONE_LIST, AdvertManager.CTS_POSITION_LIST_TOP);
            try {
                ctsAdView.fireAd();
            } catch (FileNotFoundException e) {
                // A failed ad is only logged; the row keeps its empty container.
                e.printStackTrace();
            }
            ViewUtils.removeParent(ctsAdView);
            advertContainer.addView(ctsAdView);
        }
    }
}
