package com.eltenix.plmobile.models.adapter;

/**
 * One row of a sectioned list: the adapter's row type and the object that row shows.
 */
public class ListItem {
    public int type;
    public Object value;

    public ListItem(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
