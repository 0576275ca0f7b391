/*
 * Checks how NameValueList joins, replaces, encodes and parses name-value pairs, and which runtime
 * values it adds.
 */
package com.dorvira.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parameter list every request and log entry is built from. */
@RunWith(RobolectricTestRunner.class)
public class NameValueListTest {

    @Test
    public void toStringSetValueAndEncoding() {
        NameValueList list = new NameValueList();
        assertEquals("", list.toString());
        list.add("a", "1");
        list.add("b", 2);
        // Duplicate names are kept, in the order they were added.
        list.add("a", "3");
        assertEquals("a=1&b=2&a=3", list.toString());
        // Only the first "a" changes, and "c", which is absent, is appended at the end.
        list.setValue("a", "x y");
        list.setValue("c", 5L);
        assertEquals("a=x y&b=2&a=3&c=5", list.toString());
        // Encoding turns the space into '+'.
        list.encodeAllValues();
        assertEquals("a=x+y&b=2&a=3&c=5", list.toString());
    }

    @Test
    public void fromStrSplitsOnTheFirstSeparatorOnly() {
        NameValueList list = new NameValueList();
        // "b" has no separator, so it is still counted but gets a null value; "c=x=y" is split at
        // the first '=' only.
        list.fromStr("a=1&b&c=x=y", "&", "=");
        assertEquals("1", list.getValue("a"));
        assertNull(list.getValue("b"));
        assertEquals(3, list.size());
        assertEquals("x=y", list.getValue("c"));
    }

    @Test
    public void putRunEventAddsOnlyKnownRuntimeValues() {
        NameValueList list = new NameValueList();
        // The unknown key adds nothing, while appid and osver add their runtime values.
        list.putRunEvent("appid", "no_such_key", "osver");
        assertEquals("appid=com.melnelix.gklz&osver=" + RunTime.Get("osver"), list.toString());
    }
}
