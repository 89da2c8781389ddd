/*
 * Serializable article record with an id, a title and a link. Equality and the hash depend only on
 * id, so articles with the same id match even if their title or link differ, and toString returns
 * the title.
 */
package com.mibetia.betegseglexikon.data;

import com.mibetia.betegseglexikon.utils.StringUtils;

import java.io.Serializable;

public class BetlexArticle implements Serializable {


    private static final long serialVersionUID = 2294764642321612379L;

    public String id;
    public String title;
    public String link;

    @Override
    public boolean equals(Object o) {
        return o instanceof BetlexArticle ?
                StringUtils.isEquals(this.id, ((BetlexArticle) o).id) : super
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
