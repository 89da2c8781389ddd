/*
 * Lists symptoms from the cached SymptomsViewModel, with advert rows mixed in at the adapter
 * positions in sAdvertPositions. getItemViewType picks the advert or symptom holder for each
 * position, and getItemCount adds one row per advert slot. getItem shifts a position back by the
 * adverts at or before it to index the model, so it is meant only for positions where
 * isAdvertPosition is false.
 */
package com.mibetia.betegseglexikon.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.BetlexSymptom;
import com.mibetia.betegseglexikon.data.models.SymptomsViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;
import com.mibetia.betegseglexikon.utils.AdvertManager;
import com.mibetia.betegseglexikon.utils.ViewUtils;

import hu.dravatec.om.ctsadvertismentview.view.CtsAdView;

import java.io.FileNotFoundException;
import java.util.Arrays;

public class SymptomsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The slots need not be sorted, because getPositionOffset counts every slot at or before a
     * position; with the single slot at 0 the advert is the first row.
     */
    public static final Integer[] sAdvertPositions = new Integer[] { 0 };
    private static final int VIEW_TYPE_BETLEX_SYMPTOM = 1;
    private static final int VIEW_TYPE_ADVERT = 2;

    private SymptomsViewModel mViewModel;

    public SymptomsAdapter()
    {
        // Reads the model stored under the same key the fragment observes, and calls invalidate on
        // it each time an adapter is created.
        mViewModel = (SymptomsViewModel) ViewModelCache.getViewModel(ViewModelCache.SYMPTOMS_VIEW_MODEL);
        mViewModel.invalidate();
    }

    @Override
    public int getItemViewType(int position)
    {
        return isAdvertPosition(position) ? VIEW_TYPE_ADVERT : VIEW_TYPE_BETLEX_SYMPTOM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch (viewType)
        {
            case VIEW_TYPE_BETLEX_SYMPTOM:
                return new SymptomsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple, parent, false));
            case VIEW_TYPE_ADVERT:
                return new AdvertViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_advert, parent, false));
            default:
        }

        // Any view type other than the two constants yields null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof SymptomsAdapter.ViewHolder)
        {
            SymptomsAdapter.ViewHolder itemHolder = (SymptomsAdapter.ViewHolder) holder;

            BetlexSymptom symptom = getItem(position);

            itemHolder.textView.setText(symptom.title);
        }
        else if (holder instanceof AdvertViewHolder)
        {

        }
    }

    public boolean isAdvertPosition(int position)
    {
        // Wraps the Integer array in a list, so the int position is autoboxed and compared by
        // value.
        return Arrays.asList(sAdvertPositions).contains(position);
    }

    @Override
    public int getItemCount()
    {
        // Example: 10 symptoms plus one advert slot gives 11 rows.
        return mViewModel.getCount() + sAdvertPositions.length;
    }

    // Number of advert slots at or before the given adapter position
    private int getPositionOffset(int position)
    {
        int offset = 0;

        for (int i : sAdvertPositions)
        {
            if (position >= i)
            {
                ++offset;
            }
        }

        return offset;
    }

    public BetlexSymptom getItem(int position)
    {
        // Example with the slot at 0: position 3 has one slot at or before it, so model item 2 is
        // returned. Position 0 is the advert itself and would give index -1, which is why callers
        // skip advert positions.
        int pos = position - getPositionOffset(position);

        return mViewModel.getItem(pos);
    }

    static class AdvertViewHolder extends RecyclerView.ViewHolder
    {
        public CtsAdView ctsAdView;
        public ViewGroup advertContainer;

        public AdvertViewHolder(View itemView)
        {
            super(itemView);

            advertContainer = (ViewGroup) itemView.findViewById(R.id.advert_container);

            // The advert view comes from the AdvertManager singleton for the symptoms list-top
            // slot; it is set up once here, which is why binding does nothing for advert rows.
            ctsAdView = AdvertManager.getInstance().getAdvertView(AdvertManager.CTS_SITE, AdvertManager.CTS_ZONE_SYMPTOMS, AdvertManager.CTS_POSITION_LIST_TOP);

            // A missing file only prints a stack trace; the view is still added to the container.
            try
            {
                ctsAdView.fireAd();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }

            // A View can have only one parent, so it is detached from any earlier container before
            // being added here.
            ViewUtils.removeParent(ctsAdView);

            advertContainer.addView(ctsAdView);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textView;

        public ViewHolder(View itemView)
        {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textview);
        }
    }
}
