package app.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.recorder.workers.RecordingUploadWorker;

import analytics.TimeUtils;
import app.codec.Compressor;
import app.collections.KeyValueMap;
import lookup.LookupTable;
import params.ParamFilter;
import app.config.RecorderConfig;
import app.download.AppHub;
import app.download.Bitmap2;
import app.download.BuildFlags;
import app.download.Font;
import app.extension.ExtensionManager;
import app.telemetry.BaseRecord;
import app.telemetry.DataRecord;
import app.telemetry.IntRecord;
import app.telemetry.SeriesRecord;
import app.telemetry.SessionRecord;
import app.telemetry.StringIndex;
import app.telemetry.TimedRecord;
import app.util.Prefs;
import app.util.Utility;
import engine.layout.SkeletonController;
import engine.layout.WidgetBounds;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Static-only recording state. recordExecutor serializes and writes chunks; workExecutor handles
 * upload requests and file cleanup.
 */
public abstract class RecordingManager {

    public static ExecutorService recordExecutor;
    public static KeyValueMap cache;
    public static LookupTable counters;
    public static LookupTable pointCounters;
    public static ParamFilter skeletonPool, bitmapPool, atlasPool, textPool, bufferedFiles;
    public static SessionRecord metaData;
    public static StringIndex bitmapPathStore, skeletonPathStore, fontStore;
    public static int frameCounter, fileIndex=1, containerIndex=1, launchCount;
    public static long lastFrame, frameIndex=0, lastEventTime, containerBytes=0;
    public static long bytesWritten = 0;
    public static int stateCounter;
    public static long sessionStart, lastUploadTime,nextUploadTime,sessionStartTime=0,sessionStartFrame=0;
    public static boolean recordingReady, sessionInitialized, sessionStarted,loggingPaused,workerScheduled,recordingPaused;
    public static boolean initFailed = false,disabled;
    public static boolean stopped = false;
    public static boolean debugLog=true;
    public static LookupTable stats;
    public static ActivityLifecycleTracker lifecycleListener;
    public static ExecutorService workExecutor;
    public static long focusStartFrame=0,focusStartTime=0;

    /**
     * Runs on the single-thread recordExecutor, so writes never overlap and the upload request
     * follows the write. The logged time counts from startTime, queue wait included.
     */
    public static void recordDownTime(final boolean forcedFlush, final long startTime) {
        recordExecutor.execute(new Runnable() {
            public void run() {
               writeRecordingData(forcedFlush);
               if(Gdx.app.getType() != Application.ApplicationType.Desktop)
                   requestUploadWorker(false);
               if(forcedFlush && isDebugLogging())
                System.out.println("Down Time: " + (System.currentTimeMillis()-startTime));
            }
        });
}

   public static boolean isDebugLogging() {return debugLog;}

    public static DataRecord getCache(String key) {
        return (DataRecord) cache.get(key);
    }

    public static int readLaunchCount() {
        return ExtensionManager.launchCount;
    }

    /**
     * With no arguments the result is Integer.MIN_VALUE.
     */
    public static int maxOf(int... ints) {
        int max = Integer.MIN_VALUE;
        for (int i : ints) {
            if (i >= max)
                max = i;
        }
        return max;
    }


    public static void incrementCounter() {frameCounter++;}

    public static void logAndScheduleWorker(String log, int delay, int dataIndex, int launchCount) {
        System.out.println(log);

        enqueueUploadWorker(delay, RecorderConfig.recorderUrl, Utility.encodeParams(Utility.buildParams(false)), RecorderConfig.maxUploadBytes, dataIndex, launchCount);
    }

