/*
 * Lets an Activity get a picture from the gallery or the camera, crop it to a square, save bitmaps
 * as JPEG and build thumbnails under PHOTO_SAVE_DEFAULT_PATH on external storage. pickPhoto,
 * takePohto and startPhotoZoom cast the Context to Activity and start an activity for result. The
 * caller then hands its own onActivityResult arguments to onActivityResult or saveCroppedPhoto
 * here. The static mFullPath links the two halves: takePohto sets it before the camera runs,
 * gallery results overwrite it, and onActivityResult builds a thumbnail from it whose path goes
 * into mThumbnailPath.
 */
package com.oblanix.tasker.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.oblanix.tasker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 选择图片、拍照、裁剪以及生成缩略图的工具类
 *
 */

public class TakePhotoWidget {
    /**
     * Read once when the class loads, so it holds the external storage root at that moment.
     * newImagePath builds on it, while the other methods ask Environment again.
     */
    public static final String PATH_IMG = Environment
            .getExternalStorageDirectory().getPath();
    public static final String PHOTO_SAVE_DEFAULT_PATH = "/bbt/Camera/";
    /**
     * Request codes that tag each started activity so that its result can be routed.
     * onActivityResult branches on the first two, and startPhotoZoom uses REQUEST_CODE_CUT.
     */
    public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    public static final int REQUEST_CODE_CUT = 3;
    /**
     * Process-wide state shared between the start of a pick and its result. mFullPath is the
     * chosen or pending full-size image, and mThumbnailPath is the thumbnail made from it.
     */
    private static String mThumbnailPath = null;
    private static String mFullPath = null;

