/*
 * Checks that a Calendar month set with Calendar.OCTOBER reads back as that same constant.
 */
package com.o2o.hkday.test;

import java.util.Calendar;

import junit.framework.TestCase;

public class UnitTest2 extends TestCase {
    public void testMetaOptionType() throws Throwable {
        Calendar cal = Calendar.getInstance();
        cal.set(2017, Calendar.OCTOBER, 28);
        assertEquals(Calendar.OCTOBER, cal.get(Calendar.MONTH));
    }
}
