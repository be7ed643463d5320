package com.example.colordragsmash.model;

/**
 * One gallery entry: the folder (bucket) it is in, the image's path and, for a single image, its
 * name.
 */
public class PhotosModel {

    private String bucketId;
    private String imageBucket;
    private String imagePath;
    private String imageName;

    /**
     * The arguments go bucket id, bucket, path, name. All four are Strings, so a swapped pair
     * still compiles.
     */
    public PhotosModel(String bucketId, String imageBucket, String imagePath, String imageName) {
        this.bucketId = bucketId;
        this.imageBucket = imageBucket;
        this.imagePath = imagePath;
        this.imageName = imageName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getImageBucket() {
        return imageBucket;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageName() {
        return imageName;
    }
}
