/*
 * Serializable article record like BetlexArticle, plus a sicknessId. Equality and the hash use
 * only id, so sicknessId plays no part in matching. It is never equal to a BetlexArticle, because
 * each equals checks its own type first.
 */
package com.mibetia.betegseglexikon.data;

import com.mibetia.betegseglexikon.utils.StringUtils;

import java.io.Serializable;

public class BetlexSicknessArticle implements Serializable {


    private static final long serialVersionUID = 2294764642321612381L;

    public String id;
    public String title;
    public String link;
    public String sicknessId;

    @Override
    public boolean equals(Object o) {
        return o instanceof BetlexSicknessArticle ?
                StringUtils.isEquals(this.id, ((BetlexSicknessArticle) o).id) : super
                .equals(o);
    }

    @Override
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    @Override
    public String toString() {
        return title;
    }
}
