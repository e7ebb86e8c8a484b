/*
 * Appends report texts to a file in the app's files directory, one UTF-8 line each. persist wraps
 * a single text in a list and goes through writeReports, so every write takes the class lock and
 * no two writes in this process interleave their lines.
 */
package storage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 日志存储: keeps the report lines that ReportManager (and RecordCache) flush, one JSON text a
 * line, appended to the file FILE_NAME in the app's files directory.
 */
public class ReportStore {
    public static final String FILE_NAME = "ct_account_reports.log";

    /**
     * 保存一条记录
     *
     * @param context 上下文
     * @param record  记录内容
     */
    public static void persist(Context context, String record) {
        ArrayList<String> records = new ArrayList<>();
        records.add(record);
        writeReports(context, records);
    }

    /**
     * 保存多条记录; empty texts are skipped, a failed write is printed and dropped.
     */
    public static synchronized void writeReports(Context context, ArrayList<String> records) {
        if (context == null || records == null) {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        // Append mode keeps earlier lines and creates the file when it is absent;
        // try-with-resources closes the stream even after a failed write.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            for (String record : records) {
                if (record != null && !record.isEmpty()) {
                    out.write((record + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
