/*
 * Lets the user rotate and crop a picture with the cropper library's CropImageView, then saves the
 * result as the profile photo. The source is a file path when it comes from the gallery or a URI
 * string when it comes from the camera. Cropping is asynchronous: the crop button starts
 * getCroppedImageAsync, and the completion listener does the rest. It writes a JPEG at quality 85
 * to a fixed file in the app's Pictures directory, then stores that path with "background" set to
 * -1 in package-named preferences. Finally it reopens ProfileActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.LocaleHelper;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView rotLeftBtn, rotRightBtn, cropBtn, backBtn;
    CropImageView cropImageView;
    SharedPreferences sp;
    /**
     * Set when a crop is requested and cleared once the completion callback ends, on success or
     * failure, so taps in between start no second crop.
     */
    boolean cropStarted;
    File imagePath;
    int WIDTH, HEIGHT;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        rotLeftBtn = findViewById(R.id.btn_rleft);
        rotRightBtn = findViewById(R.id.btn_rright);
        cropBtn = findViewById(R.id.btn_crop);
        cropImageView = findViewById(R.id.crop_image_view);
        backBtn = findViewById(R.id.btn_back);

        rotLeftBtn.setOnClickListener(this);
        rotRightBtn.setOnClickListener(this);
        cropBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        sp = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);

        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("imagePath");

        Uri source;

        // True means imagePath is a file path from the gallery; false means it is the URI string of
        // the camera's photo.
        boolean fromGallery = intent.getBooleanExtra("CamOrGallery", true);
        // The extra defaults to true, so a missing extra is read as a gallery file path.
        if(fromGallery) {
            source = Uri.fromFile(new File(imagePath));
        } else {
            source = Uri.parse(imagePath);
        }
        cropImageView.setImageUriAsync(source);

        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                try {
                    WIDTH = result.getBitmap().getWidth();
                    HEIGHT = result.getBitmap().getHeight();
                    // The bitmap is scaled to its own width and height, so its pixel size stays
                    // the same.
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(result.getBitmap(), WIDTH, HEIGHT, false);
                    // The save must come first because it sets imagePath, which chooseUserPhoto
                    // reads.
                    saveToInternalStorage(resizedBitmap);
                    chooseUserPhoto();
                    Intent intent = new Intent(CropActivity.this, ProfileActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);


                } catch (Exception | OutOfMemoryError e) {
                    Toast.makeText(CropActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    Log.i("observing", getClass()+" threw outOfMemoryError");
                    finish();
                }
                cropStarted = false;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sp_app = newBase.getSharedPreferences("Locale", 0);
        String appLanguage = sp_app.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, appLanguage));
    }

    /**
     * The file name is fixed, so each new crop overwrites the previous photo.
     */
    private void saveToInternalStorage(Bitmap bitmapImage){
        try {
            imagePath = createImageFile("ccs_user_photo.jpg");
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File createImageFile(String imageFileName) throws IOException {
        // getExternalFilesDir gives an app-specific folder, created here if it is missing.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir != null && !storageDir.exists()) {
            storageDir.mkdirs();
        }
        return new File(storageDir, imageFileName);
    }

    public void chooseUserPhoto() {
        SharedPreferences.Editor editor = sp.edit();
        // Records imagePath's absolute path, so it needs saveToInternalStorage to have run first.
        editor.putInt("background", -1);   //-1 is for the user's photo
        editor.putString("userImagePath", imagePath.getAbsolutePath());
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_rleft:{
                // Rotation is in 90-degree steps; a negative angle turns left.
                cropImageView.rotateImage(-90);
                break;
            } case R.id.btn_rright:{
                cropImageView.rotateImage(90);
                break;
            } case R.id.btn_crop:{
                if(!cropStarted) {
                    cropStarted = true;
                    cropImageView.getCroppedImageAsync();
                }
                break;
            } case R.id.btn_back:{
                onBackPressed();
                break;
            }
        }
    }
}
