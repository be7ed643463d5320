package com.example.colordragsmash.model;

import android.database.Cursor;

import com.example.colordragsmash.activity.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotosData {
    public static boolean dir;

    /**
     * Builds one entry per folder when isFolder is true, else one per distinct path, keeping only
     * ".gif" paths when isGif is set. Projection index 4 is the full path, 2 the id, 3 the folder,
     * 1 the path.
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
            String fullPath = cursor.getString(cursor.getColumnIndex(customProjection[4]));
            String iD = cursor.getString(cursor.getColumnIndex(customProjection[2]));//id
            String folderName = cursor.getString(cursor.getColumnIndex(customProjection[3]));//folder
            String tempPath = cursor.getString(cursor.getColumnIndex(customProjection[1]));//path


            if (dir) {
                modelPhotos = new PhotosModel(folderName, iD, tempPath, null);
                // List.contains is linear, so deduplication costs quadratic time in the row count.
                if (!folderList.contains(folderName)) {  // check this folder exist or no
                    // if not exist
                    data.add(modelPhotos);
                    folderList.add(folderName);
                }
            } else {
                modelPhotos = new PhotosModel(folderName, iD, tempPath, fullPath);
                if (!pathList.contains(tempPath)) {
                    if (isGif) {
                        // The suffix test is case-insensitive; a path must be longer than five
                        // characters, so "a.gif" is rejected.
                        if (tempPath.contains(".gif") && tempPath.length() > 5 && tempPath.substring((tempPath.length()) - 4).equalsIgnoreCase(".gif")) {
                            data.add(modelPhotos);
                            pathList.add(tempPath);
                        }
                    } else {
                        data.add(modelPhotos);
                        pathList.add(tempPath);
                    }
                }
            }
        }
        return data;
    }
}
