package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage: the bucket of any gs://NAME url is the local folder named by the
 * system property rtx.storage.dir (default target/storage, relative to the working directory), and
 * an object path is a file below it. The property is read at each getReferenceFromUrl call.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** A reference from a gs://NAME/path url. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith("gs://")) throw new IllegalArgumentException("The storage Uri could not be parsed.");
        String rest = url.substring(5);
        int slash = rest.indexOf('/');
        File bucket = new File(System.getProperty("rtx.storage.dir", "target/storage"));
        return new StorageReference(bucket, slash < 0 ? "" : rest.substring(slash + 1));
    }
}
