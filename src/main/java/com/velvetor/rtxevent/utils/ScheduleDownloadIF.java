/*
 * Callback contract for download engines, reporting config, image, photo and single-file results
 * and failures.
 */
package com.velvetor.rtxevent.utils;

import java.io.File;

public interface ScheduleDownloadIF {
    public void onConfigFilesDownloaded(String message, boolean status);
    public void onImageFilesDownloaded(String message, boolean status);
    public void onPhotoFileDownloaded(String key,String imageURL, File imageFile, boolean status, String id);
    public void onFileDownloaded(String fileKey, boolean status);
    public void onDownloadFailed(String key);
}
