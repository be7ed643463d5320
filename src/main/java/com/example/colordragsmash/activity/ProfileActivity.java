/*
 * Profile screen that edits and persists the player's name, shows the chosen profile picture, and
 * routes to the upgrades, statistics, items and achievements screens. Tapping the picture or its
 * add button needs write-storage permission; once that is granted, a dialog offers camera or
 * gallery. The camera path writes to a fixed file in the app's external pictures folder and passes
 * its URI to the capture app. It uses a FileProvider URI on API 24 and above, and on success sends
 * the URI on to CropActivity. The name is written to preferences on every onPause.
 */
package com.example.colordragsmash.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.signature.ObjectKey;
import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.GlideApp;
import com.example.colordragsmash.helper.LocaleHelper;

import java.io.File;
import java.io.IOException;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView back, profileImage, addImg;
    ConstraintLayout upgradesHolder, statisticHolder, itemsHolder, achievementHolder;
    EditText inputName;
    SharedPreferences  sharedPref;
    SharedPreferences.Editor sharedPrefE;
    String name;
    RelativeLayout BannerHolder;
    ConstraintLayout NativeHolder;

    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static final int REQUEST_TAKE_PHOTO = 3313;
    private Uri photoURI;

    /**
     * Request code that onRequestPermissionsResult checks before acting on a grant.
     */
    private static final int STORAGE_ACCESS_REQUEST = 4443;
    private static String[] PERMISSION_LIST =
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set from the current grant in onCreate and set true by onRequestPermissionsResult. onClick
     * uses it to choose between opening the dialog and requesting permission.
     */
    boolean canWriteStorage;

    SharedPreferences tokensSP, helpers;
    int tokens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_profile);
        // Kept across a recreation while the camera is open, for onActivityResult.
        if (savedInstanceState != null) photoURI = savedInstanceState.getParcelable("photoURI");

        sharedPref = this.getSharedPreferences("PROFILE_INFO", Context.MODE_PRIVATE);
        tokensSP = this.getSharedPreferences(getResources().getString(R.string.name_tokens), Context.MODE_PRIVATE);
        helpers = this.getSharedPreferences(getResources().getString(R.string.name_helpers), Context.MODE_PRIVATE);

        // Defaults to 100 tokens when nothing is stored.
        tokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);

        inputName = findViewById(R.id.edit_text);
        // The saved name is restored only once onPause has stored one and set nameInput. John Doe
        // is used only when the flag is set but no name is stored.
        if (sharedPref.getBoolean("nameInput", false)){
            if (inputName.getText() != null){
                name = sharedPref.getString("name", "John Doe");
                inputName.setText(name);
            }
        }
        back = findViewById(R.id.btn_back);

        BannerHolder = findViewById(R.id.BannerHolder);
        NativeHolder = findViewById(R.id.NativeHolder);
        // image holder
        profileImage = findViewById(R.id.profile_image);
        // add button
        addImg = findViewById(R.id.addImg);
        // Items holders
        upgradesHolder = findViewById(R.id.upgradesHolder);
        statisticHolder = findViewById(R.id.statisticHolder);
        itemsHolder = findViewById(R.id.itemsHolder);
        achievementHolder = findViewById(R.id.achievementHolder);

        upgradesHolder.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        back.setOnClickListener(this);
        addImg.setOnClickListener(this);
        statisticHolder.setOnClickListener(this);
        itemsHolder.setOnClickListener(this);
        achievementHolder.setOnClickListener(this);

        canWriteStorage = checkStoragePermission();

        loadProfileImage();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        String restoredLanguage = prefs.getString("Language", "en");
        Context context = LocaleHelper.wrap(newBase, restoredLanguage);
        super.attachBaseContext(context);
    }

    // load profile img
    private void loadProfileImage(){
        try{
            // Reads a separate preferences file named after the package. A background value of -1
            // marks a user image whose file path is in userImagePath; any other value leaves the
            // view's default image.
            SharedPreferences preferences = getApplicationContext().getSharedPreferences(getPackageName(), 0);
            int current = preferences.getInt("background", 0);
            if(current == -1){
                String path = preferences.getString("userImagePath", "");
                Uri imagePath = Uri.fromFile(new File(path));

                // A time-based signature gives every load a new cache key. A new image saved at
                // the same path is then shown instead of Glide's cached copy.
                ObjectKey signature = new ObjectKey(String.valueOf(System.currentTimeMillis()));

                GlideApp.with(this).load(imagePath)
                        .signature(signature).into(profileImage);
            }
        }catch (Exception | OutOfMemoryError ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.addImg:
            // The picture and the add button start the same flow. Without permission they request
            // it first, and a grant opens the dialog from onRequestPermissionsResult.
            case R.id.profile_image:
                // show camera or gallery intent
                if (canWriteStorage) showCameraOrGalleryDialog();
                else askForStoragePermission();
                break;
            case R.id.upgradesHolder:
                Intent upgrades = new Intent(ProfileActivity.this, UpgradeActivity.class);
                startActivity(upgrades);
                break;
            case R.id.statisticHolder:
                Intent stats = new Intent(ProfileActivity.this, StatisticsActivity.class);
                startActivity(stats);
                break;
            case R.id.itemsHolder:
                Intent items = new Intent(ProfileActivity.this, ItemsActivity.class);
                startActivity(items);
                break;
            case R.id.achievementHolder:
                Intent achievements = new Intent(ProfileActivity.this, AchievementsActivity.class);
                startActivity(achievements);
                break;
        }
    }

    private void showCameraOrGalleryDialog(){
        final Dialog dialogReminder = new Dialog(this, R.style.CustomDialogTheme);
        dialogReminder.setContentView(R.layout.camera_gallery_dialog);

        ConstraintLayout cameraHolder, galleryHolder;
        cameraHolder = dialogReminder.findViewById(R.id.cameraHolder);
        galleryHolder = dialogReminder.findViewById(R.id.galleryHolder);

        cameraHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open camera intent
                openCamera();

                // cancel dialog
                if (dialogReminder != null && dialogReminder.isShowing()){dialogReminder.dismiss();}
            }
        });
        galleryHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open gallery intent
                openGallery();

                // cancel dialog
                if (dialogReminder != null && dialogReminder.isShowing()){dialogReminder.dismiss();}
            }
        });

        dialogReminder.show();
    }

    // open camera intent
    private void openCamera(){
        // check if device has camera
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // A fixed file name, so each capture overwrites the previous temporary photo.
                    photoFile = createImageFile("ccs_temp_photo.jpg");
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    try{
                        // From API 24, file URIs cannot be handed to other apps. A content URI
                        // from the FileProvider registered under app_id_string is used there, and
                        // older versions use the plain file URI.
                        if (Build.VERSION.SDK_INT >= 24){
                            photoURI = FileProvider.getUriForFile(this,
                                    getString(R.string.app_id_string),
                                    photoFile);
                        }
                        else{photoURI = Uri.fromFile(photoFile);}

                        // EXTRA_OUTPUT makes the camera write the full image to photoURI instead
                        // of returning a thumbnail. This is why onActivityResult never reads data.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                    }catch (ActivityNotFoundException ex){ex.printStackTrace();}
                }
            }
        }
        else{Toast.makeText(this, getString(R.string.no_camera), Toast.LENGTH_SHORT).show();}
    }
    private File createImageFile(String imageFileName) throws IOException { // Create an image file
        // getExternalFilesDir can return null when external storage is unavailable; in that case
        // mkdirs is skipped.
        File myDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (myDir != null && !myDir.exists()) {myDir.mkdirs();}
        return new File(myDir, imageFileName);
    }

    // open gallery
    private void openGallery(){
        // The gallery is an in-app screen started without a request code, so onActivityResult does
        // not handle its outcome.
        Intent gallery = new Intent(ProfileActivity.this, GalleryActivity.class);
        startActivity(gallery);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancelled capture, is ignored and the current
        // picture stays as it is.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_TAKE_PHOTO){
                // photoURI is saved in state, so it survives a recreation while the camera was
                // open.
                Intent imageAlbum = new Intent(ProfileActivity.this, CropActivity.class);
                // This camera path passes false for CamOrGallery, and imagePath carries the output
                // URI as a string.
                imageAlbum.putExtra("CamOrGallery", false);
                imageAlbum.putExtra("imagePath", photoURI.toString());
                startActivity(imageAlbum);
            }
        }
    }


    // request storage permission
    private void askForStoragePermission() {
        // True when the user has denied the permission before without choosing not to be asked
        // again. In that case an explanation dialog comes before the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permissions_needed));
            builder.setMessage(getString(R.string.storage_rationale));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestStoragePermission();}
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else { requestStoragePermission(); }
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, PERMISSION_LIST, STORAGE_ACCESS_REQUEST);
    }

    // on request permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_ACCESS_REQUEST) {
            // Only a single granted result counts. A denial, or an empty result array from an
            // interrupted request, shows the storage_disabled toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                canWriteStorage = true;
                showCameraOrGalleryDialog();
            }
            else{
                Toast.makeText(this, getString(R.string.storage_disabled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // check if storage permissions granted
    private boolean checkStoragePermission(){
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return  writeStorage == PackageManager.PERMISSION_GRANTED;
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoURI", photoURI);
    }

    @Override
    public void onPause() {
        super.onPause();

        // save name on pause
        if (inputName.getText() != null) {
            name = String.valueOf(inputName.getText());
            sharedPrefE = sharedPref.edit();
            sharedPrefE.putString("name", name);
            sharedPrefE.putBoolean("nameInput", true);
            sharedPrefE.apply();
        }
    }

}
