/*
 * Saves a bitmap as a JPEG at quality 100. saveBitmap picks a folder by API level and names the
 * file after the current time. Above API 29 it inserts a MediaStore row and writes through the
 * returned file descriptor. Otherwise it writes the file directly and then posts a media-scan
 * broadcast on the main thread.
 */
package cn.elrero.gamesdk.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapSaver {

    private static Uri buildImageUri(Context context, File imageFile) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE,
                "image/jpeg");

        // saveBitmapToGallery passes null, so on that path only the MIME type is set and
        // MediaStore chooses where the item goes.
        if (imageFile != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, imageFile.getParentFile().getName());
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, imageFile.lastModified());
            } else {
                contentValues.put(MediaStore.Images.ImageColumns.DATA,
                        imageFile.getPath());
            }
        }

        // The content URI returned here is what writeBitmapToUri opens for output.
        return context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    public static void saveBitmap(Context context, Bitmap bitmap) {
        File file;
        // Before API 29 the file goes in DCIM/Camera. On API 29 itself it goes in the app's own
        // external pictures folder, which is also the case that still writes by path below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        } else {
            file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // This check guards only the mkdirs block; the file name below is built either way.
        if (file != null)

            if (!file.exists()) {
                file.mkdirs();
            }
        // Names have one-second resolution, so two saves within the same second get the same name,
        // and the second write replaces the first.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        String dateTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        File imgFile = new File(file, dateTime + ".jpg");

        // Above API 29 the image goes through MediaStore instead of a file path
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            saveBitmapToGallery(context, bitmap);
        } else {
            writeBitmapToFile(context, imgFile, bitmap);
        }
    }

    private static void writeBitmapToUri(Context context, Uri imgUri, Bitmap bitmap) {
        ContentResolver resolver = context.getContentResolver();
        ParcelFileDescriptor pfd = null;
        try {
            // Mode "w" opens the MediaStore item for writing. Closing the descriptor in finally
            // releases it whether or not compress succeeded.
            pfd = resolver.openFileDescriptor(imgUri, "w");
            if (pfd != null) {
                FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void writeBitmapToFile(Context context, File imgFile, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The scan is requested only after compress has returned. The broadcast asks the media
            // scanner to add this file to the media database.
            scanMediaFile(context, imgFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void saveBitmapToGallery(Context context, Bitmap bitmap) {
        Uri imgUri = buildImageUri(context, null);
        writeBitmapToUri(context, imgUri, bitmap);
    }

    private static void scanMediaFile(final Context context, File imgFile) {
        final Uri uri = Uri.fromFile(imgFile);
        // Posting to the main looper sends the broadcast from the main thread, whatever thread
        // saveBitmap was called on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.sendBroadcast(intent);
            }
        });
    }

}
