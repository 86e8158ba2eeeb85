/*
 * Downloads bitmaps, writes them to files, and shrinks image files by pixel size or by byte size.
 * Downloads go through HttpManager, so the hjb.server redirect and its timeouts apply. The two
 * file methods decode the source, throw FileNotFoundException if it cannot be decoded, write JPEG
 * output, and delete the source only when asked and only after writing.
 */
package com.yy.huanjubao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片下载、缩放与压缩
 */
public class ImageFactory {

    public static Bitmap getBitmapFromURL(String url) {
        try {
            // Any exception during the request or reading the body is logged and turned into null.
            // BitmapFactory also returns null for bytes it cannot decode.
            HttpResponse response = HttpManager.execute(new HttpGet(url));
            byte[] bytes = EntityUtils.toByteArray(response.getEntity());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    public static void storeImage(Bitmap bitmap, String fileName) throws FileNotFoundException {
        FileOutputStream out = new FileOutputStream(fileName);
        // PNG is lossless, so the quality argument has no effect; an existing file is overwritten.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.close();
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /** 按比例缩小到 pixelW x pixelH 以内，存为 JPEG */
    public static void ratioAndGenThumb(String imgPath, String outPath, float pixelW, float pixelH, boolean needsDelete)
            throws FileNotFoundException, IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int ratio = 1;
        // Doubles the ratio until both sides fit, using integer division. For 4000x3000 into
        // 800x800: 4000, 2000, 1000, then 500x375 at ratio 8.
        while (options.outWidth / ratio > pixelW || options.outHeight / ratio > pixelH) {
            ratio *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = ratio;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        // An unreadable or non-image file is reported here, before any output file is created.
        if (bitmap == null) {
            throw new FileNotFoundException(imgPath);
        }
        // Saved at JPEG quality 100, so only the sampling reduces size; the result can be up to
        // half the requested bounds.
        write(bitmap, outPath, 100);
        if (needsDelete) {
            // Runs only after the output is written; the result of delete is not checked.
            new File(imgPath).delete();
        }
    }

    /** 压缩到 maxSize KB 以内，存为 JPEG */
    public static void compressAndGenImage(String imgPath, String outPath, int maxSize, boolean needsDelete)
            throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (bitmap == null) {
            throw new FileNotFoundException(imgPath);
        }
        int quality = 100;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        // Steps quality down by 10 from 100, stopping at 10 even if still too large. Size is in
        // whole KB, so 200.9 KB counts as 200. For maxSize 200, a 350 KB image is retried at 90,
        // 80 and lower until it fits.
        while (os.size() / 1024 > maxSize && quality > 10) {
            os.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        // The last compressed bytes from memory are written in one go, so the file matches the
        // final quality tried.
        FileOutputStream out = new FileOutputStream(outPath);
        out.write(os.toByteArray());
        out.close();
        if (needsDelete) {
            new File(imgPath).delete();
        }
    }

    private static void write(Bitmap bitmap, String outPath, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(outPath);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.close();
    }
}
