/*
 * Groups three lists: high and small hold DailyHighlight entries, and hot holds Street_Items_List
 * entries. Each starts as an empty list, so the getters return non-null lists until a setter
 * passes null.
 */
package com.o2o.hkday.model;

import java.util.ArrayList;
import java.util.List;

public class MainDailyHighLight {
    List<DailyHighlight> high = new ArrayList<DailyHighlight>();
    List<DailyHighlight> small = new ArrayList<DailyHighlight>();

    public List<DailyHighlight> getHigh() {
        return high;
    }

    public void setHigh(List<DailyHighlight> high) {
        this.high = high;
    }

    public List<DailyHighlight> getSmall() {
        return small;
    }

    public void setSmall(List<DailyHighlight> small) {
        this.small = small;
    }

    public List<Street_Items_List> getHot() {
        return hot;
    }

    public void setHot(List<Street_Items_List> hot) {
        this.hot = hot;
    }

    /**
     * Declared after its accessors, but it is still initialized to an empty list when the object
     * is created.
     */
    List<Street_Items_List> hot = new ArrayList<Street_Items_List>();


}
