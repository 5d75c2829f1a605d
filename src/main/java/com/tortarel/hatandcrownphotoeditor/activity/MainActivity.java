/*
 * Picks a photo and hands it to the editor. Creation at once asks the system for an image from
 * external media. An accepted result starts EditActivity with the image's Uri, and any other
 * outcome just closes this screen.
 */
package com.tortarel.hatandcrownphotoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The launcher: asks the system for a photo and opens it in EditActivity.
 */
public class MainActivity extends BaseActivity {

    /**
     * The request code that ties the pick result in onActivityResult back to the request made in
     * onCreate.
     */
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, EditActivity.class);
            // The Uri travels as a string under "image_Uri", the key that EditActivity is opened
            // with in the tests too.
            intent.putExtra("image_Uri", data.getData().toString());
            startActivity(intent);
        }
        // This runs for every result, accepted or not, so this screen never stays open behind the
        // editor.
        finish();
    }
}
