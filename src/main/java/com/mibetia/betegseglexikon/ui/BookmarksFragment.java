/*
 * Lists the items of the shared bookmarks view model and hands a tapped item to the host activity.
 * The ArrayAdapter is built on the model's own list, so the observer only needs
 * notifyDataSetChanged when the model reports a change. The observer is added in onCreateView and
 * removed in onDestroyView, so it lives only as long as the view.
 */
package com.mibetia.betegseglexikon.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mibetia.betegseglexikon.R;
import com.mibetia.betegseglexikon.data.BetlexItem;
import com.mibetia.betegseglexikon.data.models.BookmarksViewModel;
import com.mibetia.betegseglexikon.data.models.ViewModelCache;

import java.util.Observable;
import java.util.Observer;

/**
 * Tab listing the bookmarked sicknesses by title. The host activity must implement
 * OnBookmarkSelectedListener.
 */
public class BookmarksFragment extends Fragment implements AdapterView.OnItemClickListener {

    private OnBookmarkSelectedListener mListener;
    private BookmarksViewModel mViewModel;
    private ArrayAdapter<BetlexItem> mAdapter;

    /**
     * Called when the shared model notifies; the adapter rereads the list it already holds.
     */
    private Observer mBookmarksObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails here, at attach time, with a message naming the
            // host, rather than at the first tap.
            mListener = (OnBookmarkSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + OnBookmarkSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);

        mViewModel = (BookmarksViewModel) ViewModelCache.getViewModel(ViewModelCache.BOOKMARKS_VIEW_MODEL);
        // The adapter shows the model's own list, each item by its title.
        mAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_simple, R.id.textview, mViewModel.getItems());

        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setEmptyView(view.findViewById(R.id.empty_list));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        mViewModel.addObserver(mBookmarksObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The model is shared and outlives this view, so the observer must be removed or it would
        // keep updating an adapter of a destroyed view.
        mViewModel.deleteObserver(mBookmarksObserver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mListener is cleared in onDetach, so a tap arriving after that is dropped.
        if (mListener != null) {
            mListener.onBookmarkSelected(mAdapter.getItem(position));
        }
    }
}
