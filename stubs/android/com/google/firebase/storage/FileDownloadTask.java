package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;

/**
 * Stand-in for Firebase Storage's download to a file: copies the object's file to the local file
 * (creating its folder). A missing object fails with "Object does not exist at location.".
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final StorageReference ref;
    private final File destination;
    private long total = -1;

    FileDownloadTask(StorageReference ref, File destination) {
        this.ref = ref;
        this.destination = destination;
    }

    @Override
    TaskSnapshot run() throws Exception {
        File object = ref.existingFile();
        total = object.length();
        return snapshot(copy(new FileInputStream(object), destination));
    }

    @Override
    TaskSnapshot snapshot(long done) {
        return new TaskSnapshot(done, total);
    }

    /** Bytes copied so far and the object's size. */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
