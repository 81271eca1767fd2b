/*
 * Clicks each PlaygroundActivity button in order, reads its private disposables by reflection to
 * check they are disposed after the stop-read button, and then takes the activity through pause,
 * stop and destroy.
 */
package com.obtevia.xilnex.fnbgo.activity;

import static org.junit.Assert.assertTrue;

import com.obtevia.xilnex.fnbgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import io.reactivex.disposables.CompositeDisposable;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundActivityTest {

    @Test
    public void buttonsBuildRecordsAndStopDisposes() throws Exception {
        ActivityController<PlaygroundActivity> controller = Robolectric.buildActivity(PlaygroundActivity.class).setup();
        PlaygroundActivity activity = controller.get();

        // performClick returns true only when a click listener is set, so each assert checks that
        // the button is wired.
        assertTrue(activity.findViewById(R.id.btn_create_record).performClick());
        assertTrue(activity.findViewById(R.id.btn_create_random_record).performClick());
        assertTrue(activity.findViewById(R.id.btn_read_record).performClick());
        assertTrue(activity.findViewById(R.id.btn_stop_read_record).performClick());
        // The field is read by its declared name, so renaming it in the activity breaks this
        // lookup.
        Field disposables = PlaygroundActivity.class.getDeclaredField("disposables");
        disposables.setAccessible(true);
        assertTrue(((CompositeDisposable) disposables.get(activity)).isDisposed());

        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
