/*
 * Copies files between the app and a Firebase Storage folder named by bucket, one file at a time.
 * Uploads come from assets or internal storage; the image upload chain walks a copy of the model's
 * image list, and each upload's completion starts the next. Downloads run in two phases over the
 * shared configFiles queue. In the config phase, files land in a staging folder and are copied
 * into the files directory when the queue empties. In the image phase, started by moveImageFiles,
 * files go straight into the files directory. DOWNLOAD_IN_PROGRESS and downloadCanceled gate each
 * step, and the empty callback methods do nothing unless a subclass overrides them.
 */
package com.velvetor.rtxevent.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.velvetor.rtxevent.Constants;
import com.velvetor.rtxevent.RTXevent;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TestFCMStorage implements ScheduleDownloadIF {
    private FirebaseStorage storage;
    private StorageReference storageRef;
    private Context context;
    private String bucket;
    /**
     * Set by downloadRequiredFiles; cleared when the image phase empties, on cancel, on a download
     * failure other than a missing file, or by moveImageFiles(false). While it is true,
     * downloadRequiredFiles returns at once.
     */
    private boolean DOWNLOAD_IN_PROGRESS = false;
    /**
     * Upload queue for the image chain, consumed from index 0 by uploadnextFile.
     */
    List<Image> imageFiles;
    private boolean initialLoadCompleted;
    /**
     * Names already uploaded in the current image run; the value is only a marker, so a name
     * listed twice is uploaded once.
     */
    HashMap<String, String> tracker;
    /**
     * Download queue used by both phases; downloadNextFile removes from index 0 until it is empty.
     */
    List<String> configFiles;
    /**
     * Checked at the start of each downloadNextFile step, so a fetch already started still
     * finishes but no further file is begun.
     */
    private boolean downloadCanceled;
    /**
     * Running byte total over every download made through this instance; it is not reset between
     * runs.
     */
    int totalBytesDownloaded = 0;

    public TestFCMStorage(Context c, String bucketName){

        context = c;

        // Create a storage reference from our app
        storage = FirebaseStorage.getInstance();

        // Every remote path is built as bucket + "/" + name under this root reference.
        storageRef = storage.getReferenceFromUrl(Constants.FCM_ProjectURL);

        bucket = bucketName;

        initialLoadCompleted = Utilities.getPreferenceBool(Constants.RTX_EVENT_NAME, c);

    }


    public void uploadAllFiles(){
        // Entries are comma separated; each is streamed from assets under "configfiles/" with
        // needNextFile false, so these uploads run side by side and never touch the image queue.
        String[] listOfConfigFiles = Constants.CONFIG_FILES.split(",");
        for(String file : listOfConfigFiles){
            uploadFile("configfiles/" + file, true,false);
        }
    }

    public void cancelDownloadingFiles(){
        downloadCanceled = true;
    }

    public void uploadFile(String file){

        // Only the last path segment becomes the remote name, so "a/b.txt" in the files directory
        // is stored as bucket/b.txt.
        String path = context.getFilesDir().getAbsolutePath() + "/" + file;

        Uri fileUri = Uri.fromFile(new File(path));

        UploadTask uploadTask = storageRef.child(bucket + "/" + fileUri.getLastPathSegment()).putFile(fileUri);


// Listen for errors and completion of the upload.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                System.out.println("Could not upload file");
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                long size = taskSnapshot.getMetadata().getSizeBytes();
                System.out.println("file uploaded, size = " + size);
            }
        });
    }

    /**
     * With fromAssets false this delegates to the one-argument overload and needNextFile has no
     * effect. With needNextFile true, each outcome (open failure, upload failure, success) calls
     * uploadnextFile, so one bad file does not stop the image chain.
     */
    public void uploadFile(String file, boolean fromAssets, boolean needNextFile){

        AssetManager assetManager = context.getAssets();

        if(fromAssets){

            InputStream stream = null;
            try {
                stream = assetManager.open(file);
            } catch (Exception e) {
                System.out.println("could not create stream for file: " + file);
                // Advancing before returning keeps the chain going when an asset cannot be opened.
                if(needNextFile)uploadnextFile();
                return;
            }
            if (stream != null) {

                String contentType = null;
                // The content type is chosen by substring match: "logo.png" is sent as image/png,
                // and any other name, such as "photo.jpg", is sent as text/plain.
                if(file.contains(".png")){
                    contentType = "image/png";
                } else {
                    contentType = "text/plain";
                }
                            /*Create a storage reference from our app*/
                StorageReference fileRef =  storageRef.child(bucket + "/" + file);
                StorageMetadata metadata = new StorageMetadata.Builder()
                        .setContentType(contentType)
                        .build();

                UploadTask uploadTask = fileRef.putStream(stream, metadata);

                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle unsuccessful uploads
                        System.out.println("Could not upload file");
                        if(needNextFile)uploadnextFile();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // taskSnapshot.getMetadata() contains file metadata such as size and content-type.
                        long size = taskSnapshot.getMetadata().getSizeBytes();
                        System.out.println("file " + file +" uploaded, size = " + size);
                        if(needNextFile)uploadnextFile();

                    }
                });

                uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // For example, 512 of 2048 bytes sent gives 25.0.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                .getTotalByteCount();
                        System.out.println("Upload is " + progress + "% done");
                    }
                });


            }

        } else {
            uploadFile(file);
        }



    }

    public void uploadAllImageFiles(){
        // Copying means the removals in uploadnextFile leave DataModel's own list untouched.
        imageFiles = new ArrayList<Image>();
        imageFiles.addAll(DataModel.getInstance().images);
        // A fresh tracker each run keeps names from an earlier run from suppressing uploads.
        tracker = new HashMap<String, String>();

        // Only the first upload starts here; every later one is started from the previous upload's
        // callbacks.
        uploadnextFile();
    }

    /**
     * Takes the head of the queue and trims it, then skips blank or already-seen names by
     * recursing. The recursion depth grows with the number of consecutive skipped entries. An
     * empty queue ends the chain without any completion callback.
     */
    private void uploadnextFile(){
        if(imageFiles.size() == 0)return;
        String file = imageFiles.get(0).imageName;
        imageFiles.remove(0);
       file = file.trim();
        if(file.length() == 0){
           uploadnextFile();
           return;
        }
        if(tracker.get(file) != null){
            uploadnextFile();
        } else {
        System.out.println("UPLOAD TEST: file = " + file);
        tracker.put(file, "1");
        uploadFile(file, true,true);
        }

    }

    /**
     * Downloads only if the remote creation time is newer than the stored local time. For example,
     * stored 1000 and remote 2000 triggers a download, while stored 3000 skips the file and
     * advances the queue.
     */
    private void downloadFileWithDateCheck(String file, boolean needsNextFile, long modified, String dataType){
        StorageReference fileRef = storageRef.child(bucket + "/" + file);

// Get metadata properties
        fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {

                System.out.println("Meta data for " + file + " = " + storageMetadata.getCreationTimeMillis());
                long millis = storageMetadata.getCreationTimeMillis();

                // The formatted date is used only for logging.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");

                Date date = new Date(millis);
                String sdate = sdf.format(date);
                System.out.println("file: " + file + " created on " + sdate);

                // FORCE_DOWNLOAD_REGARDLESS_OF_DATES bypasses the time comparison entirely.
                if(modified < millis || Constants.FORCE_DOWNLOAD_REGARDLESS_OF_DATES){
                    System.out.println("DOWNLOAD: need to download: " + file);
                    downloadFile(file, needsNextFile, dataType);
                } else {
                    System.out.println("DOWNLOAD: not needed for: " + file);
                    if(needsNextFile)nextDownloadOnMainThread(dataType);
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                String error = exception.getMessage();
                // A message containing "does not exist" means the remote file is missing; it is
                // skipped and the sequence continues. Any other failure ends the run through
                // onDownloadFailed.
                if(error.contains("does not exist")){
                    nextDownloadOnMainThread(dataType);

                } else {
                    DOWNLOAD_IN_PROGRESS = false;
                    onDownloadFailed(error);
                }
            }
        });



    }
    /**
     * Config files are written under files/new/, so the active copies stay untouched until the
     * whole config phase ends; image files go straight into the files directory. On success with
     * needNextFile, the device's current time is stored under "__" + file, and later comparisons
     * against the remote creation time use it.
     */
    public void downloadFile(String file, boolean needNextFile, String dataType) {

        StorageReference fileRef = storageRef.child(bucket + "/" + file);

        File localFile = null;
        try {
            if(dataType.equals("config")){
                localFile = new File(context.getFilesDir().getAbsolutePath() + "/new/" + file, "");
            } else {
                localFile = new File(context.getFilesDir().getAbsolutePath() + "/" + file, "");
            }
        } catch (Exception e){
            System.out.println("DOWN: Could not create local file: " + file);
            System.out.println("DOWN:  " + e.toString());
            nextDownloadOnMainThread(dataType);
            return;
        }

        fileRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                System.out.println("downloaded file: " + file + " size = " + taskSnapshot.getBytesTransferred());
                // The compound assignment narrows the long byte count to int.
                totalBytesDownloaded += taskSnapshot.getBytesTransferred();
                System.out.println("TOTAL BYTE = " + totalBytesDownloaded);
                if(needNextFile){
                    long currentTime = System.currentTimeMillis();
                    // The "__" prefix matches the key that downloadNextFile reads back.
                    Utilities.setPreferenceDate("__" + file, currentTime, context);

                    nextDownloadOnMainThread(dataType);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle any errors
                System.out.println("Could not download file: " + file);
                String error = exception.getMessage();
                if(error.contains("does not exist")){
                    if(needNextFile)nextDownloadOnMainThread(dataType);
                } else {
                    DOWNLOAD_IN_PROGRESS = false;
                    onDownloadFailed(error);
                }
            }
        });
    }

    /**
     * Starts the config phase; a second call while a run is active does nothing.
     */
    public void downloadRequiredFiles(){
        if(DOWNLOAD_IN_PROGRESS){
            return;
        }
        DOWNLOAD_IN_PROGRESS = true;

        // The staging folder must exist before getFile writes into it; mkdir creates this one
        // level only.
        File newDir = new File(context.getFilesDir().getAbsolutePath() + "/new");
        if(!newDir.exists()) {
            newDir.mkdir();
        }

        String[] configFilesToDownload = Constants.CONFIG_FILES.split(",");

        configFiles = new ArrayList<String>();

        for(String s : configFilesToDownload){
            configFiles.add(s);
        }

        // The phase string "config" selects the staging folder in downloadFile and the
        // copy-then-report step when the queue empties.
        downloadNextFile("config");

    }

    /**
     * Rebuilds the data model (DataModel.initializeModel, then the app's getNewModel) before the
     * image phase. With needNextFile false it ends the run and returns 0. Otherwise it replaces
     * the queue with the required image list and returns its size, for example 7, while those
     * downloads continue asynchronously.
     */
    public int moveImageFiles(boolean needNextFile){

        RTXevent rtx = (RTXevent) RTXevent.getAppContext();

        DataModel.getInstance().initializeModel();

        rtx.getNewModel();

        if(!needNextFile){
            DOWNLOAD_IN_PROGRESS = false;
            return 0;
        }

        configFiles = new ArrayList<String>();

        List<String> images = Utilities.getListOfImageFilesRequired(context);

        configFiles.addAll(images);

        int number = configFiles.size();

        downloadNextFile("images");

        return number;

    }

    /**
     * Each step removes the head and reports the phase name, not the file, through
     * onFileDownloaded before that file's fetch starts. It then looks up the stored time for the
     * file and hands both to the date check.
     */
    private void downloadNextFile(String phase){
       if(downloadCanceled){
           DOWNLOAD_IN_PROGRESS = false;
           return;
       }

        // When the queue is empty, the config phase copies staging into the active folder and
        // reports, leaving DOWNLOAD_IN_PROGRESS set; the image phase clears the flag and reports.
        if(configFiles.size() == 0){
            if(phase.equals("config")){
                moveDataFilesToActive(true);
                onConfigFilesDownloaded("", true);
            } else {
                DOWNLOAD_IN_PROGRESS = false;
                onImageFilesDownloaded("", true);
            }
            return;
        }
        String nextDownload = configFiles.get(0);
        configFiles.remove(0);
        onFileDownloaded(phase, true);
        long lastModifiedTime = Utilities.getPreferenceDate("__" + nextDownload, context);
        downloadFileWithDateCheck(nextDownload, true, lastModifiedTime, phase);

    }

    /**
     * Copies the contents of files/new into the files directory. An IOException is only logged,
     * and the config phase still reports success afterwards.
     */
    public void moveDataFilesToActive(boolean canUpdate){
        if(!canUpdate) return;
        File newFileLoc = new File(context.getFilesDir().getAbsolutePath() + "/new");
        File activeFileLoc = context.getFilesDir();
        try {
            Utilities.copyDirectoryOneLocationToAnotherLocation(newFileLoc, activeFileLoc);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Unable to copy new files");
        }
    }


    /**
     * Firebase callbacks continue the sequence by posting to the main looper, so each next step
     * runs as a new main-thread message rather than nested inside the previous callback.
     */
    private void nextDownloadOnMainThread(String phase){
        Handler mainHandler = new Handler(context.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                downloadNextFile(phase);
            }
        };
        mainHandler.post(myRunnable);

    }

    /**
     * These ScheduleDownloadIF callbacks do nothing here unless a subclass overrides them.
     */
    @Override
    public void onConfigFilesDownloaded(String message, boolean success){

    }

    @Override
    public void onFileDownloaded(String file, boolean success){

    }

    @Override
    public void onImageFilesDownloaded(String message, boolean success){

    }

    @Override
    public void onPhotoFileDownloaded(String originalRequest, String fileName, File localFile, boolean success, String requestor){

    }

    @Override
    public void onDownloadFailed(String error){

    }

}
