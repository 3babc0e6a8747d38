package com.oblanix.tasker.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.oblanix.tasker.KMApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image helpers: scaled image urls, reading pictures from files and the gallery, and writing
 * thumbnails.
 */
public class ImageUtils {

	/**
	 * The url of the picture in the given size ("100", "800") on the scaled-image domain that the
	 * global config sets: "&lt;simg domain&gt;&lt;path of the url&gt;?size=&lt;size&gt;". Without that
	 * domain, or for an empty url, the url comes back unchanged.
	 */
	public static String getScaleImageUrl(KMApplication app, String url, String size) {
		String domain = app.getSImgDomain();
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(domain)) {
			return url;
		}
		String path = KMApplication.getImgName(url);
		if (domain.endsWith("/") && path.startsWith("/")) {
			domain = domain.substring(0, domain.length() - 1);
		} else if (!domain.endsWith("/") && !path.startsWith("/")) {
			domain = domain + "/";
		}
		return domain + path + "?size=" + size;
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(Context context, View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * The decoded picture, or null when the file is missing or cannot be decoded.
	 */
	public static Bitmap getBitmapByFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			return decodeFile(file.getAbsolutePath(), null);
		} catch (OutOfMemoryError e) {
			KMLog.e("decode " + file + ": " + e);
			return null;
		}
	}

	/**
	 * The file path behind a picked picture: the path of a file uri, or the MediaStore data column
	 * of a content uri. Null when none is known.
	 */
	public static String getImagePath(Uri uri, Activity context) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			KMLog.e("image path: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Decodes a picked picture straight from its content stream (pictures with no file path).
	 */
	public static Bitmap loadPicasaImageFromGalley(Uri uri, Activity context) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException | RuntimeException e) {
			KMLog.e("gallery image: " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// closing only
				}
			}
		}
	}

	/**
	 * The MediaStore thumbnail (kind MINI_KIND or MICRO_KIND) of the picture with this file name,
	 * or null when the gallery does not know it.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media._ID},
					MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{imgName}, null);
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				return MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, options);
			}
		} catch (RuntimeException e) {
			KMLog.e("thumbnail: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * A width x height thumbnail (centre crop) of the picture at filePath, or null.
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		Bitmap bitmap = decodeSampled(filePath, Math.max(w, h));
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}

	/**
	 * Writes a JPEG copy of the picture at srcPath to thumbPath whose longer side is at most
	 * squareSize pixels.
	 */
	public static void createImageThumbnail(Context context, String srcPath, String thumbPath,
											int squareSize, int quality) throws IOException {
		Bitmap bitmap = decodeSampled(srcPath, squareSize);
		if (bitmap == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longer = Math.max(w, h);
		if (longer > squareSize) {
			float scale = (float) squareSize / longer;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		saveJpeg(bitmap, thumbPath, quality);
	}

	/**
	 * Writes a JPEG copy of the picture at srcPath to thumbPath, each side divided by
	 * sampleSize.
	 */
	public static void createSampledImageThumbnail(Context context, String srcPath, String thumbPath,
											  int sampleSize, int quality) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, sampleSize);
		Bitmap bitmap = decodeFile(srcPath, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		saveJpeg(bitmap, thumbPath, quality);
	}

	/**
	 * A file name made of the current time, e.g. "20240102_030405_678".
	 */
	public static String getTempFileName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps the longer side at least
	 * minSide.
	 */
	private static Bitmap decodeSampled(String path, int minSide) {
		if (StringUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (minSide > 0 && longer / (sample * 2) >= minSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return decodeFile(path, options);
	}

	/**
	 * BitmapFactory.decodeFile through a stream that this class opens and closes itself; null
	 * when the file cannot be read.
	 */
	private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	private static void saveJpeg(Bitmap bitmap, String path, int quality) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
