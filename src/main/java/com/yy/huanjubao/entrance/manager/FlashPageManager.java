/*
 * Caches a launch splash page on disk under a caller-given directory: a flash.json description
 * plus a downloaded background image and, optionally, a button background image. loadNetPage, or
 * its threaded wrapper, parses fresh JSON, downloads only images that changed, then swaps in the
 * new JSON. getFlashData reads the JSON back with its image fields rewritten to the local file
 * paths. Parse, read and download failures return null or stop before flash.json is rewritten,
 * rather than throwing.
 */
package com.yy.huanjubao.entrance.manager;

import android.graphics.Bitmap;

import com.google.gson.reflect.TypeToken;
import com.yy.huanjubao.common.constant.HJBUtils;
import com.yy.huanjubao.entrance.model.FlashData;
import com.yy.huanjubao.util.HJBStringUtils;
import com.yy.huanjubao.util.ImageFactory;
import com.yy.huanjubao.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class FlashPageManager {

    private static final String FilePath = "flash.json";

    private static final String ImageName = "flash_bg.png";

    private static final String BtnBgName = "flash_btn_bg.png";

    public static FlashData getFlashData(String filePath) {
        String content = loadFile(filePath +"/"+ FilePath);
        if(content==null) return null;

        FlashData ret = null;
        try {
            ret = HJBUtils.gson.fromJson(content, new TypeToken<FlashData>(){}.getType());
        }catch (Throwable e){
        }
        if(ret==null) return null;

        try {
            // An expired cached page yields null. The JSON on disk keeps remote URLs, so img is
            // pointed at the local image file here, and a button background that is a "#" colour
            // string is kept as is.
            if (ret.getExpired() != null && ret.getExpired().getTime() < System.currentTimeMillis()) {
                cleanAsyn();
                return null;
            }
            ret.setImg(filePath + "/" + ImageName);
            if(ret.getBtn()!=null&& ret.getBtn().getBg()!=null) {
                if(!ret.getBtn().getBg().startsWith("#")){
                    ret.getBtn().setBg(filePath +"/"+BtnBgName);
                }
            }
        }catch (Throwable e){
            Logger.e(e);
            return null;
        }
        return ret;
    }

    private static void cleanAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {

            }
        }).start();
    }


    /**
     * Returns null when the file is missing or unreadable, or when inputStreamToBytes gives null;
     * otherwise the bytes are decoded as UTF-8.
     */
    private static String loadFile(String filePath){
        File file;
        try {
            file = new File(filePath);
            if(!file.exists())
                return null;
            FileInputStream in = new FileInputStream(file);
            byte[] bytes = HJBUtils.inputStreamToBytes(in);
            if(bytes!=null){
                String contentString = new String(bytes,"UTF-8");
                return contentString;
            }
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            Logger.e(e);
        }
        return null;
    }

    public static void loadNetPageAsyn(final String filePath, final String content){
        newThread(new Runnable() {
            @Override
            public void run() {
                loadNetPage(filePath, content);
            }
        }).start();
    }

    /**
     * The subclass's run just calls super.run, so the thread runs the given runnable as a plain
     * Thread would.
     */
    private static Thread newThread(Runnable runnable){
        return new Thread(runnable){
            @Override
            public void run() {
                super.run();
            }
        };
    }

    public static void loadNetPage(final String filePath, final String content){
        if(HJBStringUtils.isEmpty(content)) return;
        // Read before parsing so the old cache can be compared against, letting unchanged images
        // skip re-downloading.
        FlashData oldFd = getFlashData(filePath);
        FlashData fd;

        //数据转换
        try {
            fd = HJBUtils.gson.fromJson(content, new TypeToken<FlashData>(){}.getType());
        }catch (Throwable e){
            return;
        }

        //数据检查
        if(fd.getExpired()!=null) {
            long time = fd.getExpired().getTime();
            // Rejects pages that expire within five minutes (5 × 60 × 1000 = 300000 ms) of now,
            // including pages that have already expired.
            if(time - System.currentTimeMillis()<5 * 60 * 1000) return;
        }
        if(HJBStringUtils.isEmpty(fd.getImg())){
            return;
        }

        //加载背景图
        if(oldFd==null || !oldFd.getImg().equals(fd.getImg())){
            String imgPath = filePath +"/"+ImageName;
            if (!loadPic(fd.getImg(), imgPath)) return;
        }

        //加载按钮背景图
        FlashData.BtnEntity btn = fd.getBtn();
        if(btn!=null) {
            // A button with no background stops the whole update; a background starting with "#"
            // needs no download.
            if(btn.getBg()==null) return;
            if(!btn.getBg().startsWith("#")){
                if (!(oldFd != null && oldFd.getBtn() != null && oldFd.getBtn().getBg() != null && oldFd.getBtn().getBg().equals(btn.getBg()))) {
                    String btnPath = filePath + "/" + BtnBgName;
                    if (!loadPic(btn.getBg(), btnPath)) return;
                }
            }
        }

        // Writing to a _temp file and then renaming it over flash.json keeps a half-written file
        // from replacing the current one. Write or rename errors are only logged.
        File fileTemp = new File(filePath +"/"+FilePath+"_temp");
        Writer writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileTemp), "UTF-8"));
            writer.write(HJBUtils.gson.toJson(fd));
            writer.close();
            writer = null;
            renameTo(fileTemp, new File(filePath+"/"+FilePath), true);
        } catch (IOException e) {
            Logger.e(e);
        }finally {
            if(writer!=null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.e(e);
                }
            }
        }
    }

    /**
     * With overwrite set, an existing dest is deleted first, because File.renameTo may not replace
     * an existing file. A failed delete or rename throws IOException.
     */
    private static void renameTo(File src, File dest, boolean overwrite) throws IOException {
        if (overwrite) {
            deleteIfExists(dest);
        }
        if (!src.renameTo(dest)) {
            throw new IOException();
        }
    }

    private static void deleteIfExists(File file) throws IOException{
        if(file.exists()){
            if(!file.delete()){
                throw new IOException();
            }
        }
    }

    private static boolean loadPic(String url, String fileName) {
        // Returns true only when the image was fetched and stored; a null bitmap or a
        // FileNotFoundException from storing gives false.
        Bitmap bitmap = ImageFactory.getBitmapFromURL(url);
        if (bitmap!=null) {
            try {
                ImageFactory.storeImage(bitmap, fileName);
                return true;
            } catch (FileNotFoundException e) {
                Logger.e(e);
            }
        }
        return false;
    }
}
