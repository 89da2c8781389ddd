/*
 * Serializable image record holding a URL, a paragraph id and a description. Equality and the hash
 * use only id, and toString returns the URL rather than a title.
 */
package com.mibetia.betegseglexikon.data;

import com.mibetia.betegseglexikon.utils.StringUtils;

import java.io.Serializable;

public class BetlexImage implements Serializable {


    private static final long serialVersionUID = -3351186636116976833L;

    public String id;
    public String url;
    public String paragraphId;
    public String description;

    @Override
    public boolean equals(Object o) {
        return o instanceof BetlexImage ?
                StringUtils.isEquals(this.id, ((BetlexImage)o).id) : super.equals(o);
    }

    @Override
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    @Override
    public String toString() {
        return this.url;
    }
}
