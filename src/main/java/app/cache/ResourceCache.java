/*
 * Stores downloaded web resources as files under one cache directory and records a version string
 * per resource path, so a later request can tell whether its copy is current. initCache must run
 * first: it sets the directory, creates the write queue and version map, starts an IO handler
 * thread and loads saved versions from fumoVersion.txt. enqueueWrite queues bytes and posts a
 * drain on that handler, which writes one entry per run, records its version and schedules a
 * delayed save of the version map. isCached compares a URI's v parameter with the recorded version
 * and checks that the file exists inside the directory. release cancels pending tasks and drops
 * all state, so writes are ignored until initCache runs again.
 */
package app.cache;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import app.util.ErrorReporter;
import app.util.WebResourceUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceCache {

    /**
     * True while a drain is posted or running; while it is set, enqueueWrite only appends and
     * leaves the entry to the running drain.
     */
    public static boolean writing = false;

    /**
     * Queue of writes, taken from the end so the newest entry is written first; it is null before
     * initCache and after release, which makes enqueueWrite drop writes.
     */
    public static ArrayList<CacheEntry> pendingWrites;

    public static File cacheDir;

    /**
     * Maps resource path to version string; as a ConcurrentHashMap it rejects null keys and
     * values, which putVersion guards against.
     */
    public static Map<String, Object> versionMap;

    public static Handler ioHandler;

    /**
     * Posted with a two-second delay to save versionMap, and kept in a field so release can cancel
     * it.
     */
    public static Runnable flushTask;

    public static Handler secondHandler;

    /**
     * Created once and posted every time, so release can remove it with removeCallbacks.
     */
    public static Runnable drainTask;

    /**
     * Set while a version save is pending, so a burst of writes leads to one save.
     */
    public static boolean flushScheduled = false;

    public static void runWriteTask() {
        ResourceCache.writeNextEntry();
    }

    /**
     * Returns the value it stores; flushTask uses it to clear the flag before saving.
     */
    public static boolean setFlushScheduled(boolean b) {
        ResourceCache.flushScheduled = b;
        return b;
    }

    public static void initCache(File file) {
        ResourceCache.cacheDir = file;
        // A repeated call keeps the existing queue and map, so pending entries survive.
        if (ResourceCache.pendingWrites == null) {
            ResourceCache.pendingWrites = new ArrayList<>();
        }

        if (ResourceCache.versionMap == null) {
            ResourceCache.versionMap = new ConcurrentHashMap<>();
        }

        // Each call starts a new handler thread, but handlers are only built when null, so after
        // the first call both keep the first thread's looper.
        try {
            HandlerThread thread = new HandlerThread("Fumo_Io_Thread");
            thread.start();

            if (ResourceCache.ioHandler == null) {
                ResourceCache.ioHandler = new Handler(thread.getLooper());
            }

            if (ResourceCache.secondHandler == null) {
                ResourceCache.secondHandler = new Handler(thread.getLooper());
            }
        } catch (RuntimeException e) {
            ErrorReporter.logErrorWithTag("创建IO线程错误", e);
        }

        try {
            File cacheFile = new File(ResourceCache.cacheDir, "fumoVersion.txt");
            // Without the file the map keeps what it already holds, which is empty on first start.
            if (cacheFile.exists()) {
                String json = WebResourceUtils.readFileToString(cacheFile);
                // A null read leaves the map untouched.
                if (json == null) {
                    return;
                } else {
                    json = json.trim();
                }

                JSONObject jsonObject = new JSONObject(json);

                // The map is replaced, not merged: paths missing from the file are dropped.
                ResourceCache.versionMap.clear();

                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    ResourceCache.versionMap.put(key, value);
                }
            }
        } catch (RuntimeException e) {
            ErrorReporter.logErrorWithTag("初始化版本缓存错误：", e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The disk is checked only after the version matches. Example: recorded version 3 with ?v=3
     * goes on to the file check, while ?v=4 or a missing v returns false at once.
     */
    public static boolean isCached(Uri uri) {
        String resourcePath = WebResourceUtils.getResourcePath(uri);
        String version = uri.getQueryParameter("v");

        String cachedVersion = ResourceCache.getCachedVersion(resourcePath);
        if (cachedVersion == null || !cachedVersion.equals(version)) {
            return false;
        }

        File file = new File(ResourceCache.cacheDir, resourcePath);
        return ResourceCache.isWithinCacheDir(file) && file.exists();
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the prefix test. Example: with
     * cacheDir /data/c, the path ../x becomes /data/x and fails, and the added separator keeps
     * /data/cx/f from matching /data/c. An IOException counts as outside.
     */
    private static boolean isWithinCacheDir(File file) {
        try {
            File base = ResourceCache.cacheDir == null ? new File("") : ResourceCache.cacheDir;
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getCachedVersion(String path) {
        // Gives an empty string once the map is released and null for a path with no recorded
        // version.
        return ResourceCache.versionMap == null ? "" : (String) ResourceCache.versionMap.get(path);
    }

    public static void putVersion(String path, String version) {
        // Null or empty values are ignored, as is any call after release.
        if (path == null || path.equals("")) {
            return;
        }

        if (version == null || version.equals("")) {
            return;
        }

        if (ResourceCache.versionMap != null) {
            ResourceCache.versionMap.put(path, version);
        }
    }

    public static void saveVersions() {
        if (ResourceCache.versionMap == null) {
            return;
        }

        // JSONObject escapes quotes and backslashes in paths and versions, so initCache reads the
        // file back.
        String json = new JSONObject(ResourceCache.versionMap).toString();

        // Same file that initCache reads back.
        File cacheFile = new File(ResourceCache.cacheDir, "fumoVersion.txt");
        WebResourceUtils.writeStringToFile(json, cacheFile);
    }

    /**
     * Returns true when the target can be opened for writing: an existing file is deleted and
     * counts as ready, otherwise the result of creating its parent directories is returned.
     */
    public static boolean prepareFile(File file) {
        boolean isExistFile = true;
        if (file.exists()) {
            file.delete();
        } else {
            isExistFile = ResourceCache.ensureDirectory(file.getParentFile());
        }
        return isExistFile;
    }

    /**
     * Copies in 1024-byte chunks and records the version only after the whole stream is written
     * without an IOException; on failure the error is logged and the map is left as it was. The
     * caller opens and closes both streams.
     */
    public static void copyStream(String path, String version, InputStream inputStream, FileOutputStream outputStream) {
        byte[] binary = new byte[1024];
        int temp;
        try {
            while ((temp = inputStream.read(binary)) != -1) {
                outputStream.write(binary, 0, temp);
                outputStream.flush();
            }

            if (version != null) {
                ResourceCache.putVersion(path, version);
            }
        } catch (IOException e) {
            ErrorReporter.logErrorWithTag("doRequest error: " + path, e);
        }
    }

    public static boolean ensureDirectory(File file) {
        // A null directory counts as success, since a file with no parent needs none to be
        // created.
        if (file == null) {
            return true;
        }
        if (file.exists()) {
            return true;
        }
        boolean isExistFile = false;
        File parentFile = file.getParentFile();
        // Missing ancestors are made first. Example: for a/b/c with only a present, the recursion
        // makes b, then the second call makes c now that its parent exists.
        if (parentFile != null && !parentFile.exists()) {
            if (ensureDirectory(parentFile) && ensureDirectory(file)) {
                isExistFile = true;
            }
            return isExistFile;
        }
        if (!file.exists()) {
            isExistFile = file.mkdir();
        }
        if (!isExistFile) {
            ErrorReporter.logError("createFileDir error: " + file.getPath());
        }
        return isExistFile;
    }

    /**
     * Synchronized on the class like writeNextEntry, so the queue and the writing flag change
     * together.
     */
    public static synchronized void enqueueWrite(String path, String version, byte[] data) {
        // After release (a preload that finishes once the page is gone) the write is dropped.
        if (ResourceCache.pendingWrites == null) {
            return;
        }
        ResourceCache.pendingWrites.add(new CacheEntry(path, version, data));
        // A drain is already posted or running and will reach this entry.
        if (ResourceCache.writing) {
            return;
        }
        ResourceCache.scheduleDrain();
    }

    public static void scheduleDrain() {
        // The flag is set before the handler check, so with no handler it stays set and later
        // entries wait in the queue with no drain posted.
        ResourceCache.writing = true;
        if (ResourceCache.ioHandler == null) {
            return;
        }

        if (ResourceCache.drainTask == null) {
            ResourceCache.drainTask = new Runnable() {
                @Override
                public void run() {
                    ResourceCache.runWriteTask();
                }
            };
        }
        ResourceCache.ioHandler.post(ResourceCache.drainTask);
    }

    /**
     * Takes the newest entry first (last in the list). Each run writes one entry and schedules the
     * next. The drain stops only when the queue is empty and writing is cleared. It holds the same
     * class lock as enqueueWrite, so an entry added meanwhile is never stranded.
     */
    public static synchronized void writeNextEntry() {
        // Released state ends the drain without touching the flag.
        if (ResourceCache.pendingWrites == null || ResourceCache.cacheDir == null) {
            return;
        }
        CacheEntry entry;
        FileOutputStream fileOutputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        // Example: with queue [A, B], idx is 1 and B is written; the next run writes A; the third
        // finds idx -1, clears writing and posts nothing.
        int idx = ResourceCache.pendingWrites.size() - 1;
        if (idx < 0) {
            ResourceCache.writing = false;
        } else {
            entry = ResourceCache.pendingWrites.remove(idx);
            // An entry without data is skipped and the next run posted.
            if (entry.getData() == null) {
                ResourceCache.writing = false;
                ResourceCache.scheduleDrain();
            } else {
                try {
                    File cacheFile = new File(ResourceCache.cacheDir, entry.getPath());

                    // A path that resolves outside cacheDir, or whose directories cannot be made,
                    // is dropped without writing.
                    boolean isFileExisted = ResourceCache.isWithinCacheDir(cacheFile)
                            && ResourceCache.prepareFile(cacheFile);
                    // 检查目录创建的问题
                    if (isFileExisted) {
                        fileOutputStream = new FileOutputStream(cacheFile);
                        byteArrayInputStream = new ByteArrayInputStream(entry.getData());
                        // copyStream updates the version map, which the save scheduled next
                        // persists.
                        ResourceCache.copyStream(entry.getPath(), entry.getVersion(), byteArrayInputStream, fileOutputStream);

                        // 将版本信息持久化
                        ResourceCache.scheduleVersionSave();
                    } else {
                        ResourceCache.writing = false;
                    }
                } catch (FileNotFoundException e) {
                    // A file that cannot be opened is only logged; the finally block still moves
                    // the drain on.
                    ErrorReporter.logError(e);
                } finally {
                    if (byteArrayInputStream != null) {
                        try {
                            byteArrayInputStream.close();
                        } catch (IOException e) {
                            ErrorReporter.logError(e);
                        }
                    }

                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            ErrorReporter.logError(e);
                        }
                    }

                    // Runs after every entry with data, whatever the outcome, and posts the next
                    // run, which sets writing again; only a run that finds the queue empty leaves
                    // it false.
                    ResourceCache.writing = false;
                    ResourceCache.scheduleDrain();
                }
            }
        }
    }

    /**
     * Only one delayed save is pending at a time, so many writes within two seconds cause one file
     * write. The task clears the flag before saving, so a write finishing during the save
     * schedules another.
     */
    public static void scheduleVersionSave() {
        if (ResourceCache.flushScheduled || ResourceCache.ioHandler == null) {
            return;
        }

        if (ResourceCache.flushTask == null) {
            ResourceCache.flushTask = new Runnable() {
                @Override
                public void run() {
                    ResourceCache.setFlushScheduled(false);
                    ResourceCache.saveVersions();
                }
            };
        }
        ResourceCache.flushScheduled = true;
        ResourceCache.ioHandler.postDelayed(ResourceCache.flushTask, 2 * 1000);
    }

    /**
     * Afterwards enqueueWrite and writeNextEntry return early because the queue is null, and
     * getCachedVersion returns an empty string; initCache can build everything again.
     */
    public static void release() {
        if (ResourceCache.ioHandler != null && ResourceCache.flushTask != null) {
            ResourceCache.ioHandler.removeCallbacks(ResourceCache.flushTask);
        }
        ResourceCache.flushTask = null;

        // The drain is posted on ioHandler (scheduleDrain), so it is removed from there.
        if (ResourceCache.ioHandler != null && ResourceCache.drainTask != null) {
            ResourceCache.ioHandler.removeCallbacks(ResourceCache.drainTask);
        }
        ResourceCache.ioHandler = null;
        ResourceCache.secondHandler = null;
        // The removed tasks will not clear their flags, so they are cleared here.
        ResourceCache.writing = false;
        ResourceCache.flushScheduled = false;
        ResourceCache.drainTask = null;

        ResourceCache.cacheDir = null;
        ResourceCache.versionMap = null;
        ResourceCache.pendingWrites = null;
    }
}
