/*
 * Shows search suggestions in a RecyclerView. filter(text) hands the text to an Android Filter
 * whose performFiltering asks the DataSource for matches, and publishResults copies them into
 * mItems and redraws. Each bound row shows the item's text lower-cased, with every occurrence of
 * the typed text wrapped in an orange font tag. The lower-cased text kept by filter is read at
 * bind time, so filter must be called before rows are bound.
 */
package com.mibetia.betegseglexikon.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.betegseglexikon.Application;
import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.Typefaces;
import com.mibetia.betegseglexikon.data.DataSource;
import com.mibetia.betegseglexikon.utils.ViewUtils;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuggestionAdapter <E> extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> implements Filterable
{
    private DataSource<E> mDataSource;
    private Filter mSuggestionFilter = new Filter()
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Android's Filter runs this off the main thread; the data source decides both what
            // matches and in what order.
            List<E> data = mDataSource.getData(constraint);

            FilterResults results = new FilterResults();

            results.values = data;
            results.count = data.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Null values leave the current list as it is; otherwise the list is replaced, not
            // merged.
            if(results.values != null)
            {
                List<E> items = (List<E>) results.values;

                mItems.clear();
                mItems.addAll(items);

                notifyDataSetChanged();
            }
        }
    };
    /**
     * Holds the rows read by getItem and getItemCount; only publishResults changes it.
     */
    private Vector<E> mItems;
    private String mConstraint;

    public SuggestionAdapter(DataSource<E> dataSource)
    {
        mDataSource = dataSource;
        mItems = new Vector<>();
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    public E getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public Filter getFilter()
    {
        return mSuggestionFilter;
    }

    public void filter(String text)
    {
        // Kept lower-cased because onBindViewHolder matches it against the lower-cased item text,
        // while the Filter gets the text as typed.
        mConstraint = text.toLowerCase();

        mSuggestionFilter.filter(text);
    }

    private View inflate(int id, ViewGroup parent, boolean attachToParent)
    {
        return LayoutInflater.from(parent.getContext()).inflate(id, parent, attachToParent);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View itemView = inflate(R.layout.list_item_simple, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int index)
    {
        // Example: for item Fejfájás and typed text Fej, the row shows fejfájás with the leading
        // fej inside the font tag. Both sides are lower-cased, so the match ignores case and the
        // shown text stays lower-case.
        E item = getItem(index);
        // Highlight the typed text inside the suggestion; the typed text is matched literally
        String highlighted = item.toString().toLowerCase().replaceAll(Pattern.quote(mConstraint), Matcher.quoteReplacement("<font color=\"#FF9800\">" + mConstraint + "</font>"));

        viewHolder.textView.setText(Html.fromHtml(highlighted));
        viewHolder.textView.setTag(R.id.tag_data, item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView textView;

        public ViewHolder(View itemView)
        {
            super(itemView);

            itemView.setBackgroundColor(Application.getStaticColor(R.color.background));

            textView = (TextView) itemView.findViewById(R.id.textview);
            ViewUtils.setTypeface(textView, Typefaces.Book);
        }
    }
}
