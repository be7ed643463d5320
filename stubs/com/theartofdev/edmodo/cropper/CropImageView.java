/*
 * A small stand-in for the com.theartofdev.edmodo.cropper image cropper library, which no
 * package registry here serves. It holds only the members CropActivity calls: loading an
 * image from a URI, rotating it, and cropping it asynchronously. It has no crop frame to
 * drag, so a crop always takes the largest centred square of the image.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    /** Called on the UI thread when getCroppedImageAsync has finished. */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a crop; getBitmap() is null when there was nothing to crop. */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Decodes the image at a file: or content: URI in the background, then shows it. */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                InputStream in = null;
                try {
                    in = context.getContentResolver().openInputStream(uri);
                    if (in != null) {
                        // This decodes at full size and ignores EXIF orientation, unlike the real
                        // cropper, which samples large images down and rotates them by EXIF.
                        loaded = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception | OutOfMemoryError e) {
                    loaded = null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                            // nothing more to do
                        }
                    }
                }
                final Bitmap result = loaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = result;
                        setImageBitmap(result);
                    }
                });
            }
        }).start();
    }

    /** Rotates the shown image by the given degrees; does nothing when no image is loaded. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        setImageBitmap(bitmap);
    }

    /** Crops the largest centred square in the background, then reports to the listener. */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                if (source != null) {
                    try {
                        int size = Math.min(source.getWidth(), source.getHeight());
                        int x = (source.getWidth() - size) / 2;
                        int y = (source.getHeight() - size) / 2;
                        cropped = Bitmap.createBitmap(source, x, y, size, size);
                    } catch (Exception | OutOfMemoryError e) {
                        // A failure gives only a null bitmap here; the real CropResult reports it
                        // through getError(), which this stub lacks.
                        cropped = null;
                    }
                }
                final CropResult result = new CropResult(cropped);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }
}
