package com.velvetor.rtxevent.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.velvetor.rtxevent.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads a list strictly one file at a time. The next upload starts only from the success or
 * failure listener of the previous one.
 */
public class UploadFireBase implements UploadFirebaseIF {
    private FirebaseStorage storage;
    private StorageReference storageRef;
    private Context context;
    private String bucket;
    List<String> filesToUpload;
    boolean allFilesUploadedSuccessfully;
    HashMap <String, String> tracker;

    public UploadFireBase(Context context, String bucket) {
        this.context = context;
        storage = FirebaseStorage.getInstance();

        // Create a storage reference from our app
        storageRef = storage.getReferenceFromUrl(Constants.FCM_ProjectURL);
        this.bucket = bucket;
    }

    public void uploadFile(final String fileName, final String imageName) {
        context.getFilesDir().getAbsolutePath();
        // Only the last path segment is kept. For example, "/data/files/a.jpg" becomes "a.jpg",
        // which then names a folder in the storage path.
        String directoryName = fileName.substring(fileName.lastIndexOf('/')+1);

        // File or Blob
        Uri file = Uri.fromFile(new File(fileName));

        // Upload the file to '<bucket>/photos/<fileName>/<imageName>'
        UploadTask uploadTask = storageRef.child(bucket + "/photos/" + directoryName + "/" + imageName).putFile(file);

        // Listen for failure and completion of the upload.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                System.out.println("Could not upload file");
                // Handle unsuccessful uploads
                onFileUploadComplete(fileName, false);
                // Cleared once, then left false for the rest of the list. The remaining files are
                // still attempted.
                allFilesUploadedSuccessfully = false;

                uploadnextFile(imageName);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                long fileSize = taskSnapshot.getMetadata().getSizeBytes();
                System.out.println("file uploaded, size = " + fileSize);

                onFileUploadComplete(fileName, true);
                uploadnextFile(imageName);
            }
        });
    }

    public void uploadListOfFiles(List<String> list, String imageName) {
        // Reset per list, so a new list reports only its own failures.
        allFilesUploadedSuccessfully = true;

        // defensive copy
        filesToUpload = new ArrayList<>();
        filesToUpload.addAll(list);

        // Keep track of which files we uploaded and only upload each once even if in the list more than once
        tracker = new HashMap<> ();

        uploadnextFile(imageName);
    }

    private void uploadnextFile(String imageName) {
        // Also reached at once for an empty input list, which reports success.
        if (filesToUpload.size() == 0) {
            onFileListUploadComplete(allFilesUploadedSuccessfully, imageName);
            return;
        }

        // Start the top of the list
        String fileName = filesToUpload.get(0);

        // Now remove it
        filesToUpload.remove(0);

        // Duplicates are found after trimming, so "a.jpg" and " a.jpg " count as the same file.
        fileName = fileName.trim();

        // Defensive programming, just in case we have blank lines, we can take care of it.
        if(fileName.length() == 0)
        {
            uploadnextFile(imageName);
            return;
        }

        if(tracker.get(fileName) != null)
        {
            uploadnextFile(imageName);
        }
        else
        {
            // Unique file, upload it
            System.out.println("UPLOAD TEST: file = " + fileName);
            // Only the key's presence matters. The value is never read.
            tracker.put(fileName, "1");

            uploadFile(fileName, imageName);
        }
    }
    @Override
    public void onFileListUploadComplete (boolean allFilesUploadedSuccessfully, String imageName) {}

    @Override
    public void onFileUploadComplete (String fileName, boolean success) {
        // Once uploaded, delete the file from the local directory so as to leave room for future
        // ones; a file that failed stays for another upload.
        if (!success) return;
        File file = new File(fileName);
        //noinspection ResultOfMethodCallIgnored
        file.delete();

        System.out.println("SUPER: file " + fileName + " deleted");
    }
}
