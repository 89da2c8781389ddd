/*
 * Serializable tag holding an id and a title. The id alone decides equality and the hash, a null
 * id hashes to 0, and toString yields the title.
 */
package com.mibetia.betegseglexikon.data;

import com.mibetia.betegseglexikon.utils.StringUtils;

import java.io.Serializable;

public class BetlexTag implements Serializable {


    private static final long serialVersionUID = 3470672508748383170L;

    public String id;
    public String title;

    @Override
    public boolean equals(Object o) {
        return o instanceof BetlexTag ?
                StringUtils.isEquals(this.id, ((BetlexTag)o).id) : super.equals(o);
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
