/*
 * Checks ObjectUtil.objectToString on each kind of value it formats: null, a number, a list, a map
 * with nested values, weak references, a Bundle and a throwable. The expected strings spell out
 * the exact layout of each.
 */
package com.log.utils.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ObjectUtilTest {
    /**
     * Expected strings use the same separator the formatter emits, so they match on any platform.
     */
    private static final String NL = Constants.LINE_SEPARATOR;

    @Test
    public void eachKindGoesToItsFormatterAndNestedValuesToo() {
        assertEquals("null", ObjectUtil.objectToString(null));
        assertEquals("42", ObjectUtil.objectToString(42));

        // Lists show the class name, their size and indexed entries, each entry but the last
        // ending with a comma.
        assertEquals("java.util.Arrays$ArrayList size = 3 [" + NL + "[0]:a," + NL + "[1]:b," + NL + "[2]:c" + NL + "]",
                ObjectUtil.objectToString(Arrays.asList("a", "b", "c")));

        Map<Object, Object> map = new LinkedHashMap<>();
        map.put("s", "1");
        map.put("c", 'x');
        map.put("n", 1);
        map.put("l", Arrays.asList(7));
        // Map values are formatted by kind: strings in double quotes, chars in single quotes, and
        // a nested list in the list format.
        assertEquals("java.util.LinkedHashMap [" + NL
                + "s -> \"1\"" + NL + "c -> 'x'" + NL + "n -> 1" + NL
                + "l -> java.util.Arrays$ArrayList size = 1 [" + NL + "[0]:7" + NL + "]" + NL + "]",
                ObjectUtil.objectToString(map));

        // A weak reference shows its referent's simple class name and value; once cleared, both
        // read null.
        assertEquals("WeakReference<String> {→v}", ObjectUtil.objectToString(new WeakReference<>("v")));
        WeakReference<String> cleared = new WeakReference<>("gone");
        cleared.clear();
        assertEquals("WeakReference<null> {→null}", ObjectUtil.objectToString(cleared));

        Bundle bundle = new Bundle();
        bundle.putInt("k", 5);
        // Bundle keys are single-quoted with " => ", and each entry ends with a space.
        assertEquals("android.os.Bundle [" + NL + "'k' => 5 " + NL + "]", ObjectUtil.objectToString(bundle));

        // A throwable gives its stack trace text, including the cause.
        String trace = ObjectUtil.objectToString(new IllegalStateException("boom", new RuntimeException("cause")));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(trace.contains("Caused by: java.lang.RuntimeException: cause"));
    }
}
