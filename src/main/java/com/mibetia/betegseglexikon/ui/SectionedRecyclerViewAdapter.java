package com.mibetia.betegseglexikon.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Wraps an adapter and puts a header row above the first item of each section. Positions of this
 * adapter are sectioned positions; sectionedPositionToPosition maps them to the wrapped adapter's.
 * Rows of the wrapped adapter beyond the given items (its advert rows) come first, before any
 * header.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_SECTION = -1;

    private final LayoutInflater mInflater;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    private final Sectionizer mSectionizer;

    /** Section titles by the sectioned position of their header. */
    private SparseArray<String> mSections = new SparseArray<>();

    public SectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                        RecyclerView.Adapter baseAdapter, Sectionizer sectionizer) {
        mInflater = LayoutInflater.from(context);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mSectionizer = sectionizer;
    }

    /**
     * Takes the wrapped adapter's items in their order and starts a section wherever the title
     * changes.
     */
    public void setSections(List<Object> items) {
        mSections.clear();
        int leadingRows = mBaseAdapter.getItemCount() - items.size();
        String lastTitle = null;

        for (int i = 0; i < items.size(); i++) {
            String title = mSectionizer.getSectionTitle(items.get(i));
            if (!title.equals(lastTitle)) {
                // Each earlier header shifts the row down by one.
                mSections.put(leadingRows + i + mSections.size(), title);
                lastTitle = title;
            }
        }

        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int sectionedPosition) {
        return mSections.indexOfKey(sectionedPosition) >= 0;
    }

    /**
     * Gives the wrapped adapter's position, or RecyclerView.NO_POSITION for a header.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.keyAt(i) > sectionedPosition) {
                break;
            }
            offset++;
        }
        return sectionedPosition - offset;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? VIEW_TYPE_SECTION
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SECTION) {
            return new SectionViewHolder(mInflater.inflate(mSectionResourceId, parent, false), mTextResourceId);
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position));
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        return mBaseAdapter.getItemCount() + mSections.size();
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View itemView, int textResourceId) {
            super(itemView);
            title = (TextView) itemView.findViewById(textResourceId);
        }
    }
}
