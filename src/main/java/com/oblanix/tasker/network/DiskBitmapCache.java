/*
 * Stores images on disk as PNG files in an "images" subfolder of the given cache folder, with one
 * file name derived from each URL. getBitmap decodes the file when it exists. putBitmap writes the
 * file, then trims the folder to its byte limit by deleting the oldest-modified files first. A
 * failed write returns before any trimming.
 */
package com.oblanix.tasker.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image cache of the ImageLoader on disk: one PNG per URL in the cache folder. When the folder
 * grows past its size (in KiB), the least recently written files go first.
 */
public class DiskBitmapCache implements ImageLoader.ImageCache {
    private final File mDir;
    private final long mMaxBytes;

    public DiskBitmapCache(File cacheDir, int sizeKiB) {
        mDir = new File(cacheDir, "images");
        mDir.mkdirs();
        // The long multiply keeps large sizes from overflowing int; for example, 10240 KiB gives
        // 10485760 bytes.
        mMaxBytes = sizeKiB * 1024L;
    }

    private File fileOf(String url) {
        // The name is the URL's hash in hex plus its length; for example, a 40-character URL maps
        // to "<hex>_40.png".
        return new File(mDir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png");
    }

    @Override
    public Bitmap getBitmap(String url) {
        File file = fileOf(url);
        // This returns null when nothing is stored for the URL, and also when BitmapFactory cannot
        // decode the file.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    @Override
    public synchronized void putBitmap(String url, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(fileOf(url));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            return;
        }
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Oldest first by modification time, which is the write time here, because reads do not
        // touch the files.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // This stops as soon as the total fits. For example, with files of 40, 30 and 60 KiB
        // (oldest first) and a 100 KiB limit, the 130 KiB total drops to 90 after only the first
        // file is deleted.
        for (int i = 0; i < files.length && total > mMaxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
