/*
 * Shows a title-less dialog with the dialog_photo layout and loads a scaled image into its large
 * image view. The constructor asks ImageUtils for a scaled address at size "800" and passes it to
 * GlideRequestUtil. It uses the URL loader when the result contains "http" and the file loader
 * otherwise. The inner ImageListener is a Volley ImageLoader listener that fills an ImageView, or
 * its background, with the loaded bitmap or a default drawable, and hides the dialog's progress
 * view.
 */
package com.oblanix.tasker.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ImageUtils;
import com.oblanix.tasker.network.GlideRequestUtil;

import java.lang.ref.WeakReference;

public class ImagePreviewDialog extends Dialog {
    Context mContext;
    ImageView mImageView;
    String mImgUrl;
    View mProgress;

    public ImagePreviewDialog(Context context, String imgUrl) {
        super(context);
        mContext = context;
        mImgUrl = imgUrl;
        // The feature must be requested before setContentView, because the window rejects feature
        // requests once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_photo);
        mImageView = (ImageView) this.findViewById(R.id.large_image);
        mProgress = this.findViewById(R.id.Progress);
        String sUrl = ImageUtils.getScaleImageUrl((KMApplication) context.getApplicationContext(), imgUrl, "800");
        // This is a substring test, not a prefix test, so any result containing "http" anywhere
        // goes to the URL loader and everything else is loaded as a local file.
        if (sUrl.contains("http")) {
            GlideRequestUtil.imageLoadUrl(mContext, sUrl, mImageView, false);
        } else {
            GlideRequestUtil.imageLoadFile(mContext, sUrl, mImageView);
        }
    }

    public class ImageListener implements ImageLoader.ImageListener {
        /**
         * When true, the bitmap or placeholder becomes the view's background instead of its image
         * content.
         */
        boolean isBg = false;
        /**
         * The view is held weakly so it can be collected if it goes away before the response
         * arrives. Both callbacks check get() for null before touching it.
         */
        WeakReference<ImageView> mImageView;
        Context mContext;

        public ImageListener(ImageView image, Context context) {
            mImageView = new WeakReference<ImageView>(image);
            mContext = context;
        }

        public ImageListener(ImageView image, Context context, boolean isBg) {
            mImageView = new WeakReference<ImageView>(image);
            mContext = context;
            this.isBg = isBg;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (mImageView.get() != null) {
                if (isBg)
                    mImageView.get().setBackgroundResource(R.drawable.buydetail_image_default_bg);
                else
                    mImageView.get().setImageResource(R.drawable.buydetail_image_default_bg);
            }
        }

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
            if (mImageView.get() != null) {
                // The progress view is hidden on any response that still has a live view,
                // including one with no bitmap, in which case the default drawable is shown.
                mProgress.setVisibility(View.GONE);
                final ImageView image = mImageView.get();
                if (response.getBitmap() != null) {
                    if (isBg) {
                        image.setBackgroundDrawable(new BitmapDrawable(response.getBitmap()));
                    } else {
                        response.getBitmap();
                        image.setImageBitmap(response.getBitmap());
                    }

                } else {
                    if (isBg)
                        image.setBackgroundResource(R.drawable.buydetail_image_default_bg);
                    else
                        image.setImageResource(R.drawable.buydetail_image_default_bg);
                }
            }
        }

    }
}
