package com.mibetia.betegseglexikon.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.BetlexSymptom;
import com.mibetia.betegseglexikon.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Observer;

/**
 * List/Grid adapter for selected symptoms.
 */
public class SelectedSymptomsAdapter extends BaseAdapter {

    private ArrayList<BetlexSymptom> mItems;
    private Observer mChangeObserver;

    public SelectedSymptomsAdapter(Observer observer) {
        mItems = new ArrayList<BetlexSymptom>();
        mChangeObserver = observer;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across change().
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if( convertView == null) {
            convertView = newView(parent);
        }

        // The holder is stored on the view once, in newView; recycled views reuse it without
        // another lookup.
        bindView(position, (ViewHolder) convertView.getTag(R.id.tag_viewholder));

        return convertView;
    }

    private View newView(ViewGroup parent) {
        View convertView = inflate(R.layout.grid_item_selected_symptom, parent, false);

        // Set view holder
        convertView.setTag(R.id.tag_viewholder, new ViewHolder(convertView));

        return convertView;
    }

    /**
     * Shorthand to inflate method with given arguments.
     *
     * @param resource Layout resource id.
     * @param parent Parent view
     * @param attachToRoot Whether the inflated view is attached to the parent.
     * @return Inflated view.
     */
    private View inflate(int resource, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(resource, parent, attachToRoot);
    }

    /**
     * Binds data to view for given position.
     *
     * @param position Which element to bind?
     * @param holder View holder containing views.
     */
    private void bindView(int position, ViewHolder holder) {
        BetlexSymptom item = (BetlexSymptom) getItem(position);
        holder.titleText.setText(item.title);
    }

    /**
     * Toggles membership using BetlexSymptom equality. The adapter is not notified here; callers
     * must call notifyDataSetChanged.
     */
    public void change(BetlexSymptom symptom) {
        if( mItems.contains(symptom)) {
            mItems.remove(symptom);
        } else {
            mItems.add(symptom);
        }
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made by the caller change what the
     * adapter shows.
     */
    public ArrayList<BetlexSymptom> getSelectedSymptoms() {
        return mItems;
    }

    /**
     * The observer is told first, with null arguments, and only then the adapter's own observers.
     * Adding or removing an item without this call skips both.
     */
    @Override
    public void notifyDataSetChanged() {
        if( mChangeObserver != null ) {
            mChangeObserver.update(null, null);
        }
        super.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public View itemView;
        public TextView titleText;

        public ViewHolder(View view) {
            itemView = view;
            titleText = (TextView) itemView.findViewById(R.id.textview);

            // Set typeface.
            ViewUtils.setTypeface(titleText, Typefaces.Book);
        }
    }
}
