package com.ralvolix.octopus_lib;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=2131165259;
        public static final int activity_vertical_margin=2131165260;
    }
    public static final class drawable {
        public static final int ic_launcher=2131231077;
    }
    public static final class id {
        public static final int action_settings=2131296281;
        public static final int btn_save=2131296353;
        public static final int edit_name=2131296528;
        public static final int edt_input=2131296530;
    }
    public static final class layout {
        public static final int activity_payment=2131427358;
        public static final int activity_payment_fail=2131427359;
        public static final int layout_dialog=2131427469;
    }
    public static final class menu {
        public static final int payment=2131492866;
        public static final int payment_fail=2131492867;
    }
    public static final class string {
        public static final int action_settings=2131623980;
        public static final int app_name=2131623996;
        public static final int hello_world=2131624239;
        public static final int title_activity_payment=2131624607;
        public static final int title_activity_payment_fail=2131624608;
    }
    public static final class style {
        public static final int AppBaseTheme=2131689478;
        public static final int AppTheme=2131689479;
    }
}
