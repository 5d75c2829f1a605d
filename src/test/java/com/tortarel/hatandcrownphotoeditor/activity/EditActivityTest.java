/*
 * Drives EditActivity under Robolectric against the in-memory media store registered before each
 * test. Each photo is a real blank image written by ImageIO into a temporary folder and entered as
 * a store row. The activity is opened with the "image_Uri" extra, the same way MainActivity opens
 * it. Tests then read the views' drawables and matrices, click buttons, dispatch built touch
 * events, and check saved files, store rows, toasts and started intents through Robolectric
 * shadows.
 */
package com.tortarel.hatandcrownphotoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.hatandcrownphotoeditor.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * A fresh folder is made for each test and deleted after it, so photo files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Robolectric builds a new application for each test, so the provider has to be registered
     * again every time.
     */
    @Before
    public void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Puts a photo in the media store, as the system's picker finds it, and returns its Uri. */
    private Uri photo(int width, int height, String format, int orientation) throws IOException {
        // The image is blank RGB of the given size; the format is an ImageIO name that also forms
        // the MIME type, for example "jpeg" gives image/jpeg.
        File file = folder.newFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + format);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        // The returned Uri ends in /N for the N-th row inserted in this test, so the first photo
        // is row 1.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private EditActivity open(Uri photo) {
        Intent intent = new Intent(context, EditActivity.class).putExtra("image_Uri", photo.toString());
        // Setting up the activity runs it through create, start and resume, so the photo has
        // already been loaded when the activity is returned.
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private EditActivity openPhoto() throws IOException {
        return open(photo(1000, 800, "jpeg", 0));
    }

    /**
     * This assumes the view holds a BitmapDrawable; a view with no drawable makes the getBitmap
     * call throw.
     */
    private static Bitmap shown(EditActivity activity, int viewId) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(viewId)).getDrawable()).getBitmap();
    }

    private static void click(EditActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }

    /**
     * The nine entries come back row by row, so they are read by Matrix index constants such as
     * MTRANS_X.
     */
    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void opensPhotoDownsampledToScreenHeightAndUpright() throws IOException {
        EditActivity activity = open(photo(1000, 800, "jpeg", 90));

        // The activity's size limit is the screen height in pixels, so the expected downsampling
        // depends on the test display.
        assertEquals(context.getResources().getDisplayMetrics().heightPixels, activity.MAX_IMAGE_DIMENSION);
        // Upright the photo is 800x1000; 1000 over the 470-pixel screen gives sample size 2.
        Bitmap shown = shown(activity, R.id.bottom);
        // Both sides are divided by the same sample size, so 800 becomes 400 and 1000 becomes 500.
        assertEquals(400, shown.getWidth());
        assertEquals(500, shown.getHeight());
    }

    @Test
    public void smallPngAndGifAreShownAtTheirOwnSize() throws IOException {
        // At 200x100 the photo is under the limit on both sides, so no sample size is applied,
        // whether the image is PNG or GIF.
        Bitmap shown = shown(open(photo(200, 100, "png", 0)), R.id.bottom);
        Bitmap gif = shown(open(photo(200, 100, "gif", 0)), R.id.bottom);

        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
        assertEquals(200, gif.getWidth());
    }

    @Test
    public void orientationIsMinusOneWithoutItsRow() throws Exception {
        EditActivity activity = openPhoto();
        // The method is reached by reflection, and setAccessible lifts Java's access check so that
        // it can be invoked.
        Method getOrientation = EditActivity.class.getDeclaredMethod("getOrientation", EditActivity.class, Uri.class);
        getOrientation.setAccessible(true);

        // Only row 1 exists in this test, so row 99 makes the provider return an empty cursor.
        Uri missing = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99);
        // The -1 is boxed to an Integer, so it compares equal to the boxed int that invoke
        // returns.
        assertEquals(-1, getOrientation.invoke(activity, activity, missing));
    }

    @Test
    public void suitButtonShowsThenHidesOverlayStrip() throws IOException {
        EditActivity activity = openPhoto();
        View strip = activity.findViewById(R.id.scrollViewImages);
        assertEquals(View.INVISIBLE, strip.getVisibility());

        // Each click toggles the strip, so two clicks bring it back to INVISIBLE.
        click(activity, R.id.selectsuitbutton);
        assertEquals(View.VISIBLE, strip.getVisibility());
        click(activity, R.id.selectsuitbutton);
        assertEquals(View.INVISIBLE, strip.getVisibility());
    }

    @Test
    public void eachOverlayButtonShowsItsOverlay() throws IOException {
        EditActivity activity = openPhoto();
        String pkg = context.getPackageName();
        // The button ids and overlay names are looked up at run time; for example, i = 3 gives
        // "imgButton3" and "img03_3". An unknown name yields id 0, and the click then fails.
        for (int i = 1; i <= 16; i++) {
            click(activity, context.getResources().getIdentifier("imgButton" + i, "id", pkg));
            int overlay = context.getResources().getIdentifier(String.format("img%02d_%d", i, i), "drawable", pkg);
            Bitmap expected = ((BitmapDrawable) ContextCompat.getDrawable(context, overlay)).getBitmap();
            // sameAs compares size, config and every pixel, so an equal copy of the overlay passes
            // as well as the same object.
            assertTrue("overlay " + i, shown(activity, R.id.top).sameAs(expected));
        }
    }

    @Test
    public void flipMirrorsOverlayAndRestoresIt() throws IOException {
        EditActivity activity = openPhoto();
        ImageView flip = activity.findViewById(R.id.flipview);
        // Flipping before any overlay is chosen must leave the top view empty.
        click(activity, R.id.flipview);
        assertNull("no overlay, nothing to flip", ((ImageView) activity.findViewById(R.id.top)).getDrawable());

        click(activity, R.id.imgButton1);
        Bitmap overlay = shown(activity, R.id.top);
        click(activity, R.id.flipview);
        Bitmap mirrored = shown(activity, R.id.top);
        // The mirrored overlay is a new bitmap made from the shown overlay with a matrix whose x
        // scale is -1, which is a horizontal mirror.
        assertSame(overlay, shadowOf(mirrored).getCreatedFromBitmap());
        assertEquals(-1f, values(shadowOf(mirrored).getCreatedFromMatrix())[Matrix.MSCALE_X], 0f);
        assertEquals(R.drawable.flip_1, shadowOf(flip.getDrawable()).getCreatedFromResId());

        click(activity, R.id.flipview);
        // The second flip shows the original overlay object again rather than mirroring the copy
        // back, and the button icon swaps from flip_1 to flip_2.
        assertSame(overlay, shown(activity, R.id.top));
        assertEquals(R.drawable.flip_2, shadowOf(flip.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void flipTypeOneMirrorsVerticallyAndOthersGiveNull() throws IOException {
        EditActivity activity = openPhoto();
        Bitmap src = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);

        // Type 1 scales y by -1 and leaves x at 1, which mirrors the bitmap top to bottom.
        float[] vertical = values(shadowOf(activity.flip(src, 1)).getCreatedFromMatrix());
        assertEquals(1f, vertical[Matrix.MSCALE_X], 0f);
        assertEquals(-1f, vertical[Matrix.MSCALE_Y], 0f);
        assertNull(activity.flip(src, 3));
    }

    /**
     * This builds one pointer per x, y pair, with ids 0, 1 and so on in order. A pointer-down
     * action must already carry its pointer index.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, buttons, device, edge flags, source and flags are all 0, and both
        // precisions are 1. Dispatching the event reaches the view's touch listener.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void dragMovesOverlayAndPinchScalesAndTurnsIt() throws IOException {
        EditActivity activity = openPhoto();
        click(activity, R.id.imgButton1);
        ImageView top = activity.findViewById(R.id.top);
        float[] start = values(top.getImageMatrix());

        touch(top, MotionEvent.ACTION_DOWN, 100, 100);
        // The finger moves by (30, 50) from the down point, and that amount is added to the
        // matrix's translation.
        touch(top, MotionEvent.ACTION_MOVE, 130, 150);
        touch(top, MotionEvent.ACTION_UP, 130, 150);
        float[] moved = values(top.getImageMatrix());
        assertEquals(start[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(start[Matrix.MTRANS_Y] + 50, moved[Matrix.MTRANS_Y], 0.01f);

        // Fingers 100 apart about (150, 100) end 200 apart and turned a quarter: the overlay's
        // corner goes twice as far from that midpoint, turned 90 degrees.
        float[] corner = {moved[Matrix.MTRANS_X], moved[Matrix.MTRANS_Y]};
        touch(top, MotionEvent.ACTION_DOWN, 100, 100);
        // The action is ACTION_POINTER_DOWN with pointer index 1 shifted into place. The fingers
        // start 100 apart on a horizontal line, so the starting angle is 0 and the midpoint is
        // (150, 100).
        touch(top, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // The new distance is 200 and the angle of the second finger relative to the first is
        // atan2(200, 0) = 90 degrees, so the scale is 2 and the turn is 90 degrees.
        touch(top, MotionEvent.ACTION_MOVE, 150, 0, 150, 200);
        float[] turned = {0, 0};
        // Mapping (0, 0) gives where the overlay's corner lands, which is the translation that
        // corner held before.
        top.getImageMatrix().mapPoints(turned);
        // A 90-degree turn sends an offset (x, y) to (-y, x). A corner at (30, 50), for example,
        // ends at (150 + 100, 100 - 240) = (250, -140).
        assertEquals(150 - 2 * (corner[1] - 100), turned[0], 0.01f);
        assertEquals(100 + 2 * (corner[0] - 150), turned[1], 0.01f);
    }

    @Test
    public void saveWritesPngOnceUntilOverlayChanges() throws IOException {
        EditActivity activity = openPhoto();
        String name = context.getString(R.string.saveFolderName);
        // Saved pictures go in a folder named by the saveFolderName string under external storage.
        File saveFolder = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap photo = shown(activity, R.id.bottom);

        click(activity, R.id.save);
        assertEquals("Image Saved successfully.", ShadowToast.getTextOfLatestToast());
        // The saved picture is composed separately; the bottom view still shows the very same
        // photo bitmap.
        assertSame("the overlay is not baked into the photo", photo, shown(activity, R.id.bottom));
        File[] saved = saveFolder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches(name + "_\\d+\\.png"));
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            in.read(header);
        }
        // The first four bytes must be the PNG signature, whatever the extension says.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, header);
        // Row 1 is the photo; the saved picture is row 2.
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        try (Cursor cursor = context.getContentResolver().query(row, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(saved[0].getAbsolutePath(), cursor.getString(0));
        }

        click(activity, R.id.save);
        // With nothing changed since the last save, no file is written and a different toast is
        // shown.
        assertEquals("Image Already Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saveFolder.listFiles().length);

        // Choosing an overlay, flipping and dragging each make the next save write again, so one
        // file plus three gives four.
        click(activity, R.id.imgButton2);
        click(activity, R.id.save);
        assertEquals("Image Saved successfully.", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.flipview);
        click(activity, R.id.save);
        assertEquals("Image Saved successfully.", ShadowToast.getTextOfLatestToast());
        View top = activity.findViewById(R.id.top);
        touch(top, MotionEvent.ACTION_DOWN, 100, 100);
        touch(top, MotionEvent.ACTION_MOVE, 40, 40);
        click(activity, R.id.save);
        assertEquals(4, saveFolder.listFiles().length);
    }

    @Test
    public void saveNeverOverwritesAnEarlierPicture() throws IOException {
        EditActivity activity = openPhoto();
        String name = context.getString(R.string.saveFolderName);
        File saveFolder = new File(Environment.getExternalStorageDirectory(), name);
        saveFolder.mkdirs();
        // Files numbered 0 to 999 already exist and are empty, so the save must pick a name
        // outside them.
        for (int i = 0; i < 1000; i++) {
            new File(saveFolder, name + "_" + i + ".png").createNewFile();
        }

        click(activity, R.id.save);
        // One more file than before means no existing picture was replaced.
        assertEquals(1001, saveFolder.listFiles().length);
    }

    @Test
    public void failedSaveIsReportedRetriedAndNotShared() throws IOException {
        EditActivity activity = openPhoto();
        // A file where the save folder belongs: the folder can't be made.
        File blocker = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.saveFolderName));
        // External storage may not exist yet, and making it lets createNewFile put the blocking
        // file in place.
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());

        click(activity, R.id.save);
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.save);
        // A second failure toast, rather than "Image Already Saved", shows that a failed save
        // leaves the next click free to try again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.shareimagebutton);
        // Share after a failed save starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSavesThenOpensShareSheet() throws IOException {
        EditActivity activity = openPhoto();

        click(activity, R.id.shareimagebutton);
        // Share saves first, then starts a chooser that wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // Comparing the lists checks that the save folder holds exactly one file and that it is
        // the shared one.
        assertEquals(Arrays.asList(shared), Arrays.asList(shared.getParentFile().listFiles()));
        assertEquals(context.getString(R.string.saveFolderName), shared.getParentFile().getName());
    }
}
