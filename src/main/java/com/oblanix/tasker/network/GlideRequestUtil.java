/*
 * Wraps Glide so callers can load a remote URL or a local file into an ImageView with a
 * cross-fade. Each request starts from Glide.with(context), so the load is tied to that context's
 * lifecycle.
 */
package com.oblanix.tasker.network;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;

public class GlideRequestUtil {
    /**
     * Loads an image from a URL, center-cropped if cropping is set.
     */
    public static void imageLoadUrl(Context context, String urlStr, ImageView imageView, boolean cropping) {
        DrawableTypeRequest<String> stringDrawableTypeRequest = Glide.with(context).load(urlStr);
        if (cropping) {
            stringDrawableTypeRequest.centerCrop();
        }
        stringDrawableTypeRequest.crossFade();
        // into starts the load, so the crop and fade settings above must be applied before it.
        stringDrawableTypeRequest.into(imageView);
    }

    /**
     * Loads a local file center-cropped, if it exists.
     */
    public static void imageLoadFile(Context context, String filePath, ImageView imageView) {
        File file = new File(filePath);
        // A missing file starts no request, so the view keeps whatever it was showing before.
        if (file.exists()) {
            Glide.with(context)
                    .load(file)
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
        }
    }

}
