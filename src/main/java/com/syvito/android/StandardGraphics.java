/*
 * Holds per-list display flags that StandardHolder.bind reads: whether the icon, summary, distance
 * and arrow are hidden, and whether text is styled. Text colours are not stored; each colour
 * getter reads it from App. Only the icon flag can be preset: given a title, setup reads a stored
 * App boolean keyed by that title.
 */
package com.syvito.android;

import com.syvito.helper.StringHelper;

/**
 * Encapsulates graphical information for layout and replies to common queries about graphics
 *
 * By default colors are obtained from App class.
 *
 */
public class StandardGraphics
{

    protected String activityTitle;
    protected boolean iconHidden = false;
    protected boolean summaryHidden = false;
    protected boolean distanceHidden = false;
    protected boolean arrowHidden = false;
    protected boolean styled = true;

    public StandardGraphics() { setup(); }
    /**
     * Copies the fields directly and skips setup, so the copy keeps the source's iconHidden even
     * if the stored value has changed since.
     */
    public StandardGraphics(StandardGraphics _other) {
        this.activityTitle  = _other.activityTitle;
        this.iconHidden     = _other.iconHidden;
        this.summaryHidden  = _other.summaryHidden;
        this.distanceHidden = _other.distanceHidden;
        this.arrowHidden    = _other.arrowHidden;
        this.styled         = _other.styled;
    }
    public StandardGraphics(String _activityTitle)
    {
        this.activityTitle = _activityTitle;
        setup();
    }

    private void setup()
    {
        // Example: the title "Map" reads the key "droid.Map.iconHidden", passing the current value
        // false as the default.
        if ( !StringHelper.isEmpty(activityTitle) ) { this.iconHidden = App.instanceApp.getBoolean("droid." + activityTitle + ".iconHidden", this.iconHidden); }
    }

    public void    setStyled(boolean _styled) { this.styled = _styled; }
    public boolean isStyled() { return this.styled; }

    public void setIconHidden(boolean _hidden) { this.iconHidden = _hidden; }
    public boolean  isIconHidden() {
        return this.iconHidden; }

    public int     getTitleColor()   { return App.instanceApp.getTitleColor(); }
    public int     getSummaryColor() { return App.instanceApp.getSummaryColor(); }
    public boolean isSummaryHidden() { return summaryHidden; }
    public void setSummaryHidden(Boolean _hidden) { this.summaryHidden = _hidden; }

    public int     getDistanceColor() { return App.instanceApp.getDistanceColor(); }
    public boolean isDistanceHidden() { return distanceHidden; }
    public void    setDistanceHidden(Boolean _hidden) { distanceHidden = _hidden; }

    public boolean isArrowHidden() { return arrowHidden; }
    public void setArrowHidden(Boolean _hidden) { arrowHidden = _hidden; }

    /**
     * Fixed at false with no setter, so bind's hide-title branch is never taken for this class.
     */
    public boolean isTitleHidden() { return false; }

}
