package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's object metadata: size and creation time come from the object's
 * file (its length and lastModified); the content type is the one given with an upload.
 */
public class StorageMetadata {
    private final long sizeBytes;
    private final long creationTimeMillis;
    private final String contentType;

    StorageMetadata(long sizeBytes, long creationTimeMillis, String contentType) {
        this.sizeBytes = sizeBytes;
        this.creationTimeMillis = creationTimeMillis;
        this.contentType = contentType;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }

    public String getContentType() {
        return contentType;
    }

    /** Metadata given with an upload. */
    public static class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(0, 0, contentType);
        }
    }
}
