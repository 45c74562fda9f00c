/*
 * Fetches event files from Firebase Storage into the app's files directory one at a time, as a
 * chain of asynchronous calls. downloadRequiredFiles and moveImageFiles fill the shared
 * configFiles queue and start downloadNextFile, which takes the head and checks its remote
 * creation time against the local copy. It downloads only when the remote copy is newer, and each
 * completion, skip or missing file calls downloadNextFile again until the queue is empty. Config
 * files land in a "new" folder, which is copied over the files directory when at least one was
 * fetched. DOWNLOAD_IN_PROGRESS guards the chain, cancelDownloadingFiles stops it at the next
 * step, and outcomes go to the ScheduleDownloadIF callbacks, which are empty here.
 */
package com.velvetor.rtxevent.utils;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.velvetor.rtxevent.Constants;
import com.velvetor.rtxevent.RTXevent;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Image;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DownloadFireBase implements ScheduleDownloadIF {

    private Context context;
    /**
     * Only the two getFile success listeners add to this, so it accumulates across runs.
     */
    int totalBytesDownloaded = 0;
    /**
     * Counts the config files whose local target was set up in the current run.
     * downloadRequiredFiles resets it, and downloadNextFile tests it when the queue empties to
     * choose between the success and "no files downloaded" callbacks. It rises before the transfer
     * starts.
     */
    int totalFilesDownloaded = 0;
    private FirebaseStorage storage;
    /**
     * Root reference built from Constants.FCM_ProjectURL; every remote path is made under it as
     * bucket/folder/fileName.
     */
    private StorageReference storageRef;

    private boolean initialLoadCompleted;
    /**
     * Work queue for both runs; downloadNextFile removes index 0 at each step.
     */
    List<String> configFiles;
    List<Image> imageFiles;
    /**
     * Set while a run's chain is active. It is cleared when the queue drains, on cancel, on a
     * download failure other than a missing file, or by moveImageFiles(false).
     */
    private boolean DOWNLOAD_IN_PROGRESS = false;
    private String bucket;
    /**
     * Once true, the next downloadNextFile call ends the run without firing any completion
     * callback.
     */
    private boolean downloadCanceled;
    HashMap<String, String> tracker;

    public DownloadFireBase(Context context, String bucket) {
        this.context = context;
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReferenceFromUrl(Constants.FCM_ProjectURL);
        this.bucket = bucket;
        initialLoadCompleted = Utilities.getPreferenceBool(Constants.RTX_EVENT_NAME, context);
        // Creates the store folder so that downloadFile can write store files into it; mkdir makes
        // only one level, which suffices because the files directory already exists.
        File dir = new File(context.getFilesDir().getAbsolutePath() + "/store");
        if (!dir.exists())
            dir.mkdir();
    }

    public void cancelDownloadingFiles() {
        downloadCanceled = true;
    }

    /**
     * Decides whether fileName needs fetching by comparing the local copy's modification time with
     * the remote creation time. The local copy checked is the one directly in the files directory,
     * which for config files is where moveDataFilesToActive places them, not the new folder.
     */
    private void downloadFileWithDateCheck(final String fileName, final boolean multiple, long recevedLastMod, final String typeOfFile) {
        // Config maps to configFiles and any other type to images; the two runs pass only "config"
        // or "images".
        String folder;
        if (typeOfFile.equals("config"))
            folder = "configFiles";
        else
            folder = "images";

        System.out.println("file to download = " + fileName + " folder  =" + folder);
        final File f;
        try {
            //create local file
            f = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName, "");
        } catch (Exception e) {
            System.out.println("DOWN: Could not create local file: " + fileName);
            System.out.println("DOWN:  " + e.toString());
            nextDownloadOnMainThread(typeOfFile);
            return;
        }
        // File.lastModified returns 0 when the file is absent, so a file that was never fetched
        // compares older than any remote copy and is downloaded.
        final Long lastmodified = f.lastModified();
        System.out.println("MOD: Last mod " + lastmodified + " recorded last mod = " + recevedLastMod);
        if (lastmodified == 0)
            System.out.println("MOD: " + f.toString());

        if (recevedLastMod == 0)
            System.out.println("MOD: " + f.toString());

        StorageReference firebaseFileRef = storageRef.child(bucket + "/" + folder + "/" + fileName);
        firebaseFileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                System.out.println("Meta data for " + fileName + " = " + storageMetadata.getCreationTimeMillis());
                long millis = storageMetadata.getCreationTimeMillis();
                // The formatted date is only logged; the decision below uses the raw millis.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
                String creationTime = sdf.format(new Date(millis));
                System.out.println("file: " + fileName + " created on " + creationTime);
                // Example: a local copy modified at 1000 ms and a remote file created at 5000 ms
                // give 1000 < 5000, so it downloads. The constant forces a download whatever the
                // dates are.
                if (lastmodified < millis || Constants.FORCE_DOWNLOAD_REGARDLESS_OF_DATES) {
                    System.out.println("DOWNLOAD: need to download: " + fileName);
                    downloadFile(fileName, multiple, typeOfFile);
                } else {
                    System.out.println("DOWNLOAD: not needed for: " + fileName);
                    // In the chained runs multiple is true, so a skipped file still advances the
                    // queue.
                    if (multiple)
                        nextDownloadOnMainThread(typeOfFile);
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Both branches advance the queue, so a metadata failure of any kind skips
                        // the file and the run goes on.
                        if (exception.getMessage().contains("does not exist")) {
                            nextDownloadOnMainThread(typeOfFile);
                        } else {
                            System.out.println("download failed, but lets keep trying");
                            nextDownloadOnMainThread(typeOfFile);
                        }
                    }
                });
    }

    /**
     * Fetches one file into a local path chosen by its type and, when multiple is set, continues
     * the queue afterwards. Called with multiple false, it fetches a single file.
     */
    public void downloadFile(final String fileName, final boolean multiple, final String typeOfFile) {
        String folder;
        if (typeOfFile.equals("config"))
            folder = "configFiles";
        else
            folder = "images";

        System.out.println("file to download = " + fileName + " folder  =" + folder);
        // These checks override the folder chosen above: thumb maps to photos/thumb, full to
        // photos/full, store to storeimages, config to configFiles and any other type to images.
        // Example: bucket ev1, type thumb and name p.jpg give ev1/photos/thumb/p.jpg.
        if (typeOfFile.equals("thumb")) {
            folder = "photos/thumb";
        }
        if (typeOfFile.equals("full")) {
            folder = "photos/full";
        }
        if (typeOfFile.equals("store")) {
            folder = "storeimages";
        }


        StorageReference firebaseFileRef = storageRef.child(bucket + "/" + folder + "/" + fileName);

        // Config files go to the new folder, so the active copies stay as they are until the queue
        // drains and moveDataFilesToActive copies them over. Store files go to the store folder
        // made by the constructor, and the rest go straight into the files directory.
        final File f;
        try {
            //create local file
            if (typeOfFile.equals("config")) {
                f = new File(context.getFilesDir().getAbsolutePath() + "/new/" + fileName, "");
                totalFilesDownloaded++;
            } else if (typeOfFile.equals("store")) {
                f = new File(context.getFilesDir().getAbsolutePath() + "/store/" + fileName, "");
            } else {
                f = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName, "");
            }
        } catch (Exception e) {
            System.out.println("DOWN: Could not create local file: " + fileName);
            System.out.println("DOWN:  " + e.toString());
            if (multiple)
                nextDownloadOnMainThread(typeOfFile);
            return;
        }

        //download file
        firebaseFileRef.getFile(f).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                System.out.println("downloaded file: " + fileName + " size = " + taskSnapshot.getBytesTransferred());

                totalBytesDownloaded += taskSnapshot.getBytesTransferred();
                System.out.println("TOTAL BYTE = " + totalBytesDownloaded);

                String originalRequest = fileName;
                // The callback gets the bare name and a null File, while downloadPhoto passes its
                // local file.
                onPhotoFileDownloaded(originalRequest, fileName, null, true, "");
                if (multiple) {
                    nextDownloadOnMainThread(typeOfFile);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                System.out.println("Could not download file: " + fileName);
                String exMessage = e.getMessage();
                // A missing remote file only moves on to the next entry. Any other error clears
                // the progress flag and reports through onDownloadFailed without calling
                // downloadNextFile, so the run ends with the rest of the queue left in place.
                if (exMessage.contains("does not exist")) {
                    if (multiple) {
                        nextDownloadOnMainThread(typeOfFile);
                    }
                } else {
                    DOWNLOAD_IN_PROGRESS = false;
                    onDownloadFailed(exMessage);
                }
            }
        });
    }

    /**
     * Fetches a single photo outside the queue and never touches configFiles. It reports either
     * outcome through onPhotoFileDownloaded and hands the caller's originalRequest and requestor
     * back so the listener can match the reply to its request.
     */
    public void downloadPhoto(String originalRequest, String fileName, String typeOfFile, String requestor) {
        String folder = "";

        if (typeOfFile.equals("thumb"))
            folder = "photos/thumb";

        if (typeOfFile.equals("full"))
            folder = "photos/full";

        if (typeOfFile.equals("store"))
            folder = "storeimages";

        StorageReference firebaseFileRef = storageRef.child(bucket + "/" + folder + "/" + fileName);

        final File localFile;
        try {
            localFile = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName);
        } catch (Exception e) {
            System.out.println("DOWN: Could not create local file: " + fileName);
            System.out.println("DOWN:  " + e.toString());
            nextDownloadOnMainThread(typeOfFile);
            return;
        }

        //download file
        firebaseFileRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                totalBytesDownloaded += taskSnapshot.getBytesTransferred();
                onPhotoFileDownloaded(originalRequest, fileName, localFile, true, requestor);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                System.out.println("Could not download file: " + fileName);
                // Any failure, a missing remote file or another error, is reported.
                onPhotoFileDownloaded(originalRequest, fileName, localFile, false, requestor);
            }
        });
    }

    /**
     * Starts the config run. It returns without starting while a config or image run is in
     * progress, because both runs consume the shared configFiles list.
     */
    public void downloadRequiredFiles() {

        //Download files into a new subfolder
        if (DOWNLOAD_IN_PROGRESS)
            return;
        DOWNLOAD_IN_PROGRESS = true;
        // Reset so that the end-of-queue check counts only this run's config files.
        totalFilesDownloaded = 0;
        File dir = new File(context.getFilesDir().getAbsolutePath() + "/new");
        if (!dir.exists())
            dir.mkdir();


        // Example: a CONFIG_FILES of "a.json,b.json" queues a.json and then b.json.
        String[] files = Constants.CONFIG_FILES.split(",");
        configFiles = new ArrayList<>();
        for (String fileName : files)
            configFiles.add(fileName);

        final String typeOfDownload = "config";
        downloadNextFile(typeOfDownload);

    }

    /**
     * Rebuilds the data model from the current files. If needNextFile is set, it then queues every
     * image the model needs. Returns the number queued, or 0.
     */
    public int moveImageFiles(boolean needNextFile) {
        //Download the image files required by the model

        RTXevent app = (RTXevent) RTXevent.getAppContext();
        DataModel model = DataModel.getInstance();
        model.initializeModel();
        app.getNewModel();

        if (!needNextFile) {
            // Clearing the flag lets a later downloadRequiredFiles start.
            DOWNLOAD_IN_PROGRESS = false;
            return 0;
        }
        DOWNLOAD_IN_PROGRESS = true;

        // A new list replaces the queue, so any config entries still pending are dropped.
        configFiles = new ArrayList<>();
        List<String> allImageFiles = Utilities.getListOfImageFilesRequired(context);
        configFiles.addAll(allImageFiles);

        // The size is taken before downloadNextFile removes the first entry, so it is the full
        // count.
        int filesToMove = configFiles.size();

        final String typeOfDownload = "images";
        downloadNextFile(typeOfDownload);
        return filesToMove;
    }


    /**
     * One step of the chain: it pops the head of configFiles and hands it to the date check, whose
     * listeners call back here. When the queue is empty it ends the run and fires the completion
     * callback for its type.
     */
    private void downloadNextFile(final String typeOfFile) {
        if (downloadCanceled) {
            DOWNLOAD_IN_PROGRESS = false;
            return;
        }
        // Example for config: three names queued, two fetched and one skipped as up to date give
        // totalFilesDownloaded 2, so the new folder is copied over and onConfigFilesDownloaded
        // reports success. If all three were up to date, the count stays 0 and nothing is copied.
        if (configFiles.size() == 0) {

            if (typeOfFile.equals("config")) {
                DOWNLOAD_IN_PROGRESS = false;
                if (totalFilesDownloaded == 0) {
                    onConfigFilesDownloaded("no files downloaded", false);
                } else {
                    moveDataFilesToActive(true);
                    onConfigFilesDownloaded("", true);
                }
            } else {
                DOWNLOAD_IN_PROGRESS = false;
                onImageFilesDownloaded("", true);
            }
            return;
        }

        String fileRequested = configFiles.get(0);
        configFiles.remove(0);

        // Reported with success true before the file is checked or fetched, so listeners see each
        // queued entry as it starts.
        onFileDownloaded(typeOfFile, true);
        boolean multiple = true;

        downloadFileWithDateCheck(fileRequested, multiple, -1, typeOfFile);

    }

    /**
     * Copies the files of the new folder into the files directory. A copy error is logged and not
     * passed to the caller.
     */
    public void moveDataFilesToActive(boolean newFilesHaveBeenDownloaded) {
        if (!newFilesHaveBeenDownloaded)
            return;

        File fromLocation = new File(context.getFilesDir().getAbsolutePath() + "/new");
        File toLocation = context.getFilesDir();

        try {
            Utilities.copyDirectoryOneLocationToAnotherLocation(fromLocation, toLocation);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Unable to copy new files");
        }
    }

    /**
     * Calls downloadNextFile directly on whatever thread runs the listener, without posting to a
     * handler.
     */
    private void nextDownloadOnMainThread(String typeOfFile) {
        downloadNextFile(typeOfFile);
    }

    /**
     * These ScheduleDownloadIF callbacks have empty bodies here, so a subclass has to override
     * them for any outcome to reach the app.
     */
    @Override
    public void onPhotoFileDownloaded(String originalRequest, String fileName, File localFile, boolean success, String requestor) {
    }

    @Override
    public void onFileDownloaded(String uri, boolean success) {
    }

    @Override
    public void onConfigFilesDownloaded(String error, boolean success) {
    }

    @Override
    public void onImageFilesDownloaded(String error, boolean success) {
    }

    @Override
    public void onDownloadFailed(String error) {
    }
}
