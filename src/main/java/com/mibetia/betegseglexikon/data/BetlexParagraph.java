/*
 * Serializable paragraph with an id, a title, a description and a category. Equality and the hash
 * rest on id alone, so paragraphs with the same id but different text count as equal. toString
 * returns the title.
 */
package com.mibetia.betegseglexikon.data;

import com.mibetia.betegseglexikon.utils.StringUtils;

import java.io.Serializable;

public class BetlexParagraph implements Serializable {


    private static final long serialVersionUID = 5439298591916762209L;

    public String id;
    public String title;
    public String description;
    public String category;

    @Override
    public boolean equals(Object o) {
        return o instanceof BetlexParagraph ?
                StringUtils.isEquals(this.id, ((BetlexParagraph) o).id) : super.equals(o);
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
