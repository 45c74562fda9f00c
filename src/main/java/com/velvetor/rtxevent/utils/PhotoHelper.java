/*
 * Coordinates photo upload and download between Firebase storage, URLManager lookups and the
 * ImageKeeper cache. One shared instance is used, and setContext must run first because it builds
 * the URL manager, the request map and the download and upload engines whose callbacks route back
 * into this class. Download requests are de-duplicated through requestMade until the download
 * callback removes the entry. Finished downloads are decoded into ImageKeeper and announced by a
 * local broadcast. Finished uploads are registered through URLManager and reported with
 * BROADCAST_PHOTO_UPLOAD.
 */
package com.velvetor.rtxevent.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoHelper {


    Context context;
    URLManager urlManager;
        private DownloadFireBase firebaseEngine;
    private UploadFireBase firebaseUploadEngine;
    /**
     * Maps a requested file name to a marker; a name present here is not requested again.
     */
    private HashMap<String,String> requestMade;

    static PhotoHelper instance;

    File temp;

    /**
     * Lazily creates the shared instance without synchronization; it has no context until
     * setContext is called.
     */
    public static PhotoHelper getInstance() {
        if (instance == null) {
            instance = new PhotoHelper();
        }
        return instance;
    }

    /**
     * Calling this again replaces the engines and starts a new, empty request map, so earlier
     * pending requests are no longer tracked.
     */
    public void setContext(Context context) {
        this.context = context;
        urlManager = new URLManager(context);
        requestMade = new HashMap<>();
        String bucketName = Constants.RTX_FCM_BUCKET_NAME;
        firebaseEngine = new DownloadFireBase(context,bucketName) {
            @Override
            public void onPhotoFileDownloaded(String key,String filePath, File file, boolean status,String id) {
                fileDownloadCompleted(key,filePath,file,status,id);
            }
        };

        firebaseUploadEngine = new UploadFireBase(context,bucketName) {
            @Override
            public void onFileListUploadComplete(boolean status, String imageName) {
                fileListUploadComplete(status,imageName);
            }

            @Override
            public void onFileUploadComplete(String key, boolean status) {
                super.onFileUploadComplete(key, status);
            }
        };
    }

    public void clearCache ()
    {
        requestMade.clear();
    }

    /**
     * Writes the image as JPEG to a fixed "full" path, reads it back to make a 92×92
     * center-cropped thumbnail at a fixed "thumb" path, then uploads both under one generated
     * name. Each upload overwrites the same two files.
     */
    public void uploadImageUsingFirebase(Bitmap image) {
        String fileName = Utilities.fileNameForUploadImage();

        String fullPath = context.getFilesDir().getAbsolutePath()+"/full";
        String thumbPath = context.getFilesDir().getAbsolutePath()+"/thumb";
        int dimension = 92;
        fileFromBitmap(fullPath,image);
        Bitmap thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(fullPath), dimension, dimension);
        fileFromBitmap(thumbPath,thumb);

        ArrayList<String> filesToUpload = new ArrayList<String>();
        filesToUpload.add(fullPath);
        filesToUpload.add(thumbPath);
        firebaseUploadEngine.uploadListOfFiles(filesToUpload,fileName);
    }

    private boolean fileFromBitmap(String filePath, Bitmap image) {
        FileOutputStream out = null;
        boolean saved = false;

        try  {
            out = new FileOutputStream(filePath);
            // JPEG quality 70 trades size against detail for the uploaded image.
            image.compress(Bitmap.CompressFormat.JPEG, 70, out);
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ignore) {
                // a file that could not be closed is not reported as saved
                saved = false;
            }
        }
        return saved;
    }


    /**
     * albumName needs at least three dash-separated parts; the folder is the first three, e.g.
     * "a-b-c-d" gives "a-b-c". Fewer parts throw ArrayIndexOutOfBoundsException.
     */
    public void getThumbnailNamesInBucket(String requestor, String albumName)
    {
        String[] components = albumName.split("-");
        String folderName = components[0]+"-"+components[1]+"-"+components[2];
        urlManager.getImageNamesFromBucket(requestor,folderName);
    }

    public void getThumbnailNamesForFriend(String requestor, String friendCode)
    {
        urlManager.getImageNamesFromFriend(requestor,friendCode);
    }

    /**
     * The full path is kept as the download URL and the last path segment becomes the local name;
     * "albums/x/p.jpg" gives "p.jpg", and a name with no slash is used whole. The "thumb" argument
     * selects the thumbnail kind.
     */
    public void getImageFromFirebase(String id, String filename) {
        if (requestMade.get(filename) != null) return;
        requestMade.put(filename,"y");
        String url = filename;
        int lastSlash = filename.lastIndexOf('/');
        filename = filename.substring(lastSlash + 1);
        firebaseEngine.downloadPhoto(url,filename,"thumb",id);
    }



    /**
     * Same flow as getImageFromFirebase, but requests the "full" kind.
     */
    public void getFullImageFromFirebase(String id, String filename) {
        if (requestMade.get(filename) != null) return;
        requestMade.put(filename,"y");
        String url = filename;
        int lastSlash = filename.lastIndexOf('/');
        filename = filename.substring(lastSlash + 1);
        firebaseEngine.downloadPhoto(url,filename,"full",id);
    }


    /**
     * Same flow again, requesting the "store" kind.
     */
    public void getStoreImage(String id, String filename) {
        if (requestMade.get(filename) != null) return;
        requestMade.put(filename,"y");
        String url = filename;
        int lastSlash = filename.lastIndexOf('/');
        filename = filename.substring(lastSlash + 1);
        firebaseEngine.downloadPhoto(url,filename,"store",id);
    }

    public void getPhotoBuckets(String requestor)
    {
        urlManager.getAlbums(requestor);
    }

    public void getFriendBuckets(String requestor, String friendCodes)
    {
        urlManager.getFriendAlbums(friendCodes,requestor);
    }


    private void sendMessage(String msg) {
        Intent intent = new Intent(msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Receivers read the boolean result from the "status" extra.
     */
    private void sendMessage(String msg,boolean status) {
        Intent intent = new Intent(msg);
        intent.putExtra("status",status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Caches the decoded bitmap under the key, clears that key from the request map so it can be
     * fetched again, broadcasts the caller's id as the action, and then deletes the temporary
     * file. The status flag is not checked.
     */
    private void fileDownloadCompleted(String key,String imageURL, File imageFile, boolean status,String id) {
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        ImageKeeper.getInstance().saveImageFromURL(key,bitmap);
        requestMade.remove(key);
        sendMessage(id);
        imageFile.delete();
    }

    /**
     * On success the S3 path is split on "/", taking part 1 as the friend code and part 2 as the
     * bucket; "p/q/r" gives q and r. That path therefore needs at least three parts.
     */
    public void fileListUploadComplete(boolean status, String imageName) {
        System.out.println("Uploaded new photos\t- image name = " + imageName);
        if (status) {
            String s3Path = Utilities.S3Path();
            String parts[] = s3Path.split("/");
            String friendCode = parts[1];
            String bucketName = parts[2];
            String uniqueID = Utilities.getPreferenceString(Constants.MY_UNIQUE_ID, context);
            urlManager.insertNewImage(friendCode,bucketName,imageName,uniqueID);
            sendMessage(Constants.BROADCAST_PHOTO_UPLOAD,true);
        } else {
            sendMessage(Constants.BROADCAST_PHOTO_UPLOAD,false);
        }
    }
}
