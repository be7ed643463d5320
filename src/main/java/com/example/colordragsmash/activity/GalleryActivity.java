/*
 * Lists the device's images in a two-column grid. onCreate starts GetGalleryBuckets, which queries
 * MediaStore on a background thread for images newest first and turns the cursor into PhotosModel
 * items through PhotosData.getData. It then hands them, on the main thread, to
 * GalleryPickerAdapter, or shows an error toast if the query threw. The result is kept in the
 * static galleryImages list. onDestroy clears Glide's memory cache and asks the runtime to collect
 * garbage.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.colordragsmash.R;
import com.example.colordragsmash.adapter.GalleryPickerAdapter;
import com.example.colordragsmash.helper.GlideApp;
import com.example.colordragsmash.helper.LocaleHelper;
import com.example.colordragsmash.model.PhotosData;
import com.example.colordragsmash.model.PhotosModel;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

    RecyclerView.LayoutManager mLayoutManager;
    Intent mIntent;
    GalleryActivity galleryActivity;
    private GalleryPickerAdapter galleryPickerAdapter;

    public static List<PhotosModel> galleryImages;
    /**
     * Columns read from each image row: id, file path, folder name, folder id and file name.
     */
    public static final String[] projections = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DISPLAY_NAME};

    private RecyclerView mRecyclerViewGallery;
    ImageView back;
    boolean gotImages = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        galleryActivity = this;
        mIntent = getIntent();
        new GetGalleryBuckets().execute();
        // The adapter is created after the task starts; onPostExecute still sees it, since it runs
        // on the main thread only after onCreate returns.
        initLayouts();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sp_app = newBase.getSharedPreferences("Locale", 0);
        String appLanguage = sp_app.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, appLanguage));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            GlideApp.get(this).clearMemory();
        } catch (Exception | OutOfMemoryError ignored) {}
        // Both calls only ask the runtime to collect; neither waits for any memory to be freed.
        System.gc();
        Runtime.getRuntime().gc();
    }

    private class GetGalleryBuckets extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // If the scan fails, galleryImages keeps its old value and gotImages stays false;
            // onPostExecute then says so instead of passing that value to the adapter.
            try {
                galleryImages = getFilePaths();
                gotImages = true;

            } catch (Exception ignored) { }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (gotImages) galleryPickerAdapter.setData(galleryImages);
            else Toast.makeText(GalleryActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }


    private void initLayouts() {
        mRecyclerViewGallery = findViewById(R.id.recyclerViewGallery);
        mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        galleryPickerAdapter = new GalleryPickerAdapter (this);
        mRecyclerViewGallery.setLayoutManager(mLayoutManager);
        mRecyclerViewGallery.setAdapter(galleryPickerAdapter);
    }

    /**
     * Returns an empty list when the activity field is unset or the query gives no cursor, so the
     * adapter then receives no items.
     */
    public List<PhotosModel> getFilePaths() throws Exception {
        List<PhotosModel> photosModels = new ArrayList<>();
        if (galleryActivity != null) {
            boolean putGalleryFolder = true;

            Cursor cursor = null;
            final Uri allImagesUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (allImagesUri != null) {
                // "datetaken DESC" orders the rows from the newest photo to the oldest.
                cursor = galleryActivity.getContentResolver().query(allImagesUri, projections, null, null, "datetaken DESC");
            }
            if (cursor != null) {
                photosModels = PhotosData.getData(putGalleryFolder, cursor, false);
                // The cursor is closed after PhotosData has read from it, so it must not be kept
                // beyond this point.
                cursor.close();
            }
        }
        return photosModels;
    }
}
