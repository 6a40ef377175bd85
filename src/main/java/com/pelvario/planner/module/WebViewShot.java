/*
 * Captures the full content of a WebView inside a React Native view and saves it as a JPEG. The
 * class runs as a queued UIBlock: execute resolves the React tag, searches the first-child chain
 * for a WebView and checks that a bitmap of the content size fits the heap and canvas limits. It
 * then draws the captured Picture into an RGB_565 bitmap and writes it under pywm/photo/ in the
 * storage directory. The promise resolves with the file path or rejects with a message.
 */
package com.pelvario.planner.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WebViewShot implements UIBlock {

    private final int tag;
    private final double quality;
    private final ReactApplicationContext reactContext;
    private final Activity currentActivity;
    private final Promise promise;
    private static String ROOT_PATH = "pywm/";
    /**
     * Static, and overwritten by every constructor call, so all instances share the directory
     * computed last. It always ends in exactly one separator.
     */
    private static String storagePath;

    public WebViewShot(int tag, double quality, ReactApplicationContext reactContext, Activity currentActivity, Promise promise) {
        this.tag = tag;
        this.quality = quality;
        this.reactContext = reactContext;
        this.currentActivity = currentActivity;
        this.promise = promise;
        File file = this.getStorageDir();
        storagePath = checkFileSeparator(file.getAbsolutePath());
        Logger.t("WebViewShot").i("storagePath = %s", storagePath);
    }

    /**
     * 获取存储相册目录
     */
    private File getStorageDir() {
        // 优先使用内置存储，卸载应用会自动删除，
        File dir = this.reactContext.getExternalFilesDir(null);
        if (dir != null) {
            return dir;
        }
        // 其次使用cache目录
        dir = this.reactContext.getExternalCacheDir();
        if (dir != null) {
            return dir;
        }
        // 最后使用外部存储，卸载应用不会删除
        return Environment.getExternalStorageDirectory();
    }

    @Override
    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        View view = nativeViewHierarchyManager.resolveView(tag);
        // Anything other than a ViewGroup, including a tag that resolves to nothing, is rejected,
        // because the WebView is searched for among its children.
        if (!(view instanceof ViewGroup)) {
            promise.reject("", "No view found with reactTag: " + tag);
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        WebView webView = findWebView(viewGroup);
        if (webView == null) {
            promise.reject("", "No view found with reactTag: " + tag);
            return;
        }
        // The check uses the same RGB_565 config as the bitmap below, so its size estimate matches
        // what is actually allocated.
        if (!checkCanUseCaptureAndOther(webView, Bitmap.Config.RGB_565, false)) {
            promise.reject("", "内容过长，无法完成截图~");
            return;
        }
        // capturePicture records the whole content, not only the visible part, so width and height
        // are those of the full page.
        Picture screenshot = webView.capturePicture();
        int width = screenshot.getWidth();
        int height = screenshot.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        screenshot.draw(canvas);
        Logger.t("WebViewShot").i("width = %s, height = %s", width, height);
        String photoDir = this.getPhotoDir();
        // Millisecond resolution names, so captures within one second get their own files.
        String imageName = this.createImageName(true);
        String path = photoDir + imageName;
        if (this.saveMyBitmap(webView.getContext(), path, bitmap, true)) {
            promise.resolve(path);
        } else promise.reject("", "保存图片异常");
    }

    /**
     * Only the first child at each level is examined, going depth-first. A WebView at any other
     * child position is not reached, and null is returned when the chain ends without one.
     */
    private WebView findWebView(ViewGroup viewGroup) {
        WebView webView = null;
        if (viewGroup == null || viewGroup.getChildCount() == 0) {
            return null;
        }
        if (viewGroup.getChildCount() > 0) {
            View view = viewGroup.getChildAt(0);
            if (view instanceof WebView) {
                webView = (WebView) view;
            } else if (view instanceof ViewGroup) {
                webView = findWebView((ViewGroup) view);
            }
        }
        return webView;
    }

    /**
     * 获取剩余可用内存
     */
    private static long getAvailMemory() {
        // How far the heap can still grow: the VM maximum minus what is already reserved. Free
        // space inside the reserved part is not counted.
        return Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
    }

    private static boolean checkCanUseCaptureAndOther(WebView webView, Bitmap.Config config, boolean large) {
        // Measuring with both specs 0, which is MeasureSpec.UNSPECIFIED, lets the WebView report
        // its full content size rather than its on-screen size.
        webView.measure(0, 0);
        // A one-row bitmap gives the bytes per row for this width and config. For example, a width
        // of 1080 in RGB_565, at 2 bytes per pixel, gives 2160.
        Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), 1, config);
        int rowBytes = bitmap.getRowBytes();
        bitmap.recycle();
        // Rows times height estimates the full bitmap: 2160 times 20000 is 43,200,000 bytes. That
        // total must be under the heap room, and the height must be under the canvas limit.
        long needSize = rowBytes * webView.getMeasuredHeight();
        int height = webView.getMeasuredHeight();
        Canvas canvas = new Canvas();
        long maxHeight = canvas.getMaximumBitmapHeight();
        if (large) maxHeight = maxHeight / 2L;
        return (needSize < getAvailMemory() && height < maxHeight);
    }

    /**
     * 保证文件目录字符串包含文件路径分隔符。如果目录为空，则不做处理，传回原值。
     *
     * @param directory 待确保文件路径分隔符的文件目录
     */
    private static String checkFileSeparator(String directory) {
        if (directory != null && directory.length() != 0) {
            if (!directory.endsWith(File.separator)) {
                return directory + File.separator;
            }
            // A path that already ends in separators is cut back to its last other character, so
            // /a/b// becomes /a/b/.
            int i = directory.length() - 1;
            while (directory.charAt(i) == File.separatorChar) {
                i--;
            }
            return directory.substring(0, i + 1) + File.separator;
        }
        return directory;
    }

    /**
     * 获取图片存储目录
     */
    private String getPhotoDir() {
        // The folder is created on each call if it is absent. A failed mkdirs is only logged, and
        // the failure then shows up when the file is created.
        checkAndMakeDir(storagePath + ROOT_PATH + "photo/");
        return storagePath + ROOT_PATH + "photo/";
    }

    /**
     * 生成图片保存名称
     */
    private String createImageName(boolean isJPEG) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
        // The name is year, month, day, underscore, hours, minutes, seconds, underscore,
        // milliseconds, and Locale.US keeps the digits ASCII.
        return format.format(date) + (isJPEG ? ".jpg" : ".png");
    }

    /**
     * 检查并创建文件夹
     */
    private void checkAndMakeDir(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            boolean success = directory.mkdirs();
            Logger.t("WebViewShot").i("mkdirs for %s, success = %s", path, success);
        } else {
            Logger.t("WebViewShot").i("%s dir exits", path);
        }
    }

    /**
     * 保存截图
     */
    private boolean saveMyBitmap(Context context, String filePathStr, Bitmap bitmap, boolean isCameraPicture) {
        File imageFile = new File(filePathStr);
        try {
            // createNewFile returns false when the file already exists, so an existing path fails
            // the save instead of being overwritten.
            if (!imageFile.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (this.quality * 100), fos);
            fos.flush();
            // 通知媒体库扫描新文件
            if (isCameraPicture) {
                sendScanBroadcast(context, filePathStr);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    // The bitmap is recycled after the stream closes, and only if the stream was
                    // opened, so it must not be used after this method returns.
                    bitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 发送扫描广播
     */
    private static void sendScanBroadcast(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The file Uri tells the media scanner which new file to index, so gallery apps can list
        // it.
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

}
