/*
 * Tracks one report entry per request id from creation to storage. While a request runs, its entry
 * lives in a map: obtainRecord creates or returns it, and handleResult and updateRecord add data
 * to it. finishRecord or queueRecord stop its timing and take it out of the map, and queueRecord
 * arms a one-shot timer whose flushRecords call drains all stopped entries into ReportStore.
 * Shared static state is changed under the class lock.
 */
package cn.com.chinatelecom.account.api.report;

import android.content.Context;

import app.ReportConfig;
import app.report.ReportEntry;
import storage.ReportStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RecordCache {
    /**
     * Entries still in progress, keyed by request id; an id leaves this map once its entry is
     * finished or queued.
     */
    private static Map<String, ReportEntry> records = new HashMap<>();
    private static List<ReportEntry> pendingRecords = new ArrayList<>();
    /**
     * Most recent entry from finishRecord; the next flush writes it ahead of the queued entries.
     */
    private static ReportEntry currentRecord;
    /**
     * 1 while a flush timer is pending and 0 otherwise, so later queueRecord calls do not arm a
     * second timer.
     */
    private static int flushScheduled = 0;
    private static final String TAG = "f";

    public synchronized static ReportEntry obtainRecord(String id) {
        ReportEntry data = null;
        try {
            if (records.containsKey(id)) {
                data = records.get(id);
            }
            if (data == null) {
                data = new ReportEntry(id);
                records.put(id, data);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // The fresh entry returned here is not stored, so data set on it is not seen by later
            // lookups of the same id.
            return new ReportEntry(id);
        }
        return data;
    }

    public static void saveRecord(Context context, String filename) {
        ReportStore.persist(context, filename);
    }

    public synchronized static void updateRecord(String id, JSONObject jsonData, String ssoids) {
        try {
            // While the id is still live, only ssoids is appended; jsonData is used only for
            // entries already queued.
            if (records.containsKey(id)) {
                ReportEntry record = records.get(id);
                record.appendEvent(ssoids);
                return;
            }
            if (pendingRecords.size() > 0) {
                for (ReportEntry record : pendingRecords) {
                    if (record.getRequestId() != null && record.getRequestId().equals(id)) {
                        if (jsonData != null) {
                            // This removes "data" from the caller's own object, and every queued
                            // entry with a matching request id gets both events.
                            jsonData.remove("data");
                            record.appendEvent(jsonData.toString());
                            record.appendEvent(ssoids);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void flushRecords(Context context) {
        if (context == null) {
            return;
        }
        try {
            ArrayList<String> jsonData = new ArrayList<>();
            // Entries are turned into strings and the queue is cleared under the lock, then
            // written outside it, so slow storage does not hold up callers of the other methods.
            synchronized (RecordCache.class) {
                if (currentRecord != null) {
                    jsonData.add(currentRecord.toString());
                    currentRecord = null;
                }
                for (ReportEntry record : pendingRecords) {
                    jsonData.add(record.toString());
                }
                // Resetting the flag lets the next queueRecord call arm a new timer.
                flushScheduled = 0;
                pendingRecords.clear();
            }
            if (jsonData.isEmpty()) {
                return;
            }
            ReportStore.writeReports(context, jsonData);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public synchronized static void finishRecord(String id) {
        try {
            if (records.containsKey(id)) {
                // An earlier finished record not yet flushed moves to the queue; this one is sent
                // only with the next batch.
                if (currentRecord != null) {
                    pendingRecords.add(currentRecord);
                }
                currentRecord = records.get(id);
                currentRecord.stopTiming();
                records.remove(id);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void handleResult(String id, JSONObject jsonData, String ssoids) {
        try {
            // optInt gives 0 when "result" is absent, so a reply without it is handled as success
            // and ssoids is not attached.
            int result = jsonData.optInt("result");
            String msg = jsonData.optString("msg");
            if (result == 0) {
                obtainRecord(id).setResultCode(result).setMessage(msg);
            } else {
                obtainRecord(id).setResultCode(result).setMessage(msg).setParams(ssoids);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queueRecord(final String id) {
        try {
            synchronized (RecordCache.class) {
                if (records.containsKey(id)) {
                    ReportEntry record = records.get(id);
                    record.stopTiming();
                    pendingRecords.add(record);
                    records.remove(id);
                }
                // Example: two ids queued two seconds apart; the first call sets the flag and arms
                // the timer, the second only adds its entry, and both go out in one flush six
                // seconds later.
                if (flushScheduled == 1 || pendingRecords.isEmpty()) {
                    return;
                }
                flushScheduled = 1;
            }

            // Send all queued records once, 8 seconds from now
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    flushRecords(ReportConfig.appContext);
                }
            };

            // Each armed flush gets its own Timer, whose thread runs flushRecords with the context
            // held in ReportConfig.
            Timer timer = new Timer();
            timer.schedule(task, 8000);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
