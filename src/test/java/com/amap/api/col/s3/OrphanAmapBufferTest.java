/*
 * Checks, through ll's b and a, that the bytes given to b come back joined from one call to a, and
 * that the next call to a returns nothing until b is called again.
 */
package com.amap.api.col.s3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrphanAmapBufferTest {

    @Test
    public void whatBBuffersAReturnsOnceThenStartsAfresh() {
        ll buffer = new ll();
        buffer.b("ab".getBytes());
        buffer.b("cd".getBytes());
        assertEquals("abcd", new String(buffer.a(null)));
        assertEquals("", new String(buffer.a("ignored".getBytes())));
        buffer.b("e".getBytes());
        assertEquals("e", new String(buffer.a(null)));
    }
}
