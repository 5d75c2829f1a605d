/*
 * Lets the user lay one of sixteen overlay images over a photo passed in by URI, mirror the
 * overlay, and then save or share the combined picture. onCreate reads the "image_Uri" extra and
 * shows the photo through the presenter's scaled decode. It also wires the overlay strip, flip,
 * save and share buttons. The overlay buttons and the flip toggle share myLogo, unflipped and
 * FLAG_SAVE_IMAGE, so any change to the overlay marks the composition as unsaved. Save and share
 * both capture the root layout with getScreenShot and write it with saveBitmap, which stores a PNG
 * and registers it with the media store. Showing ads and opening the share page are left to the
 * presenter.
 */
package com.tortarel.hatandcrownphotoeditor.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortarel.hatandcrownphotoeditor.R;
import com.tortarel.hatandcrownphotoeditor.presenter.EditActivityPresenter;
import com.tortarel.hatandcrownphotoeditor.utils.Glob;
import com.tortarel.hatandcrownphotoeditor.utils.TouchListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Handles the sixteen overlay buttons through onClick; flip, save, share and strip toggling use
 * their own anonymous listeners set up in onCreate.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    Uri selectedImage;
    ImageView selectedImageView;
    /**
     * myLogo is the overlay bitmap as drawn and is the source of every flip, so two presses return
     * exactly to it; bim holds the most recent screenshot taken for saving or sharing.
     */
    Bitmap myLogo, bim;
    Matrix matrix;
    ImageButton suit, flipview1, share, save;
    ImageButton imageButton1, imageButton2, imageButton3, imageButton4, imageButton5, imageButton6, imageButton7, imageButton8, imageButton9, imageButton10, imageButton11, imageButton12, imageButton13, imageButton14, imageButton15, imageButton16;
    ImageView suitimage;
    Boolean unflipped;
    /**
     * Image custom view
     */
    private float mScaleFactor;
    private int mImageWidth;
    private int mImageHeight;
    private int mAlpha;
    /**
     * Overlay transform: built once in onCreate to center the overlay, and rebuilt from scale,
     * rotation and focus in onTouch.
     */
    private Matrix mMatrix;
    private float mRotationDegrees;
    private float mFocusX;
    private float mFocusY;
    /**
     * Set to true in onCreate and checked by the save button before it looks at FLAG_SAVE_IMAGE.
     */
    public boolean flagSave;
    HorizontalScrollView horizontalScrollView;
    /**
     * Pixel bound that scaleImage downsamples against; it stays 0 until onCreate sets it to the
     * display height.
     */
    int MAX_IMAGE_DIMENSION = 0;

    private EditActivityPresenter mEditActivityPresenter;
    /**
     * True once the save button has written the current composition; a failed save leaves it
     * false.
     */
    public boolean FLAG_SAVE_IMAGE = false;

    /**
     * Returns a mirrored copy and leaves src unchanged: type 1 flips top to bottom, type 2 left to
     * right, and any other type returns null; the flip button only ever passes 2.
     */
    public Bitmap flip(final Bitmap src, final int type) {
        final Matrix matrix = new Matrix();
        if (type == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else {
            if (type != 2) {
                return null;
            }
            matrix.preScale(-1.0f, 1.0f);
        }
        // createBitmap maps the source through the matrix and shifts the result back to the
        // origin, so the negative scale does not move pixels outside the new bitmap; true turns on
        // filtering.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }



    /**
     * Looks up the media store's orientation column for the URI and returns the stored degrees
     * (for example 90), or -1 when the query does not yield exactly one row.
     */
    private int getOrientation(EditActivity context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                null, null, null);

        if (cursor.getCount() != 1) {
            return -1;
        }

        // A new cursor sits before the first row, so it has to be moved there before the value can
        // be read.
        cursor.moveToFirst();
        return cursor.getInt(0);
    }


    /**
     * Decodes the photo at reduced size against MAX_IMAGE_DIMENSION, rotates it upright from the
     * stored orientation, compresses it to bytes, and returns a bitmap decoded again from those
     * bytes.
     */
    public Bitmap scaleImage(EditActivity context, Uri photoUri) throws IOException {
        InputStream is            = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        // The first pass reads only the image's width and height, so no pixel memory is allocated.
        dbo.inJustDecodeBounds    = true;
        BitmapFactory.decodeStream(is, null, dbo);
        // The bounds pass has used up the stream, so a second stream is opened before the real
        // decode.
        is.close();
        int rotatedWidth, rotatedHeight;
        int orientation = getOrientation(context, photoUri);

        // For 90 and 270 degrees the bitmap is turned upright later, so its width and height are
        // swapped before the size check.
        if (orientation == 90 || orientation == 270) {
            rotatedWidth  = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth  = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        if (rotatedWidth > MAX_IMAGE_DIMENSION || rotatedHeight > MAX_IMAGE_DIMENSION) {
            // Example: a 4000x3000 photo with a bound of 1920 gives ratios of about 2.08 and 1.56,
            // so the larger one is taken and truncates to 2.
            float widthRatio  = (float) rotatedWidth / MAX_IMAGE_DIMENSION;
            float heightRatio = (float) rotatedHeight / MAX_IMAGE_DIMENSION;
            float maxRatio    = Math.max(widthRatio, heightRatio);

            // Create the bitmap from file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder rounds inSampleSize down to a power of two, so 2 decodes the 4000x3000
            // photo at 2000x1500 and a ratio of 3.4 also ends up at 2; the result can therefore
            // still exceed the bound.
            options.inSampleSize          = (int)maxRatio;
            srcBitmap                     = BitmapFactory.decodeStream(is, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        /*
         * if the orientation is not 0 (or -1, which means we don't know), we
         * have to do a rotation.
         */
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            // postRotate turns the bitmap clockwise by the stored degrees, and createBitmap then
            // sizes the output to the rotated bounds.
            matrix.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(),
                    matrix, true);
        }

        // The content resolver's MIME type, such as image/png, picks the format used below.
        String type = context.getContentResolver().getType(photoUri);
        int quality = 100;

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // PNG is re-encoded as PNG and every other type as JPEG, both at quality 100.
        if (type.equals("image/png")) {
            srcBitmap.compress(Bitmap.CompressFormat.PNG, quality, bao);
        } else {
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bao);
        }
        // The returned bitmap is decoded from these bytes, so it is a new object and not
        // srcBitmap.
        byte[] bMapArray = bao.toByteArray();
        bao.close();

        Bitmap scaledBitmap = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
        return scaledBitmap;
    }

    /**
     * Shows the chosen photo in the bottom view. Both branches take the bitmap from the
     * presenter's scaleImageBitmap. Below API N the method also reads the EXIF orientation tag,
     * and it falls back to setImageURI when scaling throws.
     */
    public void checkImageRotation(Uri selectedImage) {

        int orientation = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Bitmap b = mEditActivityPresenter.scaleImageBitmap(selectedImage);


            selectedImageView.setImageBitmap(b);
        } else {
            ExifInterface ei = null;
            try {
                // The URI's string form is passed as the file path; an IOException is printed and
                // leaves ei null, which skips the tag read.
                ei = new ExifInterface(selectedImage.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ei != null) {
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            }

            try {
                Bitmap b = mEditActivityPresenter.scaleImageBitmap(selectedImage);
                selectedImageView.setImageBitmap(b);
            } catch (Exception e) {
                selectedImageView.setImageURI(selectedImage);
            }
        }

    }


    // Screenshot code
    public Bitmap getScreenShot() {
        // Draws the root layout, photo and overlay together, into an ARGB_8888 bitmap the size of
        // its measured bounds; any exception is logged and null is returned, for example when the
        // view is unmeasured and createBitmap rejects a zero width.
        View v1 = null;
        Bitmap bitmap = null;
        try {
            // Storing screenshop in an picture Object
            v1 = findViewById(R.id.rootRelative);
            // Making the root background transparent keeps uncovered areas transparent in the
            // saved PNG; the view stays transparent after the capture.
            v1.setBackgroundColor(Color.TRANSPARENT);
            bitmap = Bitmap.createBitmap(v1.getMeasuredWidth(), v1.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v1.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity",
                    "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * onClick items
     */
    @Override
    public void onClick(View v) {
        // Every overlay button clears FLAG_SAVE_IMAGE, so the next save writes a new file. myLogo
        // keeps the unflipped bitmap that the flip toggle starts from. A newly chosen overlay is
        // shown unflipped, so that flag and the flip button are reset to match.
        unflipped = true;
        // flip_2 is the icon the flip listener shows for the unflipped state.
        flipview1.setImageResource(R.drawable.flip_2);
        switch (v.getId()) {
            case R.id.imgButton1:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img01_1);
                // The drawable's own bitmap becomes myLogo; the overlay view shows it, and the
                // flip listener mirrors it from here.
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img01_1)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton2:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img02_2);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img02_2)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton3:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img03_3);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img03_3)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton4:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img04_4);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img04_4)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton5:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img05_5);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img05_5)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton6:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img06_6);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img06_6)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton7:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img07_7);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img07_7)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton8:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img08_8);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img08_8)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton9:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img09_9);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img09_9)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton10:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img10_10);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img10_10)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton11:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img11_11);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img11_11)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton12:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img12_12);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img12_12)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton13:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img13_13);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img13_13)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton14:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img14_14);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img14_14)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton15:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img15_15);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img15_15)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            case R.id.imgButton16:
                FLAG_SAVE_IMAGE = false;
                suitimage.setImageResource(R.drawable.img16_16);
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.img16_16)).getBitmap();
                suitimage.setImageBitmap(myLogo);
                break;
            // Clicks from any other view leave the overlay as it is, but the flip state above has
            // already been reset.
            default:
                break;
        }
    }
    /**
     * On create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The presenter is created first because the ad loading and the photo decode below both go
        // through it.
        mEditActivityPresenter = new EditActivityPresenter(this);

        // While unflipped is true the overlay is shown as drawn, and the next flip press mirrors it
        // horizontally.
        unflipped = true;

        // Initialize image custom view data
        mMatrix          = new Matrix();
        // The overlay starts at 40 percent of its size, fully opaque (alpha 255), with no
        // rotation.
        mScaleFactor     = 0.4f;
        mRotationDegrees = 0.f;
        mFocusX          = 0.f;
        mFocusY          = 0.f;
        mAlpha           = 255;

        // Initialize Views
        selectedImage     = null;
        flagSave = true;
        // The interstitial ad is only loaded when there is a network connection; otherwise the
        // save button finds fb_interstitial null, unless the presenter sets it elsewhere.
        if (Glob.isNetworkConnected(this)) {
            // load fb interstitial ads
            mEditActivityPresenter.loadFbInterstitial();

        }

        // Flip logo

        flipview1 = findViewById(R.id.flipview);

        // suitimage is assigned further down in onCreate, which works because this body only runs
        // on a click; the press is ignored while the overlay view has no drawable.
        flipview1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (suitimage.getDrawable() != null) {
                    if (unflipped) {
                        unflipped = false;
                        FLAG_SAVE_IMAGE = false;


                        // Each flip starts from myLogo rather than the mirrored bitmap on screen,
                        // so the toggle never stacks flips.
                        suitimage.setImageBitmap(flip(myLogo, 2));
                        flipview1.setImageResource(R.drawable.flip_1);
                    } else {
                        unflipped = true;
                        FLAG_SAVE_IMAGE = false;
                        suitimage.setImageBitmap(myLogo);
                        flipview1.setImageResource(R.drawable.flip_2);
                    }
                }
            }
        });

        // IMAGEVIEW INITIALIZATION

        selectedImageView = findViewById(R.id.bottom);
        // The bottom view holds the photo and the top view holds the movable overlay.
        suitimage = findViewById(R.id.top);

        // INITIALIZATION OF BUTTONS

        suit = findViewById(R.id.selectsuitbutton);
        share = findViewById(R.id.shareimagebutton);
        save = findViewById(R.id.save);

        // INITIALIZATION OF LOGO BUTTONS

        imageButton1 = findViewById(R.id.imgButton1);
        imageButton2 = findViewById(R.id.imgButton2);
        imageButton3 = findViewById(R.id.imgButton3);
        imageButton4 = findViewById(R.id.imgButton4);
        imageButton5 = findViewById(R.id.imgButton5);
        imageButton6 = findViewById(R.id.imgButton6);
        imageButton7 = findViewById(R.id.imgButton7);
        imageButton8 = findViewById(R.id.imgButton8);
        imageButton9 = findViewById(R.id.imgButton9);
        imageButton10 = findViewById(R.id.imgButton10);
        imageButton11 = findViewById(R.id.imgButton11);
        imageButton12 = findViewById(R.id.imgButton12);
        imageButton13 = findViewById(R.id.imgButton13);
        imageButton14 = findViewById(R.id.imgButton14);
        imageButton15 = findViewById(R.id.imgButton15);
        imageButton16 = findViewById(R.id.imgButton16);

        // INITIALIZATION OF SCROLLVIEW

        horizontalScrollView = findViewById(R.id.scrollViewImages);

        // INITIALIZE LOGO BUTTON LISTENERS

        imageButton1.setOnClickListener(this);
        imageButton2.setOnClickListener(this);
        imageButton3.setOnClickListener(this);
        imageButton4.setOnClickListener(this);
        imageButton5.setOnClickListener(this);
        imageButton6.setOnClickListener(this);
        imageButton7.setOnClickListener(this);
        imageButton8.setOnClickListener(this);
        imageButton9.setOnClickListener(this);
        imageButton10.setOnClickListener(this);
        imageButton11.setOnClickListener(this);
        imageButton12.setOnClickListener(this);
        imageButton13.setOnClickListener(this);
        imageButton14.setOnClickListener(this);
        imageButton15.setOnClickListener(this);
        imageButton16.setOnClickListener(this);

        // Focus on the center of the screen
        final Display display = getWindowManager().getDefaultDisplay();
        // The focus starts at the screen center; for example, a 1080x1920 display gives 540 and
        // 960.
        mFocusX = display.getWidth() / 2.f;
        mFocusY = display.getHeight() / 2.f;

        suitimage = findViewById(R.id.top);

        // Touches on the overlay go to TouchListener, because this call replaces any other touch
        // listener on the view, including this class's onTouch.
        TouchListener mTL = new TouchListener(this);

        suitimage.setOnTouchListener(mTL);

        // Retrieve details from our image resource
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
        mImageHeight      = drawable.getIntrinsicHeight();
        mImageWidth       = drawable.getIntrinsicWidth();

        // Center the scaled image
        float initialTranslateX = (mImageWidth  * mScaleFactor) / 2.f;
        float initialTranslateY = (mImageHeight * mScaleFactor) / 2.f;

        // Scaling comes before translating, so the offset is in screen pixels and is not itself
        // scaled.
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(mFocusX - initialTranslateX, mFocusY - initialTranslateY);
        suitimage.setImageMatrix(mMatrix);
        // END CUSTOM IMAGEVIEW INITIALIZATION

        matrix = new Matrix();

        // Either branch sets MAX_IMAGE_DIMENSION to the display height in pixels, which must
        // happen before checkImageRotation decodes the photo.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width  = dm.widthPixels;
        int height = dm.heightPixels;
        if (width < height) {
            MAX_IMAGE_DIMENSION  = height;
        } else {
            MAX_IMAGE_DIMENSION  = height;
        }


        Intent intent = getIntent();
        // Uri.parse throws on a null string, so the launching screen has to put "image_Uri" in the
        // intent.
        String uri    = intent.getStringExtra("image_Uri");
        selectedImage = Uri.parse(uri);

        checkImageRotation(selectedImage);

        // The overlay strip starts hidden, and the suit button toggles it between visible and
        // invisible.
        horizontalScrollView.setVisibility(View.INVISIBLE);

        // The main items
        suit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (horizontalScrollView.getVisibility() == View.VISIBLE) {
                    horizontalScrollView.setVisibility(View.INVISIBLE);
                } else {
                    horizontalScrollView.setVisibility(View.VISIBLE);
                }
            }
        });


        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Share goes through saveImage, which writes a file only when the composition is
                // unsaved.
                saveImage(v);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // show FB interstitial ad
                if (mEditActivityPresenter.fb_interstitial != null) {
                    // The ad is shown, when loaded, before the save runs, whatever the save state.
                    mEditActivityPresenter.fb_interstitial.show();
                }

                // FLAG_SAVE_IMAGE stops the same composition from being written twice. Changing,
                // flipping or moving the overlay clears it, and so does a failed save.
                if (flagSave) {
                    if (!FLAG_SAVE_IMAGE) {
                        bim = getScreenShot();
                        // saveBitmap's result becomes the flag, so only a successful write stops
                        // the next press from saving again.
                        FLAG_SAVE_IMAGE = saveBitmap(bim);
                        Toast.makeText(getApplicationContext(),
                                FLAG_SAVE_IMAGE ? "Image Saved successfully." : "Image could not be saved.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Image Already Saved",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Image Already Saved",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 51 is handled here; a cancelled request arrives with empty arrays,
        // which the length check covers.
        switch (requestCode) {
            case 51: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File rootFile = Environment.getExternalStorageDirectory();
                    rootFile.canWrite();
                }
                break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch event that reaches the activity itself.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        // Rebuilds mMatrix from scratch: scale, rotate about half the scaled size, then translate
        // by the focus plus that half size; with the values from the earlier example the
        // translation is 578.4, 998.4.
        float initialTranslateX = (mImageWidth  * mScaleFactor) / 2.f;
        float initialTranslateY = (mImageHeight * mScaleFactor) / 2.f;

        // Resetting first keeps each event from compounding on the previous transform.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, initialTranslateX,
                initialTranslateY);
        mMatrix.postTranslate(mFocusX + initialTranslateX, mFocusY
                + initialTranslateY);

        ImageView view = (ImageView) v;
        view.setImageMatrix(mMatrix);
        // setAlpha(int) takes 0 to 255, and mAlpha is 255, which is fully opaque.
        view.setAlpha(mAlpha);
        return true;
    }

    //********************* saveImage function**********************//
    /** Returns whether bmp was written to a new file and added to the media store. */
    public boolean saveBitmap(Bitmap bmp) {
        try {
            // A null or recycled bitmap writes nothing and returns false.
            if (null != bmp && !bmp.isRecycled()) {
                // Files go into a folder named by the saveFolderName string, directly under the
                // external storage root.
                File folder = new File(Environment.getExternalStorageDirectory() + "/"
                        + getResources().getString(R.string.saveFolderName) + "/");

                if (!folder.exists()) {
                    // The mkdirs result is not checked; if the folder cannot be made, the
                    // FileOutputStream below throws, the catch handles it, and the method returns
                    // false.
                    folder.mkdirs();

                }
                Random random = new Random();
                // Picks a start number from 0 to 999; for example, if 417 is already taken, the
                // loop tries 418, then 419, and so on.
                int randomNumber = random.nextInt(1000);
                File file = new File(folder, String.format("%s_%d.png",
                        getString(R.string.saveFolderName),
                        randomNumber));
                // A taken name is never overwritten: the number counts up to the first free one.
                while (file.exists()) {
                    file = new File(folder, String.format("%s_%d.png",
                            getString(R.string.saveFolderName),
                            ++randomNumber));
                }
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // Three values describe the entry: title, MIME type and absolute file path.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                // The file's URI is recorded on the presenter before the media store insert.
                mEditActivityPresenter.savedImageUri = Uri.fromFile(file.getAbsoluteFile());
                // The insert's returned URI is ignored; if the insert throws, the file stays on
                // disk but the method still returns false.
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Captures a fresh composite on every call but writes it only when FLAG_SAVE_IMAGE is false.
     * Unlike the save button it never sets that flag, so pressing save afterwards writes another
     * file. When that write fails, nothing is shared.
     */
    public void saveImage(View v) {

        // capture the edited image and save it
        bim = getScreenShot();
        // Short-circuit: when FLAG_SAVE_IMAGE is true, saveBitmap is skipped, and the presenter
        // keeps the savedImageUri from the last successful write.
        if (!FLAG_SAVE_IMAGE && !saveBitmap(bim)) {
            Toast.makeText(getApplicationContext(), "Image could not be saved.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // show FB interstitial ad

        mEditActivityPresenter.FLAG_OPEN_SHARE_PAGE = true;
        // The share page flag is set on the presenter before it is asked to show the interstitial.
        mEditActivityPresenter.showFbInterstitial();

    }

    @Override
    public void onBackPressed() {
        // Default back handling finishes the activity; an unsaved composition is not written.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
