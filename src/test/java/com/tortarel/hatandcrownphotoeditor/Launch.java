/*
 * Runs the whole app once on the JVM for a given photo and writes what the editor shows to
 * target/launch.png. The photo path comes from the "photo" system property and becomes a media
 * store row with its path, a MIME type guessed from the file name and an orientation read from its
 * EXIF data. The row's Uri is then given to MainActivity as its pick result. The EditActivity
 * intent that MainActivity starts is built, and its decor view is drawn into a bitmap.
 */
package com.tortarel.hatandcrownphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.tortarel.hatandcrownphotoeditor.activity.EditActivity;
import com.tortarel.hatandcrownphotoeditor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;

import mediastore.MediaStoreProvider;

/**
 * Starts the app with Robolectric as its host, not a test: the media store stand-in holds the
 * given photo, MainActivity's pick is answered with it, and the EditActivity that MainActivity
 * asks for is started and its window written to a PNG.
 * Run: mvn -q test -Dtest=Launch -Dphoto=path/to/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws IOException {
        String path = System.getProperty("photo");
        // Without a usable photo path this prints the usage line and returns, so the run still
        // passes without starting anything.
        if (path == null || !new File(path).isFile()) {
            System.out.println("Launch: give a photo file, as -Dphoto=path/to/photo.jpg");
            return;
        }
        File photo = new File(path).getAbsoluteFile();
        // This must come before the insert below, so that MediaStore Uris resolve to this
        // in-memory provider under the "media" authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, photo.getPath());
        // The MIME type is guessed from the extension alone, so "photo.jpg" gives image/jpeg and
        // an unknown extension gives null.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(photo.getName()));
        // A missing tag reads as ORIENTATION_NORMAL, which degrees turns into 0.
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, degrees(new ExifInterface(photo.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Setting up the activity runs onCreate, which starts the pick, and the first
        // getNextStartedActivity takes that pick intent off the queue.
        ShadowActivity main = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.receiveResult(main.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        // The pick was already taken off the queue, so this second call yields the EditActivity
        // intent that onActivityResult started.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, main.getNextStartedActivity()).setup().get();

        View screen = editor.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, which is the project root under mvn,
        // where target already exists.
        File out = new File("target/launch.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Launch: the editor's screen is in " + out);
    }

    /** The turn, in degrees, that an EXIF orientation asks for, as the media store records it. */
    private static int degrees(int exifOrientation) {
        // Mirrored and transposed orientations, NORMAL and UNDEFINED all fall through to 0; only
        // plain 90, 180 and 270 turns map to degrees.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
