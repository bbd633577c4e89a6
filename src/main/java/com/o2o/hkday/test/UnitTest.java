/*
 * Checks NumberFormat's price and date formatting on a device, logging each result before
 * asserting the exact expected text.
 */
package com.o2o.hkday.test;

import android.test.AndroidTestCase;
import android.text.SpannableString;
import android.util.Log;

import com.o2o.hkday.Tools.NumberFormat;

import junit.framework.Assert;

public class UnitTest extends AndroidTestCase {

    /**
     * A whole number gets thousands separators and two decimals, so 1500 becomes "1,500.00";
     * 15000.203f keeps only two decimals and becomes "15,000.20".
     */
    public void testprice() throws Throwable {

        SpannableString anwser = NumberFormat.convertFloatToPrice(1500);
        Log.e("test", anwser.toString());
        Assert.assertEquals("1,500.00", anwser.toString());
        anwser = NumberFormat.convertFloatToPrice(15000.203f);
        Log.e("test", anwser.toString());
        Assert.assertEquals("15,000.20", anwser.toString());
    }

    /**
     * The same day is written as "2014-09-05" for the Date methods and as "05/09/2014" for the
     * Date2 methods, and both must give identical Chinese and English text without leading zeros
     * on day or month.
     */
    public void testdate() throws Throwable {

        String anwser = NumberFormat.convertDatetoChinese("2014-09-05");
        Log.e("test", anwser);
        Assert.assertEquals("2014年9月5日", anwser);
        anwser = NumberFormat.convertDate2toChinese("05/09/2014");
        Log.e("test", anwser);
        Assert.assertEquals("2014年9月5日", anwser);
        anwser = NumberFormat.convertDatetoEnglish("2014-09-05");
        Log.e("test", anwser);
        Assert.assertEquals("5 Sep 2014", anwser);
        anwser = NumberFormat.convertDate2toEnglish("05/09/2014");
        Log.e("test", anwser);
        Assert.assertEquals("5 Sep 2014", anwser);
    }
}
