package com.o2o.hkday;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.helper.PermissionHelper;
import com.o2o.hkday.helper.ProductConstantMethod;
import com.o2o.hkday.helper.ProductConstentMethod;
import com.o2o.hkday.menufragment.MenuListFragment;
import com.o2o.hkday.search.NewSearchActivity;

/**
 * The activity most screens extend. Its content sits in a SlidingMenu whose menu panel holds
 * MenuListFragment; the action bar's "more" item slides the menu open, the cart item (an action
 * view with the item count) opens the cart, and the search item opens the search screen.
 */
public class BaseActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean menuEnabled = true;
    private boolean actionBarItemReact = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlidingMenu();
    }

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        setContentView(view);
    }

    /**
     * The screen's content goes into the SlidingMenu. The first call puts the SlidingMenu (with the
     * menu panel) into the window; later calls only swap the content.
     */
    @Override
    public void setContentView(View view) {
        SlidingMenu menu = getSlidingMenu();
        if (menu.getParent() == null) {
            menu.setMenu(getLayoutInflater().inflate(R.layout.menu_frame, null));
            super.setContentView(menu);
            if (getSupportFragmentManager().findFragmentById(R.id.menu_frame) == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.menu_frame, new MenuListFragment()).commit();
            }
        }
        menu.setContent(view);
    }

    /** Slides the menu open or closed. */
    public void toggle() {
        if (menuEnabled) {
            getSlidingMenu().toggle();
        }
    }

    /** This screen has no sliding menu: no swipe, and toggle() does nothing. */
    public void disableMenu() {
        menuEnabled = false;
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        getSlidingMenu().showContent();
    }

    /** The shared action bar items (more, cart, search) do nothing on this screen. */
    public void disableActionBarItemReact() {
        actionBarItemReact = false;
    }

    /** The screen's title, shown with an Up button; a null title shows none. */
    public void restoreActionBar(String title) {
        setTitle(title == null ? "" : title);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(title != null);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title == null ? "" : title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuItem cart = menu.findItem(R.id.cart);
        if (cart != null && cart.getActionView() != null) {
            updateHotCount((TextView) cart.getActionView().findViewById(R.id.hotlist_hot));
            // An action view gets no menu clicks of its own: pass them on as a cart item click.
            new MyMenuItemStuffListener(cart.getActionView(), getString(R.string.cart)) {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(cart);
                }
            };
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem cart = menu.findItem(R.id.cart);
        if (cart != null && cart.getActionView() != null) {
            updateHotCount((TextView) cart.getActionView().findViewById(R.id.hotlist_hot));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // A screen that handles its own items handles Up too (often by stepping back inside
            // the screen) and calls this afterwards; only for the others does Up close the screen.
            if (!handlesOwnItems()) {
                finish();
                return true;
            }
        } else if (actionBarItemReact) {
            if (id == R.id.more) {
                toggle();
                return true;
            } else if (id == R.id.cart) {
                goToCart();
                return true;
            } else if (id == R.id.search) {
                startActivity(new Intent(this, NewSearchActivity.class));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean handlesOwnItems() {
        try {
            return getClass().getMethod("onOptionsItemSelected", MenuItem.class).getDeclaringClass()
                    != BaseActivity.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Opens CartActivity, or says the cart is empty. */
    public void gotocart() {
        ProductConstentMethod.gotocart(this);
    }

    /** Opens CartSimplifyActivity, or says the cart is empty. */
    public void goToCart() {
        ProductConstantMethod.gotoCart(this);
    }

    /** Shows the number of items in the cart on the action bar's cart (hidden when empty). */
    public void updateHotCount(final TextView hotCount) {
        if (hotCount == null) {
            return;
        }
        final int count = AppApplication.cart_list.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count == 0) {
                    hotCount.setVisibility(View.INVISIBLE);
                } else {
                    hotCount.setVisibility(View.VISIBLE);
                    hotCount.setText(Integer.toString(count));
                }
            }
        });
    }

    /** Saves the chosen language ("US", "TRADITIONAL_CHINESE", "SIMPLIFIED_CHINESE") for the next start. */
    public static void saveLanguage(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putString("language", language);
        editor.commit();
    }

    public boolean hasCameraPermission() {
        return PermissionHelper.hasCameraPermission(this);
    }

    public void requestCameraPermission(int requestCode) {
        PermissionHelper.requestCameraPermission(this, requestCode);
    }

    public boolean hasReadExternalStoragePermission() {
        return PermissionHelper.hasReadExternalStoragePermission(this);
    }

    public void requestReadExternalStoragePermission(int requestCode) {
        PermissionHelper.requestReadExternalStoragePermission(this, requestCode);
    }

    /**
     * Click and long-click listener for an action bar item drawn by an action view: a click runs
     * onClick, a long click shows the hint under the view.
     */
    public abstract static class MyMenuItemStuffListener implements View.OnClickListener, View.OnLongClickListener {
        private final String hint;
        private final View view;

        public MyMenuItemStuffListener(View view, String hint) {
            this.view = view;
            this.hint = hint;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public abstract void onClick(View v);

        @Override
        public boolean onLongClick(View v) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Toast toast = Toast.makeText(view.getContext(), hint, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.START, location[0], location[1] + view.getHeight());
            toast.show();
            return true;
        }
    }
}
