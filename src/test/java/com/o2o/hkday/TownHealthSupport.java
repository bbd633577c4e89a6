package com.o2o.hkday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TabHost;

import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.Street;
import com.o2o.hkday.townhealth.HealthDiaryAdd;
import com.o2o.hkday.townhealth.TownHealthActivity;
import com.o2o.hkday.townhealth.TownHealthIntro;
import com.o2o.hkday.townhealth.UserSchedule1;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** What the charity and town-health tests share: the start, the home screen's Intents, and the real TabHost. */
final class TownHealthSupport {

    private TownHealthSupport() {
    }

    /**
     * Robolectric's TabHost shadow puts tab indicators on the TabHost rather than on its TabWidget, which the street
     * screens scroll to: these two shadows, named in a test's @Config, let the framework's own TabHost run.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Through the start to home: skipping the sign-in, or signing in when an e-mail is given. */
    static MainActivity home(String email, String password) {
        LoginActivity login = AppTest.next(AppTest.launch(), LoginActivity.class);
        if (email == null) {
            login.findViewById(R.id.skip).performClick();
        } else {
            signIn(login, email, password);
        }
        return AppTest.next(login, MainActivity.class);
    }

    static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.username_edit)).setText(email);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.signin_button).performClick();
        AppTest.waitFor("the sign-in", login::isFinishing);
    }

    /** The town-health street of home's street grid, as HorizontalListViewAdapter routes a tap on it. */
    static Intent townHealthStreet(Activity home) {
        for (Street street : MainActivity.street) {
            if (street.getAgreement().contains("townhealth_agreement")) {
                boolean agreed = AppApplication.isHasLogin()
                        && UserActivity.usermsg.get(0).getAgreement().equals("1");
                Intent intent = new Intent(home, agreed ? TownHealthActivity.class : TownHealthIntro.class)
                        .putExtra("streetid", street.get_id()).putExtra("streetname", street.get_name());
                return agreed ? intent.putExtra("isblog", "0") : intent;
            }
        }
        throw new AssertionError("no town-health street on home");
    }

    static <T extends android.app.Activity> T open(Class<T> type) {
        Intent intent = TownHealthSupport.started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The diary with its entries loaded, as the town-health street's diary tab opens it. */
    static UserSchedule1 loaded(UserSchedule1 diary) {
        ListView day = diary.findViewById(R.id.diary_list);
        AppTest.waitFor("the diary", () -> day.getAdapter() != null);
        return diary;
    }

    /** Adds the vaccine at that place of the list, on the day the diary shows. */
    static UserSchedule1 add(UserSchedule1 diary, int vaccine, String brand) {
        diary.findViewById(R.id.diary_add).performClick();
        HealthDiaryAdd add = open(HealthDiaryAdd.class);
        Spinner vaccines = add.findViewById(R.id.spinner);
        AppTest.waitFor("the vaccines", () -> vaccines.getAdapter() != null && vaccines.getAdapter().getCount() == 2);
        vaccines.setSelection(vaccine);
        AppTest.waitFor("the vaccine", () -> brand.equals(((TextView) add.findViewById(R.id.brand)).getText().toString()));
        add.findViewById(R.id.done).performClick();
        AppTest.waitFor("the entry", add::isFinishing);
        return loaded(open(UserSchedule1.class));
    }

    /** Taps a row of a list or grid, as its item click listener hears it. */
    static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The next Intent that any screen started, or null. */
    static Intent started() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
