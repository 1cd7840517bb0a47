// Small working replacement for Android Image Cropper's CropImageView (not served here): it loads
// the image behind a Uri off the main thread, shows it, and returns the part of it inside the crop
// window, which covers the whole image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

public class CropImageView extends AppCompatImageView {
    private Bitmap bitmap;
    private Rect cropRect;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap loaded) {
                bitmap = loaded;
                if (loaded == null) return;
                cropRect = new Rect(0, 0, loaded.getWidth(), loaded.getHeight());
                setImageBitmap(loaded);
            }
        }.execute();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }
}
