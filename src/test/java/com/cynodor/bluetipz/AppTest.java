package com.cynodor.bluetipz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.joshdholtz.trajectory.Trajectory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's tests: each test starts on its own fresh database (the query helper is a
 * process-wide singleton) and with no in-app routes left from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshApp() {
        ReflectionHelpers.setStaticField(BlueTipzQueryHelper.class, "helper", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Trajectory.class, "routes")).clear();
    }

    protected static BlueTipzQueryHelper db() {
        return BlueTipzQueryHelper.getTodoQueryHelper(RuntimeEnvironment.getApplication());
    }

    /** The broadcasts the app has sent with this action, oldest first. */
    protected static List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
        sent.removeIf(intent -> !action.equals(intent.getAction()));
        return sent;
    }

    /** Runs what is queued on the main thread: broadcasts, posted work. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
