package e.c.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's event bus e_2: delivery by tag to the paired methods of registered objects, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BusTest {

    /** A subscriber paired with the tag "bus_test"; records what it got and on which thread. */
    public static class Listener {
        final List<Object> got = new ArrayList<>();
        Thread thread;

        public void take(Object value) {
            got.add(value);
            thread = Thread.currentThread();
        }

        public void take() {
            take("no value");
        }
    }

    static {
        e_2.SUBSCRIBERS.put("bus_test", Arrays.asList("Listener.take"));
    }

    private final Listener listener = new Listener();

    @After
    public void unregister() {
        e_2.b_2.a.c(listener);
    }

    @Test
    public void aRegisteredObjectGetsTheValueOnTheMainThread() throws Exception {
        e_2.b_2.a.b(listener);

        Thread poster = new Thread(() -> e_2.b_2.a.a("bus_test", 7));
        poster.start();
        poster.join();
        assertTrue(listener.got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(7), listener.got);
        assertEquals(Looper.getMainLooper().getThread(), listener.thread);
    }

    @Test
    public void aTagWithoutValueCallsTheMethodWithoutParameter() {
        e_2.b_2.a.b(listener);

        e_2.b("bus_test");

        assertEquals(Arrays.asList("no value"), listener.got);
    }

    @Test
    public void anUnregisteredObjectGetsNothing() {
        e_2.b_2.a.b(listener);
        e_2.b_2.a.c(listener);

        e_2.b_2.a.a("bus_test", 7);

        assertTrue(listener.got.isEmpty());
    }

    @Test
    public void aTagWithoutPairDeliversNothing() {
        e_2.b_2.a.b(listener);

        e_2.b_2.a.a("no_such_tag", 7);

        assertTrue(listener.got.isEmpty());
    }
}
