/*
 * Robolectric tests pin down how b_2 hands scale type and media content to the holders attached
 * through b and a, and how it uses a content's delegate. Media is both the content and its
 * delegate. The holder targets and the delegate calls all append to got, so one list shows the
 * order of everything passed on. childrenAfter adds a child before setting content, so the child
 * count shows whether children were kept.
 */
package com.google.android.gms.ads.nativead;

import static org.junit.Assert.*;

import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView.ScaleType;
import com.google.android.gms.internal.ads.n00;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import m3.n_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class b_2Test {
    final b_2 view = new b_2(RuntimeEnvironment.getApplication());
    final List<Object> got = new ArrayList<>();

    class Media implements n_2, n00 {
        boolean video, image, handled, noDelegate;
        RemoteException fail;
        public n00 a() { return noDelegate ? null : this; }
        public boolean b() { return image; }
        public boolean c() { return video; }
        public boolean I0(v4.b_2 w) throws RemoteException { return call("I0", w); }
        public boolean Y(v4.b_2 w) throws RemoteException { return call("Y", w); }
        /**
         * Records the call name and the unwrapped view before any throw, so a failing call still
         * shows in got.
         */
        boolean call(String name, v4.b_2 w) throws RemoteException {
            got.add(name);
            got.add(w.unwrap());
            if (fail != null) throw fail;
            return handled;
        }
    }

    /**
     * Children pile up across calls while they are kept: in the failure test the count is 0 after
     * the throw, then 1 with no delegate, then 2 with null content.
     */
    int childrenAfter(Media m) {
        view.addView(new View(view.getContext()));
        view.setMediaContent(m);
        return view.getChildCount();
    }

    @Test
    public void replaysScaleTypeAndContentToHoldersAttachedLater() {
        Media m = new Media();
        view.setImageScaleType(ScaleType.CENTER);
        view.setMediaContent(m);
        view.b(new f_2(got::add));
        view.a(new e_2(got::add));
        // Values set before attaching are replayed on attach and later ones are forwarded at once,
        // giving CENTER, m, FIT_XY, m.
        view.setImageScaleType(ScaleType.FIT_XY);
        view.setMediaContent(m);
        assertEquals(Arrays.asList(ScaleType.CENTER, m, ScaleType.FIT_XY, m), got);
    }

    @Test
    public void attachingBeforeAnythingIsSetPassesNothing() {
        view.b(new f_2(got::add));
        view.a(new e_2(got::add));
        assertTrue(got.isEmpty());
    }

    @Test
    public void delegateAsksVideoBeforeImageAndKeepsChildrenOnlyWhenHandled() {
        Media m = new Media();
        m.video = m.image = m.handled = true;
        assertEquals(1, childrenAfter(m));
        assertEquals(List.of("I0", view), got);
        got.clear();
        m.video = m.handled = false;
        assertEquals(0, childrenAfter(m));
        assertEquals(List.of("Y", view), got);
        m.image = false;
        assertEquals(0, childrenAfter(m));
    }

    @Test
    public void remoteFailureClearsChildrenAndNoDelegateKeepsThem() {
        Media m = new Media();
        m.video = true;
        m.fail = new RemoteException();
        assertEquals(0, childrenAfter(m));
        m.noDelegate = true;
        assertEquals(1, childrenAfter(m));
        assertEquals(2, childrenAfter(null));
    }
}
