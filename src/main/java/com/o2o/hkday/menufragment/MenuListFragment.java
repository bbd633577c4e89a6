/*
 * Builds the side menu as a list whose rows depend on login state. When logged in, all MENU_COUNT
 * rows show; when logged out, the three account rows starting at full index 2 (orders, favourites,
 * message center) are dropped. SampleAdapter.getView and onListItemClick translate a visible row
 * position to a full-menu index the same way, so drawing and click handling stay aligned; changing
 * one mapping without the other would open the wrong screen. Clicks start home, profile, orders,
 * favourites, messages, settings or Q&A screens. The three language rows instead show a
 * confirmation that saves the language and restarts the app, refused while the cart holds items.
 * The list is redrawn on resume and whenever a started activity returns.
 */
package com.o2o.hkday.menufragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.o2o.hkday.BaseActivity;
import com.o2o.hkday.LoginActivity;
import com.o2o.hkday.MainActivity;
import com.o2o.hkday.R;
import com.o2o.hkday.SettingActivity;
import com.o2o.hkday.Tools.AsynImageLoader;
import com.o2o.hkday.Tools.DensityUtil;
import com.o2o.hkday.UserActivity;
import com.o2o.hkday.WebActivity;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Request_ResultCode;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.message.MessageActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MenuListFragment extends ListFragment {

    /**
     * Created in onActivityCreated; onResume and onActivityResult use it without a null check, so
     * they rely on that lifecycle order.
     */
    SampleAdapter adapter;
    private static final int MENU_COUNT = 10;
    /**
     * Full-menu index of the first row hidden while logged out; with the count below, indices 2, 3
     * and 4 are hidden.
     */
    private static final int ACCOUNT_RELATED_ITEM_START = 2;

    private static final int ACCOUNT_RELATED_ITEM_COUNT = 3;

    /**
     * Static map from full-menu index to row icon, filled once in the static block; getItemId
     * returns its value for a position.
     */
    private static Map<Integer, Integer> menuMapping = new HashMap<>();

    static {
        menuMapping.put(0, R.drawable.right_home);
        menuMapping.put(1, R.drawable.right_profile);
        menuMapping.put(2, R.drawable.right_order);
        menuMapping.put(3, R.drawable.right_favor);
        menuMapping.put(4, R.drawable.right_tw);
        menuMapping.put(5, R.drawable.right_cn);
        menuMapping.put(6, R.drawable.right_en);
        menuMapping.put(7, R.drawable.right_setting);
        menuMapping.put(8, R.drawable.right_qna);
        menuMapping.put(9, R.drawable.ic_mail_outline_white_24dp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        return inflater.inflate(R.layout.menulist, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here because the adapter is given getActivity() as its context, which exists by
        // this callback.
        adapter = new SampleAdapter(getActivity());

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        // Class name of the hosting activity, compared below to decide whether to reuse an
        // existing instance with CLEAR_TOP.
        String CurrentActivity= this.getActivity().getClass().getName();
        // logged-out menus hide the account-related items, so map the row back to its full-menu index
        if(!AppApplication.isHasLogin() && pos >= ACCOUNT_RELATED_ITEM_START  ){
            // For example, when logged out, visible row 2 becomes index 5 (traditional Chinese)
            // and row 6 becomes 9 (Q&A); rows 0 and 1 keep their index.
            pos+=ACCOUNT_RELATED_ITEM_COUNT;
        }
        Log.d("class name", CurrentActivity);
        switch (pos) {

            case 0:
                // home
                AppApplication.pagetracker(this.getActivity(), "Android_Main_" + getString(R.string.app_name));
                AppApplication.doPiwikRecordScreen(this.getActivity(), "/Main_" + getString(R.string.app_name), "screen/Main_" + getString(R.string.app_name));
                Intent intent = new Intent(this.getActivity().getApplicationContext(), MainActivity.class);
                // CLEAR_TOP with NEW_TASK returns to an existing MainActivity by finishing the
                // activities above it, instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isLanding", "true");
                intent.putExtra("defaultTab", "");
                startActivity(intent);
                break;
            case 1:
                // Logged out, only row 1 reaches this case; login is started for a result, and
                // onActivityResult then redraws the menu so row 1 shows the profile.
                if (!AppApplication.isHasLogin()) {
                    Intent loginintent = new Intent(this.getActivity(), LoginActivity.class);
                    loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(loginintent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
                } else {
                    //profile
                    Intent userintent = new Intent(this.getActivity(), UserActivity.class);
                    String className = UserActivity.class.getName();

                    // The moreflag extra on the host's intent tells which UserActivity section is
                    // showing: 2 for favourites, anything else for the default section.
                    int flag = this.getActivity().getIntent().getIntExtra("moreflag", 0);
                    Log.d("flag", Integer.toString(flag));
                    // CLEAR_TOP is used only when the host is UserActivity already in its default
                    // section; from favourites, a fresh instance opens in the default section
                    // instead.
                    if (className.equals(CurrentActivity) && flag != 2) {
                        userintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    userintent.putExtra("moreflag", 0);
                    startActivityForResult(userintent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
                }
                break;
            case 2:
                if (!AppApplication.isHasLogin()) {
                    Intent loginintent = new Intent(this.getActivity(), LoginActivity.class);
                    loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(loginintent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
                } else {
                    //my order list
                    Intent userintent = new Intent(this.getActivity(), UserActivity.class);
                    // Orders follow the same rule as the profile row and also open UserActivity
                    // with moreflag 0.
                    String className = UserActivity.class.getName();

                    int flag = this.getActivity().getIntent().getIntExtra("moreflag", 0);
                    Log.d("flag", Integer.toString(flag));
                    if (className.equals(CurrentActivity) && flag != 2) {
                        userintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    userintent.putExtra("moreflag", 0);
                    startActivityForResult(userintent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
                }
                break;
            case 3:

                if (!AppApplication.isHasLogin()) {
                    Intent loginintent = new Intent(this.getActivity(), LoginActivity.class);
                    loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(loginintent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
                } else {
                    //favor
                    Intent userintent = new Intent(this.getActivity(), UserActivity.class);
                    String className = UserActivity.class.getName();

                    int flag = this.getActivity().getIntent().getIntExtra("moreflag", 0);
                    Log.d("flag", Integer.toString(flag));
                    // The opposite test: reuse happens only when the host is UserActivity already
                    // showing favourites (flag 2), and moreflag 2 selects that section.
                    if (className.equals(CurrentActivity) && flag == 2) {
                        userintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    userintent.putExtra("moreflag", 2);
                    startActivityForResult(userintent, Request_ResultCode.LOGINICON_CHANGE_REQUEST_CODE);
                }
                break;
            case 4:
                Intent messageIntent = new Intent(this.getActivity().getApplicationContext(), MessageActivity.class);
                startActivity(messageIntent);
                break;
            case 5:
                // Each language row prompts only when that language isn't already active; the
                // names compared here match the ones saved by the dialogs below.
                if (!AppApplication.getLanguage().equals("TRADITIONAL_CHINESE")) {
                    hkDialog();
                }
                break;
            case 6:
                if (!AppApplication.getLanguage().equals("SIMPLIFIED_CHINESE")) {
                    cnDialog();
                }
                break;
            case 7:
                if (!AppApplication.getLanguage().equals("US")) {
                    usDialog();
                }
                break;
            case 8:
                Intent settingintent = new Intent(this.getActivity().getApplicationContext(), SettingActivity.class);
                String className = SettingActivity.class.getName();
                // When settings is already the host, CLEAR_TOP reuses that entry instead of
                // stacking a second one.
                if(className.equals(CurrentActivity)){
                    settingintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(settingintent);
                break;
            case 9:
                Intent qaintent = new Intent(this.getActivity().getApplicationContext(), WebActivity.class);
                String webclassName = WebActivity.class.getName();
                if (webclassName.equals(CurrentActivity)) {
                    qaintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // The Q&A URL is picked by saved language; for any other language value, no weburl
                // extra is set and WebActivity starts without one.
                switch (AppApplication.getLanguage()) {
                    case "US":
                        qaintent.putExtra("weburl", Url.getQA_engUrl());
                        break;
                    case "SIMPLIFIED_CHINESE":
                        qaintent.putExtra("weburl", Url.getQA_cnUrl());
                        break;
                    case "TRADITIONAL_CHINESE":
                        qaintent.putExtra("weburl", Url.getQAUrl());
                        break;
                    default:
                        break;
                }

                startActivity(qaintent);
                break;
            default:
                break;
        }
    }

    private void cnDialog() {
        // Switching restarts the app, so a non-empty cart blocks it with a one-button notice.
        if (AppApplication.cart_list.size() > 0) {
            AppApplication.dialogoneChoose(getActivity(), getString(R.string.pleaseswitchlanguagewhencartempty), getString(R.string.quit));
        } else {
            View.OnClickListener button1listener = new View.OnClickListener() {
                public void onClick(View v) {
                    // The No button closes the dialog held in the shared AppApplication.dialog.
                    AppApplication.dialog.dismiss();
                }
            };
            View.OnClickListener button2listener = new View.OnClickListener() {
                public void onClick(View v) {
                    // save the new language and restart the application
                    Resources resources  =getResources();
                    Configuration config = resources.getConfiguration();
                    // The locale is set on the configuration object only; saveLanguage persists
                    // the choice before the restart.
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    // The saved name must match the strings compared in onListItemClick and in the
                    // Q&A switch.
                    BaseActivity.saveLanguage(getActivity().getApplicationContext(), "SIMPLIFIED_CHINESE");
                    MainActivity.restartApplication(getActivity().getApplicationContext());
                }
            };
            AppApplication.dialogtwoChoose(getActivity(), getString(R.string.changelanguage), getString(R.string.no), getString(R.string.yes), button1listener, button2listener);
        }
    }

    /**
     * Same flow as cnDialog, for traditional Chinese, with the same No and Yes labels.
     */
    protected void hkDialog() {
        if (AppApplication.cart_list.size() > 0) {
            AppApplication.dialogoneChoose(getActivity(), getString(R.string.pleaseswitchlanguagewhencartempty), getString(R.string.quit));
        } else {
            View.OnClickListener button1listener = new View.OnClickListener() {
                public void onClick(View v) {
                    AppApplication.dialog.dismiss();
                }
            };
            View.OnClickListener button2listener = new View.OnClickListener() {
                public void onClick(View v) {
                    // save the new language and restart the application
                    Resources resources  =getResources();
                    Configuration config = resources.getConfiguration();
                    config.locale = Locale.TRADITIONAL_CHINESE;
                    BaseActivity.saveLanguage(getActivity().getApplicationContext(), "TRADITIONAL_CHINESE");
                    MainActivity.restartApplication(getActivity().getApplicationContext());
                }
            };
            AppApplication.dialogtwoChoose(getActivity(), getString(R.string.changelanguage), getString(R.string.no), getString(R.string.yes), button1listener, button2listener);
        }
    }

    /**
     * Same flow again for English, but the dialog uses quit and commit labels, and the new locale
     * is pushed into the resources with updateConfiguration before saving.
     */
    protected void usDialog() {
        if (AppApplication.cart_list.size() > 0) {
            AppApplication.dialogoneChoose(getActivity(), getString(R.string.pleaseswitchlanguagewhencartempty), getString(R.string.quit));
        } else {
            View.OnClickListener button1listener = new View.OnClickListener() {
                public void onClick(View v) {
                    AppApplication.dialog.dismiss();
                }
            };
            View.OnClickListener button2listener = new View.OnClickListener() {
                public void onClick(View v) {
                    // apply and save the new language, then restart the application
                    Resources resources  =getResources();
                    Configuration config = resources.getConfiguration();
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    config.locale = Locale.US;
                    resources.updateConfiguration(config, dm);
                    BaseActivity.saveLanguage(getActivity().getApplicationContext(), "US");
                    MainActivity.restartApplication(getActivity().getApplicationContext());
                }
            };
            AppApplication.dialogtwoChoose(getActivity(), getString(R.string.changelanguage), getString(R.string.quit), getString(R.string.commit), button1listener, button2listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows so login state and avatar changes made elsewhere show when the menu
        // comes back.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returned result redraws the list, not just the login request code, so the row count
        // and row 1 follow the new login state.
        adapter.notifyDataSetChanged();
    }

    /**
     * View holder kept on each row view under the R.id.row_icon tag key, so a recycled row skips
     * findViewById.
     */
    private static class Holder {
        public AppCompatImageView icon;
        public RoundedImageView iconRound;
        public TextView menuText;
    }

    public class SampleAdapter extends BaseAdapter {

        private Context context;

        public SampleAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Logged out, the count is 10 - 3 = 7 rows.
            if(AppApplication.isHasLogin()) {
                return MENU_COUNT;
            }else{
                return MENU_COUNT - ACCOUNT_RELATED_ITEM_COUNT;
            }
        }

        @Override
        public Holder getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Looks up menuMapping by visible position; positions 0 to 9 all have entries.
            return menuMapping.get(position);
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            // A new holder is built on every call but is used only for a newly inflated row;
            // recycled rows switch to their tagged holder.
            Holder holder = new Holder();
            int menuItemIndex = i;
            // Same remapping as onListItemClick, so each row draws the item its click opens.
            if(!AppApplication.isHasLogin() && i>=ACCOUNT_RELATED_ITEM_START){
                menuItemIndex+=ACCOUNT_RELATED_ITEM_COUNT;
            }
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.menurow,vg,false);
                holder.icon = (AppCompatImageView) v.findViewById(R.id.row_icon);
                holder.iconRound = (RoundedImageView) v.findViewById(R.id.row_round);
                holder.menuText = (TextView) v.findViewById(R.id.row_text);
                v.setTag(R.id.row_icon, holder);
            } else {
                holder = (Holder) v.getTag(R.id.row_icon);
            }
            // Reset on every bind because a recycled view may still show the avatar and color
            // state from another row.
            holder.iconRound.setVisibility(View.GONE);
            holder.menuText.setTextColor(Color.parseColor("#e5e5e5"));
            switch (menuItemIndex){
                case 0:
                    holder.icon.setBackgroundResource(R.drawable.right_home);
                    holder.menuText.setText(getString(R.string.home));
                    break;
                case 1:
                    if(AppApplication.isHasLogin()) {
                        // The avatar shows only when user data is loaded, its first entry exists,
                        // and its icon URL is not the literal text "null"; otherwise the plain
                        // profile icon is used.
                        if (UserActivity.usermsg != null && UserActivity.usermsg.size() > 0 && UserActivity.usermsg.get(0) != null && !UserActivity.usermsg.get(0).getUsericonurl().equals("null")) {
                            // Loaded asynchronously without caching from the main URL plus the
                            // relative icon path, into the round view drawn over the blank icon.
                            AsynImageLoader.showImageAsynWithoutCache(holder.iconRound, com.o2o.hkday.constant.Url.getMainUrl() + UserActivity.usermsg.get(0).getUsericonurl());
                            holder.icon.setPadding(DensityUtil.dip2px(getContext(),15), DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 15));
                            holder.iconRound.setVisibility(View.VISIBLE);
                            holder.icon.setBackgroundResource(R.drawable.right_menuempty);
                            holder.menuText.setText(getString(R.string.profile));
                            break;
                        } else {
                            holder.icon.setBackgroundResource(R.drawable.right_profile);
                        }
                        holder.menuText.setText(getString(R.string.profile));
                    }else {
                        holder.icon.setBackgroundResource(R.drawable.right_profile);
                        // Logged out, row 1 offers login or registration in place of the profile.
                        holder.menuText.setText(R.string.login_or_register);
                        break;
                    }

                    break;
                case 2:
                    holder.icon.setBackgroundResource(R.drawable.right_order);
                    holder.menuText.setText(getString(R.string.my_orders));
                    break;
                case 3:
                    holder.icon.setBackgroundResource(R.drawable.right_favor);
                    holder.menuText.setText(getString(R.string.favor));
                    break;
                case 4:
                    holder.icon.setBackgroundResource(R.drawable.ic_mail_outline_white_24dp);
                    holder.menuText.setText(R.string.text_message_center);
                    break;
                case 5:
                    holder.icon.setBackgroundResource(R.drawable.right_tw);
                    holder.menuText.setText(getString(R.string.traditional_chinese));
                    break;
                case 6:
                    holder.icon.setBackgroundResource(R.drawable.right_cn);
                    holder.menuText.setText(getString(R.string.simplified_chinese));
                    break;
                case 7:
                    holder.icon.setBackgroundResource(R.drawable.right_en);
                    holder.menuText.setText(getString(R.string.english));
                    break;
                case 8:
                    holder.icon.setBackgroundResource(R.drawable.right_setting);
                    holder.menuText.setText(getString(R.string.setting));
                    break;
                case 9:
                    holder.icon.setBackgroundResource(R.drawable.right_qna);
                    holder.menuText.setText(getString(R.string.q_and_a));
                    break;
                default:
                    break;
            }
            return v;
        }

    }
}
