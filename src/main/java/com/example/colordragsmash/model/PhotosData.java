package com.example.colordragsmash.model;

import android.database.Cursor;

import com.example.colordragsmash.activity.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotosData {
    public static boolean dir;

    /**
     * Builds one entry per folder when isFolder is true, else one per distinct path, keeping only
     * ".gif" paths when isGif is set. Projection index 1 is the image path, 2 the bucket name, 3
     * the bucket id, 4 the image name.
     */
    public static List<PhotosModel> getData(boolean isFolder, Cursor cursor, boolean isGif) {
        // Static and overwritten on every call, so concurrent callers share it.
        dir = isFolder;
        List<PhotosModel> data = new ArrayList<>();
        List<String> folderList = new ArrayList<>();
        List<String> pathList = new ArrayList<>();
        String[] customProjection = GalleryActivity.projections;
        PhotosModel modelPhotos;

        while (cursor.moveToNext()) {
            String imageName = cursor.getString(cursor.getColumnIndex(customProjection[4]));
            String bucketName = cursor.getString(cursor.getColumnIndex(customProjection[2]));
            String bucketId = cursor.getString(cursor.getColumnIndex(customProjection[3]));
            String imagePath = cursor.getString(cursor.getColumnIndex(customProjection[1]));


            if (dir) {
                modelPhotos = new PhotosModel(bucketId, bucketName, imagePath, null);
                // List.contains is linear, so deduplication costs quadratic time in the row count.
                if (!folderList.contains(bucketId)) {  // check this folder exist or no
                    // if not exist
                    data.add(modelPhotos);
                    folderList.add(bucketId);
                }
            } else {
                modelPhotos = new PhotosModel(bucketId, bucketName, imagePath, imageName);
                if (!pathList.contains(imagePath)) {
                    if (isGif) {
                        // The suffix test is case-insensitive; a path must be longer than five
                        // characters, so "a.gif" is rejected.
                        if (imagePath.contains(".gif") && imagePath.length() > 5 && imagePath.substring((imagePath.length()) - 4).equalsIgnoreCase(".gif")) {
                            data.add(modelPhotos);
                            pathList.add(imagePath);
                        }
                    } else {
                        data.add(modelPhotos);
                        pathList.add(imagePath);
                    }
                }
            }
        }
        return data;
    }
}
