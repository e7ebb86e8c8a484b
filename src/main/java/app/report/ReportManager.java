/*
 * Tracks report entries over their lifetime: the active entry for each request id lives in
 * entryCache. finishEntry moves an entry into the single currentEntry slot, and queueEntry moves
 * it into pendingEntries. queueEntry also arms an eight-second timer that calls flush, which turns
 * currentEntry and all pending entries into strings and hands them to ReportStore. Shared static
 * state is changed under the ReportManager class lock, while the storage write runs outside it.
 * uploadScheduled keeps queueEntry from arming another timer until a flush resets it.
 */
package app.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import storage.ReportStore;
import app.ReportConfig;

public class ReportManager {

    /**
     * Active entries keyed by request id; an entry leaves when finishEntry or queueEntry runs for
     * its id.
     */
    public static Map<String, ReportEntry> entryCache = new HashMap<>();
    /**
     * Entries waiting for the next flush; appendToEntry can still add events to them.
     */
    public static List<ReportEntry> pendingEntries = new ArrayList<>();
    /**
     * Holds only one entry; a second finishEntry before a flush replaces the first.
     */
    public static ReportEntry currentEntry = null;

    /**
     * 1 while a flush timer is armed, 0 otherwise.
     */
    public static int uploadScheduled;

    /**
     * Returns the active entry for the id, creating and caching one on a miss, so repeated calls
     * with the same id share one object.
     */
    public static synchronized ReportEntry getEntry(String requestId) {
        try {
            ReportEntry entry = null;
            if (entryCache.containsKey(requestId)) {
                entry = entryCache.get(requestId);
            }
            if (entry == null) {
                entry = new ReportEntry(requestId);
                entryCache.put(requestId, entry);
            }
            return entry;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 未知错误，兜底处理。
        return new ReportEntry(requestId);
    }

    public static void persist(Context context, String requestId) {
        ReportStore.persist(context, requestId);
    }

    public static synchronized void appendToEntry(String requestId, JSONObject commonLp, String message) {
        try {
            // An active entry receives only the message; commonLp is ignored in this branch.
            if (entryCache.containsKey(requestId)) {
                ReportEntry entry = entryCache.get(requestId);
                entry.appendEvent(message);
                return;
            }

            if (pendingEntries.size() > 0) {
                for (ReportEntry entry : pendingEntries) {
                    if (entry.getRequestId() != null && entry.getRequestId().equals(requestId)) {
                        // A pending entry gets the common payload first and then the message, and
                        // only when commonLp is present; removing "data" also changes the caller's
                        // object.
                        if (commonLp != null) {
                            commonLp.remove("data");
                            entry.appendEvent(commonLp.toString());
                            entry.appendEvent(message);
                        }
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void flush(Context context) {
        flushEntries(context);
    }

    public static void flushEntries(Context context) {
        if (context == null) {
            return;
        }

        try {
            ArrayList<String> cachedStringList = new ArrayList<>();

            // Entries are turned into strings and cleared while the lock is held, so the write
            // below runs without the lock and new entries can queue in the meantime.
            synchronized (ReportManager.class) {
                if (currentEntry != null) {
                    cachedStringList.add(currentEntry.toString());
                    currentEntry = null;
                }
                for (ReportEntry cachedEntry : pendingEntries) {
                    cachedStringList.add(cachedEntry.toString());
                }

                // Resetting the flag lets the next queueEntry arm a fresh timer.
                uploadScheduled = 0;
                pendingEntries.clear();
            }

            if (cachedStringList.isEmpty()) {
                return;
            }

            ReportStore.writeReports(context, cachedStringList);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops timing and moves the entry into currentEntry without arming a timer, so the entry is
     * only written by a later flush.
     */
    public static synchronized void finishEntry(String requestId) {
        try {
            if (entryCache.containsKey(requestId)) {
                ReportEntry entry = entryCache.get(requestId);
                entry.stopTiming();
                currentEntry = entry;
                entryCache.remove(requestId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void handleResponse(String requestId, JSONObject response, String message) {
        try {
            // optInt gives 0 when "result" is missing or not numeric, so such a response counts as
            // success.
            int resultCode = response.optInt("result");
            String resultMsg = response.optString("msg");
            if (resultCode == 0) {
                getEntry(requestId).setResultCode(resultCode).setMessage(resultMsg);
            } else {
                // On a non-zero result the message is also kept as the entry's params.
                getEntry(requestId).setResultCode(resultCode).setMessage(resultMsg).setParams(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queueEntry(String requestId) {
        try {
            synchronized (ReportManager.class) {
                if (entryCache.containsKey(requestId)) {
                    ReportEntry entry = entryCache.get(requestId);
                    entry.stopTiming();
                    pendingEntries.add(entry);
                    entryCache.remove(requestId);
                }

                // Returns without scheduling when a timer is already armed or nothing is pending,
                // for example when the id has no active entry and the queue is empty.
                if (uploadScheduled == 1 || pendingEntries.isEmpty()) {
                    return;
                }

                uploadScheduled = 1;
            }

            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    flush(ReportConfig.appContext);
                }
            };
            // Each scheduling creates its own Timer; the flush runs about eight seconds later with
            // the context held in ReportConfig.
            new Timer().schedule(tt, 8 * 1000);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
