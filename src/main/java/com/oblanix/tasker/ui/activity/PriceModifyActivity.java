/*
 * Lets the user submit a new price for an order, backed by a remark and at least one of four
 * uploaded photos. onCreate reads the former price and order id, and onResume finds the views and
 * wires the listeners. Tapping a photo slot records its index and opens an upload popup. The taken
 * or picked photo comes back in onActivityResult and is uploaded; on success the server file path
 * fills that slot in url_photos and the thumbnail is shown. Confirming checks the remark, the
 * photos and the price, asks for confirmation, and sends the update. A successful update returns
 * the new items price with result code 10001.
 */
package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ImageUtils;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.TakePhotoWidget;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.KMDialog;
import com.oblanix.tasker.ui.dialog.PopImgUpload;
import com.oblanix.tasker.ui.interf.AlertDialogCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调价
 */
public class PriceModifyActivity extends BaseSubActivity implements View.OnClickListener {
    private static final String TAG = PriceModifyActivity.class.getSimpleName();
    private Context mContext;
    private KMApplication app;
    private TextView tv_former_price;
    private EditText et_new_price;
    private EditText et_remark;
    private ImageView img1, img2, img3, img4;
    private TextView btn_cancel;
    private TextView btn_sure;
    private double formerPrice;
    private String order_id;
    /**
     * "1" marks an empty slot. getPhotoCount counts only entries longer than five characters, and
     * cancel resets a slot to "1". The array is sent as-is with the update, placeholders included.
     */
    private String[] url_photos = new String[]{"1", "1", "1", "1"};
    /**
     * Slot index 0–3, set by the last image tap. The upload callbacks write into this slot, so it
     * must not change between picking a photo and the upload finishing.
     */
    private int imgposition = 0;
    /**
     * Filled in onActivityResult. thumb_path is decoded for display when the upload succeeds.
     */
    String path, thumb_path;
    private PopImgUpload imgUploadPop;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_price_modify);
        // The "price" extra must parse as a double. A missing or non-numeric value throws here.
        formerPrice = Double.parseDouble(getIntent().getStringExtra("price"));
        order_id = getIntent().getStringExtra("order_id");
        app = KMApplication.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initUI runs on every resume, so views are looked up again, listeners re-attached and the
        // former price rewritten each time.
        initUI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dialogDismiss();
    }

    private void initUI() {
        MyImageClickListener clickListener = new MyImageClickListener();
        tv_former_price = (TextView) findViewById(R.id.tv_former_price);
        et_new_price = (EditText) findViewById(R.id.et_new_price);
        et_remark = (EditText) findViewById(R.id.et_remark);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_sure = (TextView) findViewById(R.id.btn_sure);
        btn_cancel.setOnClickListener(this);
        btn_sure.setOnClickListener(this);

        img1 = (ImageView) findViewById(R.id.add_image_1);
        img2 = (ImageView) findViewById(R.id.add_image_2);
        img3 = (ImageView) findViewById(R.id.add_image_3);
        img4 = (ImageView) findViewById(R.id.add_image_4);
        img1.setOnClickListener(clickListener);
        img2.setOnClickListener(clickListener);
        img3.setOnClickListener(clickListener);
        img4.setOnClickListener(clickListener);

        // String concatenation uses Double's text form: 12.5 shows as "12.5" and 12 shows as
        // "12.0".
        tv_former_price.setText(formerPrice + "");
    }

    private void showTipDialog(String price) {
        // Empty input, or input made only of dots such as "." or "..", is empty once the dots are
        // removed and is rejected here.
        if (TextUtils.isEmpty(price.replace(".", ""))) {
            ToastMessage.show(this, getString(R.string.enter_correct_price));
            return;
        }
        // Example: with a former price of 50.0, entering "50" or "50.00" gives a difference of 0,
        // so the user is asked to change the price first.
        if (TextUtils.isEmpty(price)
                || (Double.parseDouble(price) - formerPrice) == 0) {
            ToastMessage.show(this, getString(R.string.modify_the_price_after_submission));
            return;
        }
        final double totalPrice = Double.parseDouble(price);
        KMDialog.updateGoodsPriceDialog(this, formerPrice, totalPrice, new AlertDialogCallback<String>() {
            @Override
            public void alertDialogCallback(String ret) {
                // The progress dialog opens only after the user confirms in KMDialog. It is
                // dismissed by either listener.
                mDialog = CustomProgress.show(PriceModifyActivity.this,
                        getString(R.string.please_wait), false, null);
                // totalPrice + "" sends Double's text form, e.g. 60 becomes "60.0". Location and
                // token come from the application object.
                ApiRequstAction.updateGoodsPrice(TAG, mContext, order_id, totalPrice + "", app.getLocationLon(), app.getLocationLat(),
                        url_photos, et_remark.getText().toString(), app.getToken(),
                        reqSuccessListener(), reqErrorListener());
            }
        });
    }


    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The dialog is dismissed before parsing, so a JSONException still leaves no
                    // spinner behind.
                    dialogDismiss();
                    int error = response.getInt("error");
                    // An "error" value of 0 means success. Any other value is passed to the shared
                    // error handler, and the screen stays open.
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, PriceModifyActivity.this, true);
                    } else {
                        ToastMessage.show(PriceModifyActivity.this, getString(R.string.price_changes_successful));
                        Intent intent = new Intent();
                        // Reads data.items_price from the response and returns it to the caller
                        // under the "item_price" key.
                        intent.putExtra("item_price", response.getJSONObject("data").getString("items_price"));
                        setResult(10001, intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public Response.ErrorListener reqErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Shared by the price update and the photo upload, so both failures show the same
                // network toast.
                dialogDismiss();
                error.getMessage();
                ToastMessage.show(PriceModifyActivity.this,
                        getString(R.string.erro_network));
            }
        };
    }

    private void getImg(boolean isPhoto) {
        // true opens the camera, false the gallery. Either result arrives in onActivityResult.
        if (isPhoto) {
            TakePhotoWidget.takePohto(this);
        } else {
            TakePhotoWidget.pickPhoto(this);
        }
    }

    public Response.Listener<JSONObject> reqUploadSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If "error" is missing, getInt throws before dismissal, so the catch block
                    // dismisses the dialog as well.
                    int error = response.getInt("error");
                    dialogDismiss();
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, PriceModifyActivity.this, true);
                    } else {
                        String picturePath = response.getJSONObject("data").getString("file");
                        // The URL is stored first and the thumbnail shown second. Both use
                        // imgposition, keeping each slot's picture and URL together.
                        setImgUrl(picturePath);
                        setImg(path, ImageUtils.getBitmapByFile(new File(thumb_path)));
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Puts the bitmap into the ImageView for the current slot. An index outside 0–3 changes
     * nothing.
     */
    public void setImg(String path, Bitmap bitmap) {
        switch (imgposition) {
            case 0:
                img1.setImageBitmap(bitmap);
                break;
            case 1:
                img2.setImageBitmap(bitmap);
                break;
            case 2:
                img3.setImageBitmap(bitmap);
                break;
            case 3:
                img4.setImageBitmap(bitmap);
                break;
        }
    }

    public void setImgUrl(String url) {
        switch (imgposition) {
            case 0:
                url_photos[0] = url;
                break;
            case 1:
                url_photos[1] = url;
                break;
            case 2:
                url_photos[2] = url;
                break;
            case 3:
                url_photos[3] = url;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request codes used by TakePhotoWidget for picking and taking photos
        if ((requestCode == 1) || (requestCode == 0)) {
            // A null file means there is nothing to upload.
            File photoFile = TakePhotoWidget.onActivityResult(this, requestCode, resultCode, data);
            if (photoFile == null) {
                return;
            }
            path = photoFile.getAbsolutePath();
            thumb_path = TakePhotoWidget.getThumbPath();
            // The upload is queued before the progress dialog is created. Volley delivers its
            // callbacks on the main thread, so the dialog exists before either listener runs.
            ApiRequstAction.uploadFile(TAG, mContext, photoFile, app.getToken(),
                    reqUploadSuccessListener(), reqErrorListener());
            mDialog = CustomProgress.show(PriceModifyActivity.this,
                    getString(R.string.image_upload), false, null);
        }
        // super runs for every request code, including the photo ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dialogDismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Nulled so that later calls from onStop or onDestroy skip it.
            mDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_sure:
                // Checks run in order: remark, then at least one uploaded photo, then the price
                // checks in showTipDialog.
                if (TextUtils.isEmpty(et_remark.getText().toString())) {
                    ToastMessage.show(PriceModifyActivity.this, getString(R.string.fill_in_remarks));
                    return;
                }
                if (getPhotoCount() == 0) {
                    ToastMessage.show(PriceModifyActivity.this, getString(R.string.add_a_picture));
                    return;
                }
                showTipDialog(et_new_price.getText().toString());
                break;

            default:
                break;
        }
    }

    private int getPhotoCount() {
        int photoCount = 0;
        // Example: {"1", server path, "1", "1"} counts 1, because only the server path is longer
        // than five characters.
        for (String s : url_photos) {
            if (s.length() > 5) {
                photoCount += 1;
            }
        }
        return photoCount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops requests queued under this screen's TAG when it goes away, and their progress.
        VolleyRequestUtil.cancelRequest(TAG);
        dialogDismiss();
    }

    /**
     * One instance serves both the four slot taps and the popup callbacks. Both act on the slot
     * recorded in imgposition.
     */
    private class MyImageClickListener implements View.OnClickListener, PopImgUpload.PopImgUploadCall {

        @Override
        public void popImgUploadCall(boolean isPhoto) {
            getImg(isPhoto);
        }

        @Override
        public void cancel() {
            // Removing a photo clears the current slot's URL back to the "1" placeholder and
            // blanks its image, so it no longer counts.
            switch (imgposition) {
                case 0:
                    url_photos[0] = "1";
                    img1.setImageBitmap(null);
                    img1.setTag("");
                    break;
                case 1:
                    url_photos[1] = "1";
                    img2.setImageBitmap(null);
                    img2.setTag("");
                    break;
                case 2:
                    url_photos[2] = "1";
                    img3.setImageBitmap(null);
                    img3.setTag("");
                    break;
                case 3:
                    url_photos[3] = "1";
                    img4.setImageBitmap(null);
                    img4.setTag("");
                    break;
            }
        }

        @Override
        public void onClick(View v) {

            // The popup is created once and reused. The slot index is set before it is shown, so
            // its callbacks act on the tapped slot.
            if (imgUploadPop == null) {
                imgUploadPop = new PopImgUpload(PriceModifyActivity.this, this, true);
            }
            switch (v.getId()) {
                case R.id.add_image_1:
                    imgposition = 0;
                    break;
                case R.id.add_image_2:
                    imgposition = 1;
                    break;
                case R.id.add_image_3:
                    imgposition = 2;
                    break;
                case R.id.add_image_4:
                    imgposition = 3;
                    break;
            }
            imgUploadPop.MyshowAtLocation(PriceModifyActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
