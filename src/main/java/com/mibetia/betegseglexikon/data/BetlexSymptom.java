/*
 * Serializable symptom with an id and a title. It equals another symptom when StringUtils.isEquals
 * reports their ids equal. It is hashed by id, with a null id giving 0, and toString returns the
 * title.
 */
package com.mibetia.betegseglexikon.data;

import com.mibetia.betegseglexikon.utils.StringUtils;

import java.io.Serializable;

public class BetlexSymptom implements Serializable {


    private static final long serialVersionUID = -7607296794393290685L;

    public String id;
    public String title;

    @Override
    public boolean equals(Object o) {
        return o instanceof BetlexSymptom ?
                StringUtils.isEquals(this.id, ((BetlexSymptom)o).id) : super.equals(o);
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
