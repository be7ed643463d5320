/*
 * Shows, in a three-column grid, the images of the gallery folder chosen on the previous screen.
 * The folder is picked by the POS intent extra, an index into GalleryActivity.galleryImages whose
 * bucket id filters a MediaStore query. The query runs in an AsyncTask off the main thread; its
 * list then goes to the GalleryGridAdapter on the main thread, or a toast reports the failure.
 * Going back sets PhotosData.dir before finishing.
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
import com.example.colordragsmash.adapter.GalleryGridAdapter;
import com.example.colordragsmash.helper.GlideApp;
import com.example.colordragsmash.helper.LocaleHelper;
import com.example.colordragsmash.model.PhotosData;
import com.example.colordragsmash.model.PhotosModel;

import java.util.ArrayList;
import java.util.List;

public class ImagesGridActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    GalleryGridAdapter galleryGridAdapter = null;
    List<PhotosModel> galleryImages;
    ImageView back;
    private GridLayoutManager gridLayoutManager;
    ImagesGridActivity activity;
    /**
     * Static, so the folder index is shared by every instance and is overwritten each time the
     * screen is created.
     */
    static int position;
    boolean gotImages = false;
    boolean orderImage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_grid);
        back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagesGridActivity.this.onBackPressed();
            }
        });

        initLayout();
        // initLayout must run first: it sets activity and position, which getFilePaths reads, and
        // creates the adapter that receives the results.
        new GetGalleryImages().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("Locale", 0);
        String language = sharedPreferences.getString("Language", "en");

        super.attachBaseContext(LocaleHelper.wrap(newBase, language));
    }

    @Override
    public void onDestroy() {
        try {
            // Drops Glide's in-memory image cache; any exception or OutOfMemoryError from this is
            // swallowed so the screen still closes.
            GlideApp.get(this).clearMemory();
        } catch ( Exception | OutOfMemoryError e) {

        }
        super.onDestroy();
        System.gc();
        java.lang.Runtime.getRuntime().gc();
    }

    @Override
    public void onBackPressed() {
        // Sets the shared PhotosData.dir flag before closing, in place of the default back
        // handling.
        PhotosData.dir = true;
        finish();
    }

    private void initLayout() {
        activity = this;
        Intent i = getIntent();
        position = i.getIntExtra("POS" , 0);
        orderImage = i.getBooleanExtra("Side", true);
        mRecyclerView = findViewById(R.id.recyclerView);
        gridLayoutManager = new GridLayoutManager(ImagesGridActivity.this.getApplicationContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is created once per instance and stays empty until the background load hands
        // it data.
        if (galleryGridAdapter == null) {
            galleryGridAdapter = new GalleryGridAdapter(getApplicationContext());
            mRecyclerView.setAdapter(galleryGridAdapter);
        }
    }

    //  Load images from gallery in the background
    private class GetGalleryImages extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // On failure galleryImages keeps its previous value, which may be null, and gotImages
            // stays false; onPostExecute then says so instead of passing it to the adapter.
            try {
                galleryImages = getFilePaths();
                gotImages = true;
            } catch (Exception e) {}
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread, so the list can be handed to the adapter here.
            if (gotImages) galleryGridAdapter.setData(galleryImages);
            else Toast.makeText(ImagesGridActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    // Fetch a list of images from the selected gallery folder
    public List<PhotosModel> getFilePaths() throws Exception {
        Uri uri;
        Cursor cursor = null;
        List<PhotosModel> listOfAllImages = new ArrayList<>();
        // activity is set in initLayout; before that an empty list is returned without a query.
        if (activity == null) return listOfAllImages;

        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.MediaColumns.DISPLAY_NAME};

        // Newest photos first.
        String order = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        // Rows are limited to those whose GalleryActivity.projections[3] column equals the bucket
        // id of the chosen folder; an index outside GalleryActivity.galleryImages throws, and
        // doInBackground catches it.
        if (uri != null)
            cursor = activity.getContentResolver().query(uri, projection, GalleryActivity.projections[3] +
                    " = ?", new String[]{String.valueOf(GalleryActivity.galleryImages.get(position).getBucketId())}, order);

        if ( cursor != null) {
            // PhotosData.getData turns the cursor into models, and the cursor is closed right
            // after; a null cursor leaves the list empty.
            listOfAllImages = PhotosData.getData(false, cursor, false);
            cursor.close();
        }
        return listOfAllImages;
    }

}
