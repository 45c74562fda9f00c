package com.velvetor.rtxevent.utils;

/**
 * Callbacks of an upload to the storage bucket.
 */
public interface UploadFirebaseIF {
    void onFileListUploadComplete(boolean allFilesUploadedSuccessfully, String imageName);

    void onFileUploadComplete(String fileName, boolean success);
}
