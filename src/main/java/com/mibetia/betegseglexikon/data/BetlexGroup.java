/*
 * Serializable group with an id, a title and a list of BetlexItem entries. Equality and the hash
 * depend only on id, so two groups with the same id match whatever items they hold, and toString
 * gives the title.
 */
package com.mibetia.betegseglexikon.data;

import com.mibetia.betegseglexikon.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BetlexGroup implements Serializable {


    private static final long serialVersionUID = 4940201829893104813L;

    public String id;
    public String title;
    public ArrayList<BetlexItem> items = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        return o instanceof BetlexGroup ?
                StringUtils.isEquals(this.id, ((BetlexGroup) o).id) : super.equals(o);
    }

    @Override
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    @Override
    public String toString() {
        return this.title;
    }
}
