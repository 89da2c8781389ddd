package com.mibetia.betegseglexikon.ui;

/**
 * Interface definition for item grouping into sections.
 */
public interface Sectionizer<T> {

    /**
     * Get the section title associated with the object.
     *
     * @param element the object for which we want the section title string
     * @return the section title of the object
     */
    public String getSectionTitle(T element);
}
