/*
 * Serializable entry carrying its group id, descriptive text fields, and lists of paragraphs,
 * images, tags and symptom strings. Two entries are equal only when both groupId and id match, and
 * toString gives the title.
 */
package com.mibetia.betegseglexikon.data;

import com.mibetia.betegseglexikon.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BetlexItem implements Serializable {
    private static final long serialVersionUID = -8758497211778103597L;

    public String id;
    public String groupId;
    public String title;
    public String category;
    public String source;
    public String author;
    public String lector;
    public ArrayList<BetlexParagraph> paragraphs = new ArrayList<>();
    public ArrayList<BetlexImage> images = new ArrayList<>();
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayList<String> symptoms = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        return o instanceof BetlexItem ?
                StringUtils.isEquals(this.groupId, ((BetlexItem) o).groupId) && StringUtils.isEquals
                        (this.id, ((BetlexItem) o).id) : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Starts at 13 and adds seven times the hash of each non-null id. With both fields null
        // the result is 13. Equal items share both ids, so they also share the hash.
        int hash = 13;
        if (this.groupId != null) hash += this.groupId.hashCode() * 7;
        if (this.id != null) hash += this.id.hashCode() * 7;
        return hash;
    }

    @Override
    public String toString() {
        return title;
    }
}
