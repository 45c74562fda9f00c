package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's object metadata: size and creation time come from the object's
 * file (its length and lastModified). A folder keeps no content type, so the one given with an
 * upload is not kept.
 */
public class StorageMetadata {
    private final long sizeBytes;
    private final long creationTimeMillis;

    StorageMetadata(long sizeBytes, long creationTimeMillis) {
        this.sizeBytes = sizeBytes;
        this.creationTimeMillis = creationTimeMillis;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }

    /** Metadata given with an upload. */
    public static class Builder {
        public Builder setContentType(String contentType) {
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(0, 0);
        }
    }
}