    public static void enqueueUploadWorker(int delay, String recordingData, String params, long maxUploadBytes, int dataIndex, int launchCount) {
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest uploadRequest = new OneTimeWorkRequest.Builder(RecordingUploadWorker.class).
                    setInputData(new Data.Builder().putString("url", recordingData).
                            putInt("recorderFileIndex", dataIndex).
                            putInt("launchCount", launchCount).
                            putString("requestParams", params).
                            putLong("max_upload_bytes", maxUploadBytes).build())
                    .addTag("RECORDER_WORKER").setConstraints(constraints).setInitialDelay(delay, TimeUnit.MILLISECONDS).build();

            // REPLACE means queuing again under "RECORDER_WORKER" drops any pending request of
            // that name, so only the latest delay and parameters apply. The worker waits for a
            // connected network, and any failure here is only printed.
            WorkManager.getInstance( (Context)ExtensionManager.activity).enqueueUniqueWork("RECORDER_WORKER", ExistingWorkPolicy.REPLACE, uploadRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestUploadWorker(boolean forcedUpload) {
        scheduleUploadWorker(forcedUpload);
    }

    public static void cancelAllWorkers() {
        try {
            System.out.println("<<WORKER>> Cancelling All Workers");
            List<WorkInfo> worksInfo = WorkManager.getInstance((Context)ExtensionManager.activity).getWorkInfosByTag("RECORDER_WORKER").get();
            for (int i = 0; i < worksInfo.size(); i++) {
                try {
                    WorkInfo workInfo = worksInfo.get(i);
                    // A running worker is left to finish; only non-running entries are cancelled.
                    // Each entry has its own try so one failure does not stop the rest.
                    if (workInfo.getState()!= WorkInfo.State.RUNNING)
                        WorkManager.getInstance((Context)ExtensionManager.activity).cancelWorkById(workInfo.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String encodeBase64(byte[] bytes)
    {
        // NO_WRAP keeps the output on one line, which the indexed container needs since it
        // separates chunks with "\n". java.util.Base64 is used only on API 26 and up. With neither
        // flag set the result is an empty string.
        if (BuildFlags.useAndroidBase64())
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        else if(BuildFlags.useJavaBase64() && Build.VERSION.SDK_INT >= 26 )
            return java.util.Base64.getEncoder().encodeToString(bytes);
        else
            return "";
    }

    public static void writeRecordingData(boolean forcedFlush) {
        ObjectOutputStream os=null;
        try {

            String utcDate;
            String userCountry = ExtensionManager.country;
            // A missing or empty country becomes "NA" so the name keeps its segment count.
            if (userCountry == null || userCountry.equals("")) {
                userCountry = "NA";
            }

            // UTC with an English locale gives the same ASCII date in the file name whatever the
            // device zone or language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcDate = sdf.format(new Date(TimeUtils.nowMillis()));

            long st = System.currentTimeMillis();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            os = new ObjectOutputStream(byteArrayOutputStream);

            // The three string stores are written ahead of the records that refer to them.
            fontStore.writeTo(os);
            skeletonPathStore.writeTo(os);
            bitmapPathStore.writeTo(os);

            Object[] keys = cache.keys();
            for (int i = 0; i < keys.length; i++) {
                // Each record has its own try, so a failing record is skipped and the rest of the
                // chunk still goes out.
                try {

                    DataRecord sessionData =  getCache((String) keys[i]);

                    // The render thread adds samples to the same record; the lock keeps a
                    // sample from landing while the record is written.
                    synchronized (sessionData) {
                        sessionData.writeTo(os);
                    }

                    if(forcedFlush) {
                        // Freed records return to a pool by runtime type, checked in this order. A
                        // record matching several types goes to the first pool that matches.
                        if (sessionData instanceof SeriesRecord)
                            atlasPool.add(sessionData);
                        else if (sessionData instanceof IntRecord)
                            skeletonPool.add(sessionData);
                        else if(sessionData instanceof TimedRecord)
                            textPool.add(sessionData);
                        else if(sessionData instanceof BaseRecord)
                            bitmapPool.add(sessionData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            byte []input = byteArrayOutputStream.toByteArray();
            long beforeCompression = input.length;
            input = Compressor.compress(input);
            long afterCompression = input.length;

            String encoded = encodeBase64(input);

            if (forcedFlush) {
                // Only the records written above leave the cache; one added since keys() was
                // taken stays for the next chunk.
                for (Object key : keys)
                    cache.remove(key);
                bytesWritten += afterCompression;
                containerBytes += afterCompression;

                // When the running container size reaches maxRecorderBytesPerFile, the index moves
                // on and the count restarts at this chunk's size. The indexed file name below is
                // built after the increment, so this chunk lands in the new container. Example:
                // limit 1000 with 900 already written and a 200-byte chunk gives 1100, so
                // containerIndex goes up and containerBytes becomes 200.
                if(containerBytes>=RecorderConfig.maxRecorderBytesPerFile){
                    containerIndex++;
                    containerBytes = afterCompression;
                }
            }

            // The string stores are cleared only after being written into this chunk, and only on
            // a forced flush while the session total is under maxRecordingBytesPerSession. Past
            // that limit they keep growing and startSession is not called.
            if (bytesWritten < RecorderConfig.maxRecordingBytesPerSession && forcedFlush) {
                fontStore.clear();
                skeletonPathStore.clear();
                bitmapPathStore.clear();
                startSession();
            }
            long en = System.currentTimeMillis();
            if(debugLog)
                System.out.println("Duration To Compress = " + (en - st) + " Total Size in Bytes->Uncompressed:" + beforeCompression +
                        ",Compressed:" + afterCompression + ",Reduction:" + (100 - (afterCompression / (beforeCompression * 1.0f)) * 100) + "%");
            String fileSign = userCountry + "-" + utcDate + "-" + readLaunchCount();

            String version = Gdx.app.getType() == Application.ApplicationType.Desktop ? "0.0" : Utility.getAppVersionName();
            version = version.replace(".", "_");

            String bufferedFile = "recorderData/" + fileSign + "-0-buffered-" + version + ".txt";
            String indexedFile = "recorderData/" + fileSign + "-" + containerIndex + "-indexed-" + version + ".txt";

            // Non-forced writes after the first go to the buffered file. A forced write, or the
            // very first write, goes to the indexed container for containerIndex. If earlier
            // writes happened, the buffered file is then written empty. fileIndex only advances on
            // a forced flush.
            if (!forcedFlush && fileIndex != 1) {
                if(debugLog)
                System.out.println("Writing To Buffered Container :" + fileIndex);
                Font.writeFile(bufferedFile, encoded);
            } else {
                if (fileIndex > 1) {
                    if(debugLog)
                    System.out.println("Container Reset: indexing buffered container:" + fileIndex);
                    Font.writeFile(indexedFile, encoded + "\n", true);
                    Font.writeFile(bufferedFile, "");
                } else {
                    if(debugLog)
                    System.out.println("Writing To Buffered Container :" + fileIndex);
                    Font.writeFile(indexedFile, encoded + "\n", false);
                }

                if (forcedFlush) {
                    if(debugLog)
                    System.out.println("Container Reset DataIndex :" + fileIndex);
                    fileIndex++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try { if(os!=null)
            os.close(); } catch (Exception ex) {}
    }

    public static void scheduleUploadWorker(boolean force) {
        long threshold = RecorderConfig.uploadTimeThreshold;
        long currentTime = System.currentTimeMillis();

            // The threshold is in seconds. A negative gap, from a clock set back, counts as the
            // full threshold, so the upload is queued at once. A stored lastUploadTime of -1 gives
            // a huge gap with the same result.
            long timeElasped = TimeUnit.MILLISECONDS.toSeconds( currentTime- lastUploadTime );
            if(timeElasped<0)
                timeElasped = RecorderConfig.uploadTimeThreshold;

            long remThreshold = threshold -timeElasped;
        if (remThreshold >0) {
            // nextUploadTime is -1 only when no delayed worker is pending. While one is waiting,
            // later calls just move nextUploadTime on instead of queuing again. Example: threshold
            // 300 s and 120 s since the last upload give a worker delayed (180 + 1) * 1000 =
            // 181000 ms.
            if(nextUploadTime==-1) {
            logAndScheduleWorker("<<RecordingWorker>> Scheduling Worker Since post restricted by threshold," + (remThreshold + 1),
                        (int) (remThreshold + 1) * 1000, containerIndex, readLaunchCount());

            }
            nextUploadTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(remThreshold);
        } else {
            nextUploadTime = -1;
            logAndScheduleWorker("<<RecordingWorker>> Scheduling Reliable Worker, Threshold exceeded", 100, containerIndex, readLaunchCount());

        }
    }

    public static void deleteProcessedFiles() {
        try {
            // workExecutor is created only in resetState, so a null executor here also resets
            // every counter, index and flag that method covers.
            if(workExecutor ==null)
                RecordingManager.resetState();

            workExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Check whether cleanUp is enabled
                    if (RecorderConfig.maxHistorySessions > 0) {
                        // Files with a launch count below the current count minus
                        // maxHistorySessions are deleted. Example: launch 10 keeping 3 deletes
                        // launches 6 and below. Every name needs an integer third segment.
                        int keptLaunch = getLaunchCount() - RecorderConfig.maxHistorySessions;
                        FileHandle[] files = sortedRecorderFiles(Gdx.files.local("recorderData").list());
                        for (int i = 0; i < files.length; i++) {
                            FileHandle currentFile = (FileHandle) files[i];
                            int launchCount = Integer.parseInt(currentFile.name().split("-")[2]);
                            if (launchCount < keptLaunch) {
                                Gdx.files.local(currentFile.path()).delete();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int getLaunchCount() {
        return readLaunchCount();
    }


    public static FileHandle[] sortedRecorderFiles(FileHandle[] files) {
        ParamFilter l = new ParamFilter();
        for (int i = 0; i < files.length; i++) {
            l.add(files[i]);
        }
        try {
            Collections.sort(l, new Comparator() {
                public int compare(Object fc1, Object fc2) {
                    try {
                        String[] f1 = ((FileHandle) fc1).name().split("-");
                        // Names are split on "-". Segment 2 must parse as the launch count,
                        // segment 3 as the container number, and the second-to-last segment gives
                        // the kind. So country, date and version must contain no "-"; the date
                        // uses "_".
                        String[] f2 = ((FileHandle) fc2).name().split("-");
                        // compare launch count in level 1
                        int fl1 = Integer.parseInt(f1[2]);
                        int fl2 = Integer.parseInt(f2[2]);
                        // compare file index in level 2

                        int fileno1 = Integer.parseInt(f1[3]);
                        int fileno2 = Integer.parseInt(f2[3]);

                        // if level-1 or level-2 then take reverse order since new file first
                        if (fl1 != fl2) {
                            if (fl1 < fl2)
                                return 1;
                            else
                                return -1;
                        } else {

                            if (f1[f1.length - 2].contains("buffered"))
                                return -1;
                            if (f2[f2.length - 2].contains("buffered"))
                                return 1;

                            if (fileno1 > fileno2)
                                return -1;
                            if (fileno1 < fileno2)
                                return 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileHandle[] sortedRecorderFiles = new FileHandle[l.size()];
        for (int i = 0, tot = sortedRecorderFiles.length; i < tot; i++) {
            sortedRecorderFiles[i] = (FileHandle) l.get(i);
        }
        return sortedRecorderFiles;
    }

    public static void startSession() {
        if (initFailed)
            return;

        // Repeat calls are no-ops until sessionInitialized is cleared again.
        if (sessionInitialized)
            return;

        sessionStarted = true;
        workerScheduled = false;


        sessionStart = System.currentTimeMillis();

        if (!sessionInitialized) {
            // metaData is created once per session and cached under the platform session key. It
            // is serialized with every flush until a forced flush clears the cache. Desktop uses
            // "NA" as version code.
            metaData = new SessionRecord(Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.app.getType() == Application.ApplicationType.Desktop ? "NA" : Utility.getAppVersionCode());
            cache.put("metaData#" + AppHub.platform.getSessionKey(), metaData);
        }

        sessionInitialized = true;
    }

    public static void recordSkeleton(SkeletonController skeleton) {
        if (disabled)
            return;

        if (skeleton == null || !sessionInitialized) return;
        if (skeleton.skeletonRef == null)
            return;

        // frameCounter advances before the slot-count check, so skeletons with no slots still
        // count.
        incrementCounter();
        // renderOption is 0 only when stateCounter equals paintOrderNormal. It is part of the
        // pointer key, so one skeleton in the two paint orders is counted separately.
        int renderOption = stateCounter == RecorderConfig.paintOrderNormal ? 0 : 1;
        String skeletonPointer = skeleton.skeletonRef.skeletonName + ":" + skeleton.skeletonRef.skeletonId + ":" + renderOption;

        int counter = counters.getOrDefault("Skeleton", 0);
        String countedPointer = "Skeleton" + "#" + counter;
        int slotCount = skeleton.getSlotCount();
        if (slotCount == 0)
            return;
        WidgetBounds widgetBounds = skeleton.elements.getBounds();
        float r1 = skeleton.elements.getMinWidth();
        float r2 = skeleton.elements.getMinHeight();
        float left = widgetBounds.getWidth();
        float right = widgetBounds.getWidth();
        float top = widgetBounds.getX();
        boolean flipped = skeleton.elements.isConstrained();
        float scale = skeleton.getScale();

        IntRecord skelData = (IntRecord) getCache(countedPointer);
        // After the cache is cleared, each call takes a fresh record from the pool, so the pool
        // size caps how many skeleton samples a flush window holds. With the pool empty the sample
        // is dropped and the counter stays put.
        if (skelData == null && skeletonPool.size() > 0) {
            skelData = (IntRecord) skeletonPool.get(0);
            cache.put(countedPointer, skelData);//add the register to the cache
            skeletonPool.remove(skelData);
            skelData.reset(skeletonPointer + "" + counter, frameIndex);
        }
        if(skelData!=null) {
            counters.put("Skeleton", ++counter);
            // Per-pointer count, 1-based, of how often this skeleton key was recorded.
            int localCounter = pointCounters.getOrDefault(skeletonPointer, 0);
            pointCounters.put(skeletonPointer, ++localCounter);
            synchronized (skelData) {
                skelData.addRecord(frameIndex, skeletonPointer, localCounter, skeletonPathStore, r1, r2, left, right, top, slotCount, flipped, scale, (short) frameCounter);
            }
        }
    }

    public static void recordText( String text, float x, float y, float scale, int multiLine){
        if (!sessionInitialized) return;
        incrementCounter();

        // scale cancels out, leaving multiLine / lineHeight. Example: 48 over a line height of 32
        // gives 1.5, multiplied back by scale below. A scale of 0 gives NaN.
        float localScale = (multiLine*scale)/ (Bitmap2.font.lineHeight*scale);
        // Text is kept only from -200 up to 1.77 times the screen size on each axis. With a width
        // of 1280, x runs from -200 to 2265.6.
        if(!(x >= -200 && x <= AppHub.platform.getWidth() *1.77f && y >= -200 && y <= AppHub.platform.getHeight() *1.77f))
            return;

        int renderOption = stateCounter == RecorderConfig.paintOrderNormal ? 0 : 1;
        String textData = text +":"+renderOption;
        int counter = counters.getOrDefault("text", 0);
        String countedPointer = "text" + "#" + counter;
        TimedRecord textRecord = (TimedRecord) getCache(countedPointer);
        if (textRecord == null && textPool.size() > 0) {
            textRecord = (TimedRecord) textPool.get(0);
            cache.put(countedPointer, textRecord);
            textPool.remove(textRecord);
            textRecord.reset(textData + "" + counter,frameIndex);
        }
        if(textRecord!=null) {
            counters.put("text", ++counter);
            synchronized (textRecord) {
                textRecord.addSample(frameIndex,fontStore,textData,x, y,scale*localScale,frameCounter);
            }
        }
    }

    public static void initRecorder(){
        try
        {
            // Workers still queued from a previous run are cancelled before anything is recorded.
            cancelAllWorkers();
            if (recordExecutor != null) recordExecutor.shutdown();
            recordExecutor = Executors.newSingleThreadExecutor();

            frameCounter = 0;
            sessionStart = -1;
            workerScheduled = false;
            recordingPaused = false;
            loggingPaused = false;
            sessionInitialized = false;
            lastEventTime = -1;

            bufferedFiles = new ParamFilter();
            cache = new KeyValueMap();
            counters = new LookupTable();
            pointCounters = new LookupTable();
            skeletonPool = new ParamFilter();
            atlasPool = new ParamFilter();
            bitmapPool = new ParamFilter();
            textPool = new ParamFilter();

            // just to get initial length
            int INTERNING_LIMIT = RecorderConfig.pollIntervalMs;
            fontStore = new StringIndex(INTERNING_LIMIT, "fonts");
            skeletonPathStore = new StringIndex(INTERNING_LIMIT, "skeletonPaths");
            bitmapPathStore = new StringIndex(INTERNING_LIMIT, "bitmapPaths");

            long stringTableLength = (long) fontStore.serialize().length + skeletonPathStore.serialize().length + bitmapPathStore.serialize().length;

            // Records with 1 and 2 entries are serialized: the first gives the base size, the
            // difference the cost of one more entry.
            long currentLengthOfDataRecord = new IntRecord(1).serialize().length;
            long currentLengthOfSeriesRecord = new SeriesRecord(1).serialize().length;
            long currentLengthOfTimedRecord = new TimedRecord(1).serialize().length;
            long currentLengthOfBaseRecord = new BaseRecord(1).serialize().length;

            long incrementalLengthOfDataRecord = new IntRecord(2).serialize().length - currentLengthOfDataRecord;
            long incrementalLengthOfSeriesRecord = new SeriesRecord(2).serialize().length - currentLengthOfSeriesRecord;
            long incrementalLengthOfTimedRecord = new TimedRecord(2).serialize().length - currentLengthOfTimedRecord;
            long incrementalLengthOfBaseRecord = new BaseRecord(2).serialize().length - currentLengthOfBaseRecord;

            // Fresh stores, so the ones measured above are not used for recording.
            fontStore = new StringIndex(INTERNING_LIMIT, "fonts");
            skeletonPathStore = new StringIndex(INTERNING_LIMIT, "skeletonPaths");
            bitmapPathStore = new StringIndex(INTERNING_LIMIT, "bitmapPaths");

            int level = maxOf(RecorderConfig.maxSkeletons, RecorderConfig.maxBitmaps, RecorderConfig.maxFonts);
            // grow the record pools until the estimated buffer size exceeds the limit
            long recordsLength = stringTableLength;
            long estimatedMemory;
            int i = 0;
            // Each pass adds one record to every pool still under its maximum, then re-estimates.
            // The loop stops when the estimate exceeds maxMemoryBufferBytes or after level + 1
            // passes.
            while (true) {
                estimatedMemory = stringTableLength + recordsLength;
                if (estimatedMemory > RecorderConfig.maxMemoryBufferBytes || i > level)
                    break;

                if (i < RecorderConfig.maxSkeletons)
                    skeletonPool.add(new IntRecord());

                if (i < RecorderConfig.maxBitmaps)
                    atlasPool.add(new SeriesRecord());

                if (i < RecorderConfig.maxFonts)
                    textPool.add(new TimedRecord());

                if (i < RecorderConfig.maxDecopolyMoving)
                    bitmapPool.add(new BaseRecord());

                i++;
                // Base size counts once per type, and per-entry cost (bufferFrames - 1) times per
                // pooled record. Example: base 100, entry 40, bufferFrames 10 and 3 skeleton
                // records give 100 + 9 * 40 * 3 = 1180 bytes.
                recordsLength = currentLengthOfDataRecord + (RecorderConfig.bufferFrames - 1) * incrementalLengthOfDataRecord * skeletonPool.size() +
                        (currentLengthOfSeriesRecord + (RecorderConfig.bufferFrames - 1) * incrementalLengthOfSeriesRecord * atlasPool.size())
                        + (currentLengthOfTimedRecord + (RecorderConfig.bufferFrames - 1) * incrementalLengthOfTimedRecord * textPool.size()) +
                        ((RecorderConfig.bufferFrames - 1) * incrementalLengthOfBaseRecord * bitmapPool.size() + currentLengthOfBaseRecord);
            }

            if(debugLog)
            System.out.println("MEMORY " + estimatedMemory);

            recordingReady = true;

            lifecycleListener = new ActivityLifecycleTracker((Context)ExtensionManager.activity);
            ExtensionManager.listeners.add(lifecycleListener);
            ((Activity)ExtensionManager.activity).getApplication().registerActivityLifecycleCallbacks(lifecycleListener);
        }catch (Error e){
            initFailed = true;
        }


    }

    /**
     * Applies a freshly loaded RecorderConfig: counters, indexes and the upload clock start over,
     * and recorder files of launches older than maxHistorySessions are removed.
     */
    public static void configure() {
        resetState();
        deleteProcessedFiles();
    }

    public static void resetState() {
        frameCounter = 0;
        sessionStartTime =0;
        sessionStartFrame = 0;
        stateCounter = 0;
        lastFrame = frameIndex = 0;
        lastEventTime = 0;
        // Container Identification Logic of File
        fileIndex = 1;
        containerIndex = 1;
        bytesWritten = 0;
        containerBytes = 0;
        initFailed = false;
        stopped = false;
        launchCount = readLaunchCount();
        if (workExecutor != null)
            workExecutor.shutdown();
        workExecutor = Executors.newSingleThreadExecutor();
        recordingPaused = false;
        workerScheduled = false;
        loggingPaused = false;
        sessionInitialized = false;
        sessionStarted = false;
        recordingReady = false;
        nextUploadTime = -1;
        stats = new LookupTable();
        // The default "-1" makes the first upload check treat the threshold as passed.
        lastUploadTime = Long.parseLong(Prefs.getString("recorder_lastUploadTime", "-1"));
        focusStartFrame = 0;
        focusStartTime =0;
        sessionStartFrame = 0;
        sessionStartTime =0;
    }

    public static void recordLabel(String label) {
        if(recordingReady)
        {
            metaData.floatMap.put((int)frameIndex,label);
        }
    }

    public static void markStart() {
        sessionStartTime = System.currentTimeMillis();
        sessionStartFrame = frameIndex;
    }
    public static void markEmptyEvent() {
        if(recordingReady)
        {
            metaData.tagMap.put((int)frameIndex,"");
        }
    }

    public static void stopRecording() {
        try
        {
            if(recordingReady)
            {
                // An open focus-loss interval is closed into objectMap before the final flush.
                if (focusStartFrame!=0 && focusStartTime!=0){
                    long timeElasped = System.currentTimeMillis()- focusStartTime;
                    metaData.objectMap.put((int)focusStartFrame,timeElasped);
                }

                // With syncFlushOnFocusLoss, data is written on recordExecutor and then an upload
                // is requested. Otherwise only the upload is requested.
                if(RecorderConfig.syncFlushOnFocusLoss)
                recordDownTime(false,System.currentTimeMillis());
                else
                scheduleWriteAsync(false);

                if(lifecycleListener!=null)
                    ((Activity)ExtensionManager.activity).getApplication().unregisterActivityLifecycleCallbacks(lifecycleListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onFocusChanged(boolean focused, final String reason) {

        // Zero in focusStartFrame or focusStartTime means no open interval, so a focus loss at
        // frame 0 is never recorded on return.
        if (!focused){
            focusStartFrame = frameIndex;
            focusStartTime = System.currentTimeMillis();
        }else {
            if (focusStartFrame!=0 && focusStartTime!=0){
                long timeElasped = System.currentTimeMillis()- focusStartTime;
                metaData.objectMap.put((int)focusStartFrame,timeElasped);
                focusStartFrame =0;
                focusStartTime=0;
            }
        }
        try
        {
            System.out.println("Focus Changed "+ focused+" Reason "+reason);
            if(recordingReady)
            {
                // Keyed by frame index cast to int, so a second entry on the same frame replaces
                // the first.
                metaData.intMap.put((int)frameIndex,ExtensionManager.inBackground+":"+reason);
                if(!focused)
                if(RecorderConfig.syncFlushOnFocusLoss)
                    recordDownTime(false,System.currentTimeMillis());
                else
                    scheduleWriteAsync(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void flushAndUpload() {
        // Both tasks go to the single-thread workExecutor, so the upload request runs ahead of the
        // history cleanup.
        scheduleWriteAsync(true);
        deleteProcessedFiles();
    }
    public static void recordSessionTime(){
        // A zero sessionStartTime means markStart has not run or the time was already stored. The
        // duration is stored once, keyed by the start frame.
        if (recordingReady && sessionStartTime!=0){
            long timeElasped = System.currentTimeMillis()- sessionStartTime;
            metaData.shortMap.put((int)sessionStartFrame,timeElasped);
            sessionStartTime =0;
            sessionStartFrame = 0;
        }
    }
    /**
     * Writes the recording (a forced flush with forceFlush) and then queues an upload request, on
     * workExecutor; the upload is skipped on Desktop. Exceptions from queuing are dropped.
     */
    public static void scheduleWriteAsync(boolean forceFlush){
        try {
            if(workExecutor ==null)
                resetState();

            final boolean forcedFlush = forceFlush;
            workExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeRecordingData(forcedFlush);
                        if(Gdx.app.getType() != Application.ApplicationType.Desktop ){
                            requestUploadWorker(forcedFlush);
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        } catch (Exception e) {
        }
    }

}
