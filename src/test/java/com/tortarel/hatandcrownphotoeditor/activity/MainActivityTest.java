/*
 * Checks MainActivity's two outcomes after creation asks to pick an image from external media. An
 * accepted pick must start EditActivity with the Uri string and finish. A cancelled pick must
 * start nothing further and finish.
 */
package com.tortarel.hatandcrownphotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity that has
     * already sent its pick request.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    /**
     * Taking the pick off the started queue means the next getNextStartedActivity returns only
     * what the result handler started.
     */
    private Intent pickRequest() {
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        return pick;
    }

    @Test
    public void pickedPhotoOpensEditor() {
        // The Uri needs no store row, because MainActivity only forwards it as a string.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult matches the result to the pick intent's request code and delivers it to
        // onActivityResult.
        shadow.receiveResult(pickRequest(), Activity.RESULT_OK, new Intent().setData(photo));

        Intent edit = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.toString(), edit.getStringExtra("image_Uri"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPickFinishes() {
        // Null data is acceptable here, because a cancelled result never reads it.
        shadow.receiveResult(pickRequest(), Activity.RESULT_CANCELED, null);

        // Nothing is started after the pick request, so the editor is not opened.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
