/*
 * Validates form input and builds colored text. Both check methods return 0 for valid, 1 for empty
 * and 2 for a bad character: a name may hold anything except the digits 0 to 9, and a phone only
 * digits and spaces.
 */
package com.o2o.hkday.Tools;

import android.support.annotation.NonNull;
import android.text.Html;

public class StringFormat {
    public static int checkTrueName(@NonNull String s){
        if (s.isEmpty()){
            return 1;
        }else if(!s.matches("^[^0-9]*$")){
            return 2;
        }else {
            return 0;
        }
    }

    public static int checkPhone(@NonNull String s){
        if (s.isEmpty()){
            return 1;
        }else if(!s.matches("[0-9 ]+")){
            return 2;
        }else {
            return 0;
        }
    }

    public static boolean checkEmail(@NonNull String email) {
        return email.trim().matches(".+@.+\\.[a-zA-Z]+");
    }

    public static CharSequence setTextColor(int titleColor,String s){

        // Masking drops the alpha byte, so 0xFFFF0000 becomes "#ff0000".
        return Html.fromHtml("<font color='#"+String.format("%06x", titleColor & 0xFFFFFF)+"'>"+s+"</font>");
    }
    private static String encodeHex(int integer){
        StringBuilder buf = new StringBuilder(2);
        if ((integer & 0xFF) < 0x10) {
            buf.append("0");
        }
        buf.append(Long.toString((integer & 0xFF), 16));
        return buf.toString();
    }
}
