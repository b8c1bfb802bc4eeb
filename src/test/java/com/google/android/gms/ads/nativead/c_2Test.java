/*
 * Tests that the builder c_2.a_2 carries each setter into a c_2 getter, and checks the values an
 * unconfigured builder gives. flags joins the four booleans e, h, d and g into one string, so a
 * single assert checks them all.
 */
package com.google.android.gms.ads.nativead;

import static org.junit.Assert.*;

import m3.x_2;
import org.junit.Test;

public class c_2Test {
    static String flags(c_2.a_2 b) {
        c_2 o = b.a();
        return "" + o.e() + o.h() + o.d() + o.g();
    }

    @Test
    public void everySetterLandsInItsGetter() {
        x_2 video = new x_2();
        c_2 o = new c_2.a_2().c(5).d(7).h(video).b(3, false).q(9).a();
        assertEquals(5, o.a());
        assertEquals(7, o.b());
        assertSame(video, o.c());
        assertEquals(3, o.f());
        assertEquals(9, o.i());
        // Builder g sets getter e, e sets h, f sets d, and the second argument of b sets g.
        assertEquals("truetruefalsefalse", flags(new c_2.a_2().g(true).e(true)));
        assertEquals("truefalsetruefalse", flags(new c_2.a_2().g(true).f(true)));
        assertEquals("falsefalsefalsetrue", flags(new c_2.a_2().b(0, true)));
    }

    @Test
    public void defaults() {
        c_2 o = new c_2.a_2().a();
        assertEquals(1, o.a());
        assertEquals(1, o.i());
        assertNull(o.c());
        assertEquals(0, o.b() + o.f());
        assertEquals("falsefalsefalsefalse", flags(new c_2.a_2()));
    }
}