    public static void pickPhoto(Context context) {
        Activity activity = (Activity) context;

        Intent intent;
        // Below API 19 the generic GET_CONTENT picker is used, and from 19 on ACTION_PICK on the
        // external image collection. Either way a chooser titled select_image is shown, and the
        // result comes back with REQUEST_CODE_GETIMAGE_BYSDCARD.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(
                    Intent.createChooser(intent, context.getString(R.string.select_image)),
                    REQUEST_CODE_GETIMAGE_BYSDCARD);
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, context.getString(R.string.select_image)),
                    REQUEST_CODE_GETIMAGE_BYSDCARD);
        }
    }

    /**
     * 照相获取图片
     */
    public static void takePohto(Context context) {
        Activity activity = (Activity) context;
        String savePath = "";
        // 判断SD卡是否存在，并且能 够进行读写
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            // PHOTO_SAVE_DEFAULT_PATH starts and ends with a slash, so savePath is a directory
            // path ending in "/" that can be joined directly with a file name below.
            savePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + PHOTO_SAVE_DEFAULT_PATH;
            File savedir = new File(savePath);
            if (!savedir.exists()) { // 判断文件夹是否存在
                savedir.mkdirs();// 创建一个文件夹
            }
        }
        // savePath stays "" only when storage is not mounted, and then the toast takes the place
        // of the camera launch.
        if (StringUtils.isEmpty(savePath)) {
            ToastMessage.show(context, "无法保存照片，请检查SD卡是否挂载");
        } else {
            // 照相储存文件名称
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());
            // The name is bbt_ followed by the 14 digits of the timestamp pattern, then .jpg.
            String fileName = "bbt_" + timeStamp + ".jpg";
            File out = new File(savePath, fileName);
            Uri uri = Uri.fromFile(out);
            // Kept statically because onActivityResult takes its camera path from mFullPath, not
            // from the returned Intent.
            mFullPath = savePath + fileName;
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
            KMLog.d("拍照前path:" + mFullPath);
        }
    }

    /*
     * 生成以当前时间命名的图片路径
	 */
    public static String newImagePath() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA);
        // Unlike takePohto, the name has no bbt_ prefix and the directory is not created here.
        String filename = PATH_IMG + PHOTO_SAVE_DEFAULT_PATH + sdf.format(new Date())
                + ".jpg";
        return filename;
    }

    public static void startPhotoZoom(Context context, Uri uri) {
        Activity activity = (Activity) context;

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        // With return-data set, the cropped bitmap comes back under the extra "data", which
        // saveCroppedPhoto reads.
        intent.putExtra("return-data", true);
        // The result arrives with REQUEST_CODE_CUT and is meant for saveCroppedPhoto.
        activity.startActivityForResult(intent, REQUEST_CODE_CUT);
    }

    /**
     * 将返回数据中的图片保存到SD卡
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param imageReturnIntent
     */
    public static File saveCroppedPhoto(Context context, int requestCode,
                                          int resultCode, Intent imageReturnIntent) {
        // Only the extras decide the outcome: a missing bundle, or a bundle without a data bitmap,
        // yields null.
        Bundle extras = imageReturnIntent.getExtras();
        File file = null;
        if (extras != null) {
            Bitmap bm = extras.getParcelable("data");
            // Saved as JPEG at quality 70. If saving fails, null is returned.
            String savedPath = savePicToSdcard(bm, newImagePath(), 70);
            if (!StringUtils.isEmpty(savedPath)) {
                file = new File(savedPath);
            }
        }
        return file;
    }

    public static String savePicToSdcard(Bitmap bitmap, String filePath,
                                         int quality) {
        // A null bitmap or an IOException returns "".
        if (null != bitmap) {
            // The parent directory must already exist. Otherwise FileOutputStream throws
            // FileNotFoundException, an IOException, and the path becomes "".
            File destFile = new File(filePath);
            OutputStream os = null;
            try {
                os = new FileOutputStream(destFile);
                // JPEG quality runs from 0 to 100; saveCroppedPhoto passes 70.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.flush();
            } catch (IOException e) {
                filePath = "";
            } finally {
                if (os != null) {
                    try {
                        // A failure while closing also clears the path, even after the data were
                        // written.
                        os.close();
                    } catch (IOException e) {
                        filePath = "";
                    }
                }
            }
        } else {
            filePath = "";
        }
        return filePath;
    }


    /**
     * 根据requestCode判断拍图类型，拍照或本地拍图
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param imageReturnIntent
     */
    public static File onActivityResult(Context context, int requestCode,
                                        int resultCode, Intent imageReturnIntent) {
        File imgFile = null;
        // Any result other than RESULT_OK, including a cancel, returns null and leaves mFullPath
        // and mThumbnailPath as they were.
        if (resultCode != Activity.RESULT_OK) {
            KMLog.e("取图返回错误!");
        } else {
            String selectedImagePath = null;
            // 访问方式0：本地选择 1：手机拍照
            if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
                // An empty gallery result shows a toast and returns before mFullPath changes.
                if (imageReturnIntent == null
                        || imageReturnIntent.getData() == null) {
                    ToastMessage.show(context.getApplicationContext(),
                            "请尝试使用其他相册浏览!");
                    return null;
                }
                context.getContentResolver();
                Uri selectedImageUri = imageReturnIntent.getData();
                if (selectedImageUri != null) {
                    // ImageUtils.getImagePath turns the returned Uri into a file path and takes
                    // the context as an Activity.
                    selectedImagePath = ImageUtils.getImagePath(selectedImageUri, (Activity) context);
                }
                // When no path resolves, mFullPath is cleared.
                mFullPath = selectedImagePath;
            } else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
                // Camera results use the path set in takePohto. Any other request code,
                // REQUEST_CODE_CUT included, goes on with whatever mFullPath already holds.
                KMLog.d("拍照后path:" + mFullPath);
            }
            if (!StringUtils.isEmpty(mFullPath)) {
                String savePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + PHOTO_SAVE_DEFAULT_PATH;
                File savedir = new File(savePath);
                if (!savedir.exists()) { // 判断文件夹是否存在
                    savedir.mkdirs();// 创建一个文件夹
                }
                String largeFileName = FileUtils.getFileName(mFullPath); // ###.jpg
                String largeFilePath = savePath + largeFileName;
                String theThumbnail;
                // A file already named thumb_ in the save folder serves as its own thumbnail, so
                // no thumb_thumb_ name is made.
                if (largeFileName.startsWith("thumb_")
                        && new File(largeFilePath).exists()) {
                    theThumbnail = largeFilePath;
                    imgFile = new File(theThumbnail);
                } else {
                    // Otherwise the thumbnail is thumb_ plus the source name in the save folder,
                    // so bbt_X.jpg gives thumb_bbt_X.jpg. An existing one is reused; otherwise
                    // ImageUtils.createImageThumbnail makes it from mFullPath.
                    String thumbFileName = "thumb_" + largeFileName;
                    theThumbnail = savePath + thumbFileName; //thumb_###.jpg
                    if (new File(theThumbnail).exists()) {
                        imgFile = new File(theThumbnail);
                    } else {
                        try {
                            ImageUtils.createImageThumbnail(context,
                                    mFullPath, theThumbnail, 100, 100);
                            imgFile = new File(theThumbnail);
                        } catch (IOException e) {
                            e.printStackTrace();
                            theThumbnail = null;
                        }
                    }
                }
                // Null when creating the thumbnail threw; in that case imgFile is null too.
                mThumbnailPath = theThumbnail;
            } else {
                ToastMessage.show(context, "图片path 为空!");
            }
        }
        // The file returned is the thumbnail, not the full image; getLargFilePath gives the full
        // one.
        return imgFile;
    }

    public static String getThumbPath() {
        return mThumbnailPath;
    }

    public static String getLargFilePath() {
        return mFullPath;
    }

    /**
     * Overwrites the path that onActivityResult reads for camera and other non-gallery results.
     */
    public static void setLargFilePath(String path) {
        mFullPath = path;
    }

    public static File getScreenImageThumbnail(Context context,
                                               String filePath) {
        String savePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + PHOTO_SAVE_DEFAULT_PATH;
        File imgFile = null;
        String largeFileName = FileUtils.getFileName(filePath); // ###.jpg
        // The screen_ prefix keeps these thumbnails apart from the thumb_ files that
        // onActivityResult makes. An existing one is reused, and null is returned if creating it
        // throws.
        String thumbFileName = "screen_" + largeFileName;
        String theThumbnail = savePath + thumbFileName; //screen_###.jpg
        if (new File(theThumbnail).exists()) {
            imgFile = new File(theThumbnail);
        } else {
            try {
                ImageUtils.createSampledImageThumbnail(context,
                        filePath, theThumbnail, 2, 100);
                imgFile = new File(theThumbnail);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imgFile;
    }
}
