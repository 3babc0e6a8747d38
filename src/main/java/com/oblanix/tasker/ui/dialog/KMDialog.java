/*
 * Static helpers that build and show modal dialogs from custom layouts or AlertDialog.Builder:
 * photo previews, a tip image with an ok button, price confirmation and price-change dialogs, a
 * resend question, and themed two-button alerts. Each method shows its dialog before returning. In
 * the layout-based dialogs the ok button cancels the dialog first and then calls the optional
 * AlertDialogCallback with null; the builder-based ones call back first. normalDialog_2 and
 * normalDialog_3 share the static mNomarlalertDialog so only one of them is on screen at a time.
 * The normal* methods return null unless the context is an Activity.
 */
package com.oblanix.tasker.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.city.CurrencySymbolUtils;
import com.oblanix.tasker.common.ImageUtils;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;
import com.oblanix.tasker.ui.interf.AlertDialogCallback2;
import com.oblanix.tasker.ui.listener.DetachableClickListener;

import java.io.File;
import java.math.BigDecimal;

public class KMDialog {
    /**
     * Tapping anywhere on the inflated layout cancels the preview, as do back presses and outside
     * touches.
     */
    public static void previewPhoto(final Context c, Drawable d) {
        View imgEntryView = LayoutInflater.from(c).inflate(
                R.layout.dialog_photo, null);
        final AlertDialog dialog = new AlertDialog.Builder(c).create();
        ImageView img = (ImageView) imgEntryView.findViewById(
                R.id.large_image);
        img.setImageDrawable(d);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(imgEntryView);//将自定义好的布局设置进去
        dialog.show();

        imgEntryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Returns false and shows nothing when no file exists at fullPath. Otherwise it decodes the
     * file with default options and returns true, even if BitmapFactory returns null because the
     * file can't be decoded.
     */
    public static boolean previewPhoto(final Context c, String fullPath) {
        boolean result = true;
        File imgFile = new File(fullPath);
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Dialog dialog = new Dialog(c);
            View imgEntryView = LayoutInflater.from(c).inflate(
                    R.layout.dialog_photo, null);
            // The no-title feature is requested before setContentView, as the window requires.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(imgEntryView);
            ImageView img = (ImageView) imgEntryView.findViewById(
                    R.id.large_image);
            img.setImageBitmap(bitmap);
            dialog.show();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The drawable becomes the tip image's background only when it is non-null; passing null keeps
     * the layout's own background. The shown dialog is returned so the caller can dismiss it.
     */
    public static AlertDialog tipDialog(Context c, Drawable d, final AlertDialogCallback<String> callback) {
        View imgEntryView = LayoutInflater.from(c).inflate(
                R.layout.dialog_tip, null);
        final AlertDialog tipDialog = new AlertDialog.Builder(c).create();
        ImageView img = (ImageView) imgEntryView.findViewById(
                R.id.tip_dlg_context);
        final Button btnOk = (Button) imgEntryView.findViewById(
                R.id.tig_dlg_ok);
        if (d != null) {
            ImageUtils.setBackgroundDrawable(c, img, d);
        }
        tipDialog.setCancelable(true);
        tipDialog.setCanceledOnTouchOutside(true);
        tipDialog.setView(imgEntryView);//将自定义好的布局设置进去
        tipDialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.cancel();
                if (callback != null)
                    callback.alertDialogCallback(null);
            }
        });
        return tipDialog;
    }

    /**
     * Shows range and price exactly as given. The cancel button only closes the dialog, while ok
     * closes it and then notifies the callback.
     */
    public static void tipDialog(Context c, String range,
                                 String price, String cancel, String ok, final AlertDialogCallback<String> callback) {
        View imgEntryView = LayoutInflater.from(c).inflate(
                R.layout.dialog_confirm_price, null);
        final AlertDialog dialog = new AlertDialog.Builder(c).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView view = (ImageView) imgEntryView.findViewById(
                R.id.tip_dlg_context);
        final Button btnOk = (Button) imgEntryView.findViewById(
                R.id.tig_dlg_ok);
        final Button btnCancel = (Button) imgEntryView.findViewById(
                R.id.tig_dlg_cancel);
        final TextView txRange = (TextView) imgEntryView.findViewById(
                R.id.dlg_price_range);
        final TextView txPrice = (TextView) imgEntryView.findViewById(
                R.id.dlg_input_price);
        txRange.setText(range);
        txPrice.setText(price);

        // setCanceledOnTouchOutside(true) also marks a dialog cancelable, so after these two calls
        // back presses and outside touches still close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(imgEntryView);//将自定义好的布局设置进去
        dialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (callback != null)
                    callback.alertDialogCallback(null);
            }
        });
    }

    /**
     * Both prices are formatted by CurrencySymbolUtils from their String.valueOf text, and the
     * difference between them is shown signed, rounded to two decimals.
     */
    public static void updateGoodsPriceDialog(Context c, double formerPrice, double price, final AlertDialogCallback<String> callback) {
        View imgEntryView = LayoutInflater.from(c).inflate(
                R.layout.dialog_update_goods_price, null);
        final AlertDialog dialog = new AlertDialog.Builder(c).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Button btnOk = (Button) imgEntryView.findViewById(
                R.id.tig_dlg_ok);
        final Button btnCancel = (Button) imgEntryView.findViewById(
                R.id.tig_dlg_cancel);
        final TextView txRange = (TextView) imgEntryView.findViewById(
                R.id.dlg_price_range);
        final TextView txPrice = (TextView) imgEntryView.findViewById(
                R.id.dlg_input_price);
        final TextView txredu = (TextView) imgEntryView.findViewById(
                R.id.dlg_input_price_redu);

        txRange.setText(CurrencySymbolUtils.getSymbolFromatCn(c, String.valueOf(formerPrice)));
        txPrice.setText(CurrencySymbolUtils.getSymbolFromatCn(c, String.valueOf(price)));
        // Example: formerPrice 10.0 and price 12.5 give "(+2.50)", and 10.0 with 8.25 gives
        // "(-1.75)". Equal prices fall to the else branch and show "(-0.00)". new
        // BigDecimal(double) keeps the exact binary value, so HALF_UP rounds that value.
        if (price - formerPrice > 0) {
            //价格上涨
            txredu.setText("(+" + new BigDecimal(price - formerPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + ")");
        } else {
            //价格下降
            txredu.setText("(-" + new BigDecimal(formerPrice - price).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + ")");
        }

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(imgEntryView);
        dialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (callback != null) {
                    callback.alertDialogCallback(null);
                }
            }
        });
    }

    /**
     * A null cancel argument hides the cancel button, which leaves ok as the only button. The
     * cancel argument is used only for that check.
     */
    public static void isResendAskDialog(Context c, String content, String cancel, String ok, final AlertDialogCallback<String> callback) {
        View imgEntryView = LayoutInflater.from(c).inflate(
                R.layout.dialog_resend_ask, null);
        final AlertDialog dialog = new AlertDialog.Builder(c).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /* 设置按空白处不能取消动画*/
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final TextView ask_dlg_content = (TextView) imgEntryView.findViewById(
                R.id.ask_dlg_content);
        ask_dlg_content.setText(content);

        final Button btnOk = (Button) imgEntryView.findViewById(
                R.id.ask_dlg_ok);
        final Button btnCancel = (Button) imgEntryView.findViewById(
                R.id.ask_dlg_cancel);

        // These calls override the earlier pair; because setCanceledOnTouchOutside(true)
        // re-enables cancelling, back presses and outside touches do close this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(imgEntryView);//将自定义好的布局设置进去
        dialog.show();

        if (cancel == null) {
            btnCancel.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (callback != null)
                    callback.alertDialogCallback(null);
            }
        });
    }

    /**
     * A non-Activity context returns null before anything is built, so callers must check the
     * result. The negative button is added only for a non-null strCancel. With isCancelEnble
     * false, back presses and outside touches can't cancel the dialog.
     */
    public static Dialog normalDialog(Context c, final String title, final String text, final String strCancel, final String strOK
            , boolean isCancelEnble, final AlertDialogCallback<String> callback) {
        if (!(c instanceof Activity)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.AppTheme));
        builder.setTitle(title).setMessage(text);
        builder.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.alertDialogCallback(null);
                dialog.cancel();
            }

        });
        if (strCancel != null) {
            builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        builder.setCancelable(isCancelEnble);
        final Dialog ad = builder.create();
        ad.show();
        return ad;
    }

    /**
     * 共享的对话框，同一时间只显示一个
     */
    public static Dialog mNomarlalertDialog;

    /**
     * The shared dialog counts as on screen only while it is showing and its owner Activity, if
     * one is set, is not finishing. A dialog left behind by a finishing Activity therefore no
     * longer blocks a new one.
     */
    private static boolean isSharedDialogShowing() {
        if (mNomarlalertDialog == null || !mNomarlalertDialog.isShowing()) {
            return false;
        }
        Activity owner = mNomarlalertDialog.getOwnerActivity();
        return owner == null || !owner.isFinishing();
    }

    /**
     * If the shared dialog is already showing, that dialog is returned and the new title, text and
     * callback are dropped. Otherwise a non-cancelable dialog is built and stored, so only its
     * buttons close it, and each button clears the shared field.
     */
    public static Dialog normalDialog_2(Context c, final String title, final String text, final String strCancel, final String strOK,
                                        final AlertDialogCallback<String> callback) {
        if (!(c instanceof Activity)) {
            return null;
        }
        if (isSharedDialogShowing()) {
            return mNomarlalertDialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.AppTheme));
        builder.setTitle(title).setMessage(text);
        builder.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.alertDialogCallback(null);
                dialog.cancel();
                mNomarlalertDialog = null;
            }
        });
        if (strCancel != null) {
            builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    mNomarlalertDialog = null;
                }
            });
        }

        builder.setCancelable(false);
        mNomarlalertDialog = builder.create();
        // Recording the owner is what lets isSharedDialogShowing notice that this Activity is
        // finishing.
        mNomarlalertDialog.setOwnerActivity((Activity) c);
        mNomarlalertDialog.show();
        return mNomarlalertDialog;
    }

    /**
     * Follows the same sharing rules as normalDialog_2, but reports both buttons: CallbackOk for
     * the positive one and CallbackCancel for the negative one, each called before the dialog is
     * cancelled.
     */
    public static Dialog normalDialog_3(Context c, final String title, final String text, final String strCancel, final String strOK,
                                        final AlertDialogCallback2<String> callback) {
        if (!(c instanceof Activity)) {
            return null;
        }
        if (isSharedDialogShowing()) {
            return mNomarlalertDialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.AppTheme));
        builder.setTitle(title).setMessage(text);
        builder.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.CallbackOk();
                dialog.cancel();
                mNomarlalertDialog = null;
            }
        });
        if (strCancel != null) {
            builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null)
                        callback.CallbackCancel();
                    dialog.cancel();
                    mNomarlalertDialog = null;
                }
            });
        }

        builder.setCancelable(false);
        mNomarlalertDialog = builder.create();
        mNomarlalertDialog.setOwnerActivity((Activity) c);
        mNomarlalertDialog.show();
        return mNomarlalertDialog;
    }

    /**
     * Does not use the shared field. One listener serves both buttons and tells them apart by the
     * which argument: BUTTON_POSITIVE goes to CallbackOk and any other value goes to
     * CallbackCancel. Nothing here cancels the dialog; closing after a click is left to
     * AlertDialog's own button handling.
     */
    public static Dialog normalDialogWithCallback(Context c, final String title, final String text, final String strCancel, final String strOK,
                                                  boolean isCancelEnble, final AlertDialogCallback2<String> callback) {
        if (!(c instanceof Activity)) {
            return null;
        }
        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        callback.CallbackOk();
                    } else {
                        callback.CallbackCancel();
                    }
                }
            }
        };
        final DetachableClickListener clickListener = DetachableClickListener.wrap(ocl);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.AppTheme));
        builder.setTitle(title).setMessage(text);
        builder.setPositiveButton(strOK, clickListener);
        if (strCancel != null) {
            builder.setNegativeButton(strCancel, clickListener);
        }
        builder.setCancelable(isCancelEnble);
        final Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
