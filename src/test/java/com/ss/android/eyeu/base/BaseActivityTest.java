/*
 * Checks that a LifecycleCallback added to BaseActivity is called on each later lifecycle step in
 * order, and that one removed before those steps receives none of them.
 */
package com.ss.android.eyeu.base;

import static org.junit.Assert.assertEquals;

import com.ss.android.eyeu.lifecycle.LifecycleCallback;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Records each callback's name in call order so the sequence can be compared as a list.
     */
    static class Recorder implements LifecycleCallback {
        final List<String> calls = new ArrayList<>();
        @Override public void onCreate() { calls.add("create"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onDestroy() { calls.add("destroy"); }
    }

    @Test
    public void listenersFollowTheActivityAndAreDroppedAfterDestroy() {
        // The activity is created before any listener is added, so no create entry is expected in
        // the recorder.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).create();
        Recorder recorder = new Recorder();
        Recorder removed = new Recorder();
        controller.get().addListener(recorder);
        controller.get().addListener(removed);
        controller.get().removeListener(removed);
        // Each step runs after both add calls and the remove, so the removed recorder must stay
        // empty.
        controller.start().resume().pause().stop().destroy();
        assertEquals(List.of("start", "resume", "pause", "stop", "destroy"), recorder.calls);
        assertEquals(List.of(), removed.calls);
    }
}
