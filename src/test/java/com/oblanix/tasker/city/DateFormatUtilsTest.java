/*
 * Checks the rule in DateFormatUtils.getDateFromat: a ten-digit stamp is read as seconds, and a
 * stamp of any other length as milliseconds.
 */
package com.oblanix.tasker.city;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilsTest {

    @Test
    public void aTenDigitStampIsSecondsAnyOtherIsMilliseconds() {
        // The default zone is fixed to UTC so that the expected day does not depend on the
        // machine. This setting stays in force for the rest of the JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("2017-07-14", DateFormatUtils.getDateFromat(1500000000L));
        assertEquals("2017-07-14", DateFormatUtils.getDateFromat(1500000000000L));
        // Eight digits is not ten, so 15000000 is read as milliseconds: 15000 s, about four hours
        // after the epoch, which is still 1970-01-01.
        assertEquals("1970-01-01", DateFormatUtils.getDateFromat(15000000L));
    }
}
