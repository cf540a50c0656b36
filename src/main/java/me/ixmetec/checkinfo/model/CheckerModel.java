/*
 * Holds one entry for the checker list: a drawable resource, a title and the CheckerAdapter.Event
 * tied to it, all fixed at construction. Only the spacer flag can change later, and it starts
 * false until setSpacer is called.
 */
package me.ixmetec.checkinfo.model;

import me.ixmetec.checkinfo.adapter.CheckerAdapter;

public class CheckerModel {

    private final int drawable;
    private final String title;

    private final CheckerAdapter.Event event;

    private boolean isSpacer;

    public CheckerModel(int drawable, String title, CheckerAdapter.Event event) {
        this.drawable = drawable;
        this.title = title;
        this.event = event;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return title;
    }

    public CheckerAdapter.Event getEvent() {
        return event;
    }

    public boolean isSpacer() {
        return isSpacer;
    }

    public void setSpacer(boolean spacer) {
        isSpacer = spacer;
    }

}
