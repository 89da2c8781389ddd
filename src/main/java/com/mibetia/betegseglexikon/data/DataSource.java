/*
 * Abstract source that returns a list of elements of type E for a given constraint.
 */
package com.mibetia.betegseglexikon.data;

import java.util.List;

public abstract class DataSource<E> {
    public abstract List<E> getData(CharSequence constraint);
}
