package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Stand-in for Firebase Storage's upload: writes the stream to the object's file (creating its
 * folders) and closes the stream. The total is the file length for putFile, -1 (unknown) for
 * putStream.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference ref;
    private final File source;
    private final InputStream in;
    private final long total;

    /** Uploads the local file source, or else the stream in. */
    UploadTask(StorageReference ref, File source, InputStream in) {
        this.ref = ref;
        this.source = source;
        this.in = in;
        this.total = source != null ? source.length() : -1;
    }

    @Override
    TaskSnapshot run() throws Exception {
        File object = ref.file();
        long done = copy(source != null ? new FileInputStream(source) : in, object);
        return new TaskSnapshot(done, total, new StorageMetadata(object.length(), object.lastModified()));
    }

    @Override
    TaskSnapshot snapshot(long done) {
        return new TaskSnapshot(done, total, null);
    }

    /** Bytes written so far, the total, and once done the stored object's metadata. */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
