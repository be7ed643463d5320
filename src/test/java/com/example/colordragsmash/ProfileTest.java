/*
 * Drives the profile screen through Robolectric, from the saved name to the picture flow. The
 * picture flow covers the storage permission and the picker dialog, the camera intent with its
 * FileProvider output, and the gallery's folder and image grids fed by the MediaStoreRows
 * provider. It ends at the crop screen, which rotates the image, saves a square and returns to the
 * profile. Each test follows the intent an activity started into the next screen, and waits until
 * grid rows or bitmaps appear instead of expecting them at once. The helpers grant storage,
 * install a camera app and write PNG files into the app's external Pictures folder.
 */
package com.example.colordragsmash;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.colordragsmash.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The profile: the name, and a picture from the camera or the gallery, cropped and shown. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The app's external Pictures folder. The test expects the camera's temporary photo and the
     * saved crop here, and writes its own sample images here too.
     */
    private final File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

    @Test
    public void nameIsSavedOnPauseAndShownNextTime() {
        // setup() runs create, start and resume, so the edit text is in place to type into.
        ActivityController<ProfileActivity> first = Robolectric.buildActivity(ProfileActivity.class).setup();
        ((EditText) first.get().findViewById(R.id.edit_text)).setText("Ada");
        // The name must be saved by this lifecycle end. A fresh activity built afterwards can only
        // show it if it was stored, not held in memory.
        first.pause().stop().destroy();
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Ada", TestUtil.text(again, R.id.edit_text));
    }

    @Test
    public void pictureAsksForStorageRefusalToastsGrantOffersPicker() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Storage is not granted yet, so the tap must lead to a permission request rather than the
        // picker.
        profile.findViewById(R.id.profile_image).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // A refusal is expected to toast and to open no dialog.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.storage_disabled), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The add button asks for the same permission. A grant this time opens the picker dialog,
        // which holds the gallery choice.
        profile.findViewById(R.id.addImg).performClick();
        asked = shadowOf(profile).getLastRequestedPermission();
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.galleryHolder));
    }

    @Test
    public void cameraPhotoOpensCropAndNoCameraToasts() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // With no camera feature, choosing the camera is expected to toast and to start nothing.
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        ProfileActivity profile = openPicker(R.id.cameraHolder).get();
        assertEquals(app.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
        assertNull(TestUtil.next(profile));

        // addCamera turns the feature back on and registers an app for the capture action, so the
        // intent can resolve.
        addCamera();
        profile = openPicker(R.id.cameraHolder).get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent shot = TestUtil.next(profile);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to this fixed temporary file in the Pictures folder.
        File temp = new File(pictures, "ccs_temp_photo.jpg");
        // The output must be the FileProvider URI for that file under the authority in
        // app_id_string, not a plain file URI.
        assertEquals(FileProvider.getUriForFile(app, app.getString(R.string.app_id_string), temp), output);
        // A cancelled shot must not open the crop screen.
        shadowOf(profile).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertNull(TestUtil.next(profile));

        // A 30×20 image at the temporary path stands in for the photo. The width check later shows
        // the crop screen decoded this file.
        writeImage(temp, 30, 20);
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
        CropActivity cropper = TestUtil.follow(profile, CropActivity.class);
        // For a camera shot, imagePath carries the content URI string rather than a file path.
        assertEquals(output.toString(), cropper.getIntent().getStringExtra("imagePath"));
        assertEquals(30, waitForBitmap(cropper.findViewById(R.id.crop_image_view)).getWidth());
    }

    @Test
    public void photoTakenWhileTheProfileWasRecreatedStillOpensCrop() throws Exception {
        addCamera();
        ActivityController<ProfileActivity> controller = openPicker(R.id.cameraHolder);
        Intent shot = TestUtil.next(controller.get());
        // The result arrives at the new instance, which must still know where the photo was
        // written.
        controller.recreate(); // e.g. rotated, or reclaimed for memory, while the camera is open
        shadowOf(controller.get()).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = TestUtil.expectStarted(controller.get(), CropActivity.class);
        assertEquals(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), crop.getStringExtra("imagePath"));
    }

    @Test
    public void galleryScreensThatCannotReadTheImagesSaySo() {
        // A null table makes the provider's query throw a SecurityException.
        MediaStoreRows.rows = null; // the query fails, as without access to storage
        // Registering under the MediaStore authority routes the gallery screens' queries to
        // MediaStoreRows.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        Robolectric.buildActivity(GalleryActivity.class).setup();
        TestUtil.waitUntil(() -> app.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        // Without the reset, the second wait would pass on the first screen's toast.
        ShadowToast.reset();
        Robolectric.buildActivity(ImagesGridActivity.class).setup();
        TestUtil.waitUntil(() -> app.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void galleryFolderGridToImageGridToCrop() throws Exception {
        File cat = new File(pictures, "cat.png"), sea = new File(pictures, "sea.png"), sun = new File(pictures, "sun.png");
        for (File f : new File[]{cat, sea, sun}) writeImage(f, 30, 20);
        // Columns are id, path, bucket name, bucket id and display name. Holiday (bucket 11) holds
        // sea and sun and Pets (bucket 22) holds cat, so the folder grid should show two rows,
        // Holiday first.
        MediaStoreRows.rows = new Object[][]{{1, sea.getPath(), "Holiday", "11", "sea.png"},
                {2, cat.getPath(), "Pets", "22", "cat.png"}, {3, sun.getPath(), "Holiday", "11", "sun.png"}};
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);

        ProfileActivity profile = openPicker(R.id.galleryHolder).get();
        GalleryActivity folders = TestUtil.follow(profile, GalleryActivity.class);
        RecyclerView folderGrid = folders.findViewById(R.id.recyclerViewGallery);
        TestUtil.waitUntil(() -> folderGrid.getChildCount() == 2);
        assertEquals("Holiday", TestUtil.text(folderGrid.getChildAt(0), R.id.gv_title));
        assertEquals("Pets", TestUtil.text(folderGrid.getChildAt(1), R.id.gv_title));

        folderGrid.getChildAt(1).performClick();
        ImagesGridActivity pets = TestUtil.follow(folders, ImagesGridActivity.class);
        RecyclerView petsGrid = pets.findViewById(R.id.recyclerView);
        TestUtil.waitUntil(() -> petsGrid.getChildCount() == 1);
        // The image grid hides the title view each cell has.
        assertEquals(View.GONE, petsGrid.getChildAt(0).findViewById(R.id.gv_title).getVisibility());
        // Back only finishes this grid; the folder grid stays usable for the next tap.
        pets.findViewById(R.id.btn_back).performClick();
        assertTrue(pets.isFinishing());

        folderGrid.getChildAt(0).performClick();
        ImagesGridActivity holiday = TestUtil.follow(folders, ImagesGridActivity.class);
        RecyclerView holidayGrid = holiday.findViewById(R.id.recyclerView);
        TestUtil.waitUntil(() -> holidayGrid.getChildCount() == 2);
        // Holiday's filtered rows come in cursor order, sea then sun, so the second cell is sun.
        holidayGrid.getChildAt(1).performClick();
        CropActivity cropper = TestUtil.follow(holiday, CropActivity.class);
        assertEquals(sun.getPath(), cropper.getIntent().getStringExtra("imagePath"));
        assertEquals(30, waitForBitmap(cropper.findViewById(R.id.crop_image_view)).getWidth());
    }

    @Test
    public void cropRotatesSavesAndProfileShowsIt() throws Exception {
        File chosen = new File(pictures, "chosen.png");
        writeImage(chosen, 40, 20);
        // openCrop starts the crop screen straight from a file path, skipping the profile.
        CropActivity cropper = openCrop(chosen);
        View image = cropper.findViewById(R.id.crop_image_view);
        waitForBitmap(image);
        // Rotating right turns 40×20 into 20×40; rotating left turns it back.
        cropper.findViewById(R.id.btn_rright).performClick();
        assertEquals(20, waitForBitmap(image).getWidth());
        assertEquals(40, waitForBitmap(image).getHeight());
        cropper.findViewById(R.id.btn_rleft).performClick();
        assertEquals(40, waitForBitmap(image).getWidth());

        cropper.findViewById(R.id.btn_crop).performClick();
        // The second tap must not start a second profile; the final check that nothing else was
        // started depends on this.
        cropper.findViewById(R.id.btn_crop).performClick();
        // The saving finishes later, so the test waits for the started activity.
        TestUtil.waitUntil(() -> shadowOf(cropper).peekNextStartedActivity() != null);
        Intent back = TestUtil.expectStarted(cropper, ProfileActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        File saved = new File(pictures, "ccs_user_photo.jpg");
        Bitmap square = BitmapFactory.decodeFile(saved.getPath());
        // The square's side is the shorter edge of the 40×20 image: 20.
        assertEquals(20, square.getWidth());
        assertEquals(20, square.getHeight());
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // Saving also stores -1 under "background".
        assertEquals(-1, prefs.getInt("background", 0));
        assertEquals(saved.getAbsolutePath(), prefs.getString("userImagePath", ""));

        // A profile built from the returning intent must load the saved picture.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, back).setup().get();
        ImageView picture = profile.findViewById(R.id.profile_image);
        assertNotNull(waitForBitmap(picture));
        assertNull(TestUtil.next(cropper));
    }

    @Test
    public void cropOfUnreadableImageToastsAndSavesNothing() {
        // This file is never written, so decoding fails.
        CropActivity cropper = openCrop(new File(pictures, "gone.png"));
        cropper.findViewById(R.id.btn_crop).performClick();
        TestUtil.waitUntil(cropper::isFinishing);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(TestUtil.next(cropper));
        // A failed crop must leave userImagePath unset.
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).contains("userImagePath"));
    }

    /** The MediaStore's images, as the gallery screens query them. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Rows shared by all queries. Each gallery test sets it before registering the provider,
         * and null makes every query fail.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The gallery screens are expected to query only the external images table.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uri);
            if (rows == null) throw new SecurityException("no access to the images");
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name", "bucket_id", "_display_name"});
            for (Object[] row : rows) {
                // && binds before ||. A null selection returns every row, and "bucket_id = ?"
                // keeps rows whose bucket id string equals args[0], so "11" yields sea and sun.
                // Any other selection yields no rows.
                if (selection == null || selection.equals("bucket_id = ?") && row[3].equals(args[0])) cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Returning true makes the provider usable once registered.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the profile with storage granted, taps the add button and picks in the dialog. */
    private ActivityController<ProfileActivity> openPicker(int choice) {
        // With storage granted up front, the tap opens the dialog directly; the next assertion
        // checks that no request was made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        controller.get().findViewById(R.id.addImg).performClick();
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        // choice is the id of the dialog entry to tap: camera or gallery.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return controller;
    }

    /** Installs a camera app that takes ACTION_IMAGE_CAPTURE. */
    private void addCamera() throws Exception {
        // FileProvider keeps the roots it first read; each test has its own files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Both the feature flag and a resolving activity are set, since either missing could block
        // the capture intent.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity intents only match filters that include CATEGORY_DEFAULT.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);
    }

    private CropActivity openCrop(File image) {
        // CamOrGallery true together with a plain path is the file form of input.
        return Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class)
                .putExtra("CamOrGallery", true).putExtra("imagePath", image.getPath())).setup().get();
    }

    private void writeImage(File file, int width, int height) throws Exception {
        // The Pictures folder may not exist yet in a fresh test environment.
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is blank; only its size matters to the checks. PNG ignores the quality
            // value.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The view is cast to ImageView. The method waits until a BitmapDrawable is set, since the
     * image arrives later than setup.
     */
    private static Bitmap waitForBitmap(View view) {
        ImageView image = (ImageView) view;
        TestUtil.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
