/*
 * Holds an AbstractItem's values in public fields, filled either by hand or by copying from
 * another item.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

public class ItemGeneric implements AbstractItem {

    public Object iconBitmap;
    public String title;
    public String summary;
    public String distanceToUserAsString;
    
    public String guid;
    public String url;
    public LL ll;
    
    // some competent apps may want other types of information,
    // we allow for it 
    public String other; 

    /**
     * Copies icon, title, summary, distance text and ll from _item; guid, url and other stay null.
     */
    public ItemGeneric(AbstractItem _item) {
        iconBitmap = _item.getIconBitmap();
        title = _item.getTitle();
        summary = _item.getSummary();
        distanceToUserAsString = _item.getDistanceToUserAsString();
        ll = _item.getLL();
    }

    public ItemGeneric() {
    }

    @Override
    public Object getIconBitmap() {
        return iconBitmap;
    }

    /**
     * Always null, as is getContent; only the icon bitmap is held.
     */
    @Override
    public Object getImageBitmap() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getDistanceToUserAsString() {
        return distanceToUserAsString;
    }

    @Override
    public String getGUID() {
        return guid;
    }

    public String getURL() {
        return url;
    }

    @Override
    public LL getLL() {
        return ll;
    }
    
    @Override
    public String getContent() {
        return null;
    }

    /**
     * Ignores _key: returns other for any key whenever it is non-empty, otherwise _default.
     */
    @Override
    public String getString(String _key, String _default) {
        if(!StringHelper.isEmpty(other)){
            return other;
        }
        return _default;
    }
}
