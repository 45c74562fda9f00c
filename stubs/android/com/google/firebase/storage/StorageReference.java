package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Stand-in for Firebase Storage's object reference: a slash-separated path below the bucket
 * folder, naming a file there. Transfers are tasks completed on the main looper.
 */
public class StorageReference {
    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    /** The reference at the relative path below this one, e.g. child("a/b.png"). */
    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path + "/" + pathString);
    }

    File file() {
        return new File(bucket, path);
    }

    /** The object's file, or the failure a missing object gives. */
    File existingFile() throws FileNotFoundException {
        File f = file();
        if (!f.isFile()) throw new FileNotFoundException("Object does not exist at location.");
        return f;
    }

    public Task<StorageMetadata> getMetadata() {
        return new StorageTask<StorageMetadata>() {
            @Override
            StorageMetadata run() throws Exception {
                File f = existingFile();
                return new StorageMetadata(f.length(), f.lastModified());
            }
        }.start();
    }

    /** Copies the object into destinationFile. */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(this, destinationFile);
        task.start();
        return task;
    }

    /** Stores the local file named by a file: uri as this object. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this, new File(uri.getPath()), null);
        task.start();
        return task;
    }

    /** Stores the stream's bytes as this object and closes the stream. */
    public UploadTask putStream(InputStream stream, StorageMetadata metadata) {
        UploadTask task = new UploadTask(this, null, stream);
        task.start();
        return task;
    }
}
