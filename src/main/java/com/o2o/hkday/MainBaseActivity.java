package com.o2o.hkday;

import android.widget.ListView;

/**
 * Base of the home and search screens: the sliding menu and action bar items of BaseActivity,
 * plus the list that shows search results over the screen.
 */
public class MainBaseActivity extends BaseActivity {

    private ListView lvSearch;

    public ListView getLvSearch() {
        return lvSearch;
    }

    public void setLvSearch(ListView lvSearch) {
        this.lvSearch = lvSearch;
    }
}
