package com.netease.forum;

/**
 * One album of the photo picker: its directory (or, for the virtual latest album, its label),
 * the number of photos and the path of the cover photo.
 */
public class AlbumInfo {
    private String dirPath;
    private int photoCount;
    private String coverPath;

    public AlbumInfo(String dirPath, int photoCount, String coverPath) {
        this.dirPath = dirPath;
        this.photoCount = photoCount;
        this.coverPath = coverPath;
    }

    public String getDirPath() {
        return dirPath;
    }

    /**
     * The album's key, the same as the directory path.
     */
    public String getPath() {
        return dirPath;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
