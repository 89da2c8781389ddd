/*
 * Observable list holder for view models. Subclasses change mItems through add, remove and clear,
 * then call notifyDataSetChanged to push the change to observers. invalidate is left abstract so
 * each subclass decides how to rebuild its data.
 */
package com.mibetia.betegseglexikon.data.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;

public abstract class BaseViewModel<E> extends Observable {
    protected ArrayList<E> mItems = new ArrayList<E>();

    public int getCount() {
        return mItems.size();
    }

    public E getItem(int position) {
        return mItems.get(position);
    }

    public void add(E item) {
        mItems.add(item);
    }

    public boolean contains(E item) {
        return mItems.contains(item);
    }

    public boolean remove(E item) {
        return mItems.remove(item);
    }

    public void clear() {
        mItems.clear();
    }

    /**
     * Returns the live backing list, not a copy, so edits through it bypass subclass overrides
     * such as saving.
     */
    public ArrayList<E> getItems() {
        return mItems;
    }

    /**
     * Sorts the items.
     *
     * @param comparator the sorter.
     */
    protected void sort(Comparator<E> comparator) {
        Collections.sort(mItems, comparator);
    }

    /**
     * Re-calculates the data.
     */
    public abstract void invalidate();

    /**
     * Send update event to listeners.
     */
    public void notifyDataSetChanged() {
        // setChanged is required first; without it notifyObservers does nothing.
        setChanged();
        notifyObservers();
    }
}
