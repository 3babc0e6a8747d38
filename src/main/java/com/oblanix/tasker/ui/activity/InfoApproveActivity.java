/*
 * Collects a tasker's identity details: name, ID number and emergency contact typed in; gender,
 * region and health picked from server lookup lists; a birth date from a date dialog; and three ID
 * photos plus an avatar, each uploaded as soon as it is chosen. The bitmask mFlag records which
 * inputs are filled. Every input path sets or clears its bit and then calls updateCommitButton,
 * which enables submit only when all eleven bits are set. With a "resub" extra the form is first
 * filled from the server record. The shared dialog field holds the progress for the pending
 * request, and every request carries TAG so onDestroy can cancel it.
 */
package com.oblanix.tasker.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ImageUtils;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.SysUtils;
import com.oblanix.tasker.common.TakePhotoWidget;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.Entity.BeanSelect;
import com.oblanix.tasker.network.GlideRequestUtil;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.ui.dialog.PopImgUpload;
import com.oblanix.tasker.ui.dialog.PopImgUpload.PopImgUploadCall;
import com.oblanix.tasker.ui.dialog.PopSelect;
import com.oblanix.tasker.ui.fragment.DateDialogFragment;
import com.oblanix.tasker.ui.fragment.DateDialogFragment.DateBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the text pickers and buttons, as the DateBack target of the
 * date dialog, and as the TextWatcher of the three free-text fields.
 */
@SuppressLint("NewApi")
public class InfoApproveActivity extends BaseSubActivity implements OnClickListener, DateBack, TextWatcher {
    /**
     * Serves as the log tag, as the tag on every request, and as the key onDestroy cancels by.
     */
    private final static String TAG = "InfoApproveActivity";

    private TextView btn_web;
    private TextView tv_gender;
    private TextView tv_region;
    private TextView tv_health;
    private TextView tv_birth;
    private EditText tv_name;
    private EditText tv_id;
    private EditText tv_contactor;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView imgavatar;
    private Button btn_submit;
    private PopImgUpload imgUploadPop;
    /**
     * Local path of the file last sent for upload. The upload success handler reads it to show the
     * preview, so onActivityResult sets it before the request goes out.
     */
    private String path;
    /**
     * Selects the image slot being edited: 0 img1, 1 img2, 2 img3, 3 the avatar.
     * MyImageClickListener sets it on tap, and both the upload handler and cancel read it.
     */
    private int imgtag = 0;
    /**
     * These hold the server file names returned by uploads and stay empty until a slot is
     * uploaded. Submit sends them in the order imgpath2, imgpath1, imgpath3.
     */
    private String imgpath1 = "";
    private String imgpath2 = "";
    private String imgpath3 = "";
    private String avatar = "";
    /**
     * Each new request overwrites this reference, so dialogDismiss closes only the most recent
     * progress dialog.
     */
    private Dialog dialog;
    private PopSelect popSelect;
    /**
     * These are lookup caches. An empty list means the list has not been fetched yet, and onClick
     * then requests it instead of showing the popup.
     */
    private List<BeanSelect> healthData;
    private List<BeanSelect> regionData;
    private List<BeanSelect> genderData;
    private Context mContext;
    /**
     * These are the ids of the chosen lookup entries sent on submit. They stay null until the user
     * picks, including on resubmission.
     */
    private String healthTag, regionTag, genderTag;
    DateDialogFragment dialogFragment;
    private KMApplication app;
    private String token;

    // update UI
    private int mFlag;
    /**
     * Bits start at position 1, so bit 0 (DEFAULT_VALUE itself) is never part of the mask. For
     * example FLAG_NAME is 1<<1 = 2 and FLAG_AVAR is 1<<11 = 2048.
     */
    private int DEFAULT_VALUE = 1;
    private int FLAG_NAME = DEFAULT_VALUE << 1;
    private int FLAG_GENDER = DEFAULT_VALUE << 2;
    private int FLAG_REGION = DEFAULT_VALUE << 3;
    private int FLAG_HEALTH = DEFAULT_VALUE << 4;
    private int FLAG_USER_ID = DEFAULT_VALUE << 5;
    private int FLAG_BIRTH = DEFAULT_VALUE << 6;
    private int FLAG_CONTACT = DEFAULT_VALUE << 7;
    private int FLAG_PHOTO_1 = DEFAULT_VALUE << 8;
    private int FLAG_PHOTO_2 = DEFAULT_VALUE << 9;
    private int FLAG_PHOTO_3 = DEFAULT_VALUE << 10;
    private int FLAG_AVAR = DEFAULT_VALUE << 11;


    /**
     * The token from the launching intent is passed to every authenticated request here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        app = (KMApplication) getApplicationContext();
        setContentView(R.layout.activity_infoapprove);
        token = getIntent().getStringExtra("token");
        // initUI must run first, because the prefill response writes into the views it looks up.
        initUI();
        // The "resub" extra marks a resubmission. The existing record is fetched, and
        // reqInfoSuccessListener fills the form from it.
        if (getIntent().hasExtra("resub")) {
            dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
            ApiRequstAction.getTaskerInfo(TAG, this, token, reqInfoSuccessListener(), reqErrorListener());
        }
    }

    private void initUI() {

        // The same fragment instance is reused for every birth-date tap, and it reports back
        // through setBack.
        dialogFragment = new DateDialogFragment(this, this);
        initPop();
        healthData = new ArrayList<>();
        regionData = new ArrayList<>();
        genderData = new ArrayList<>();

        // A phone number passed in is shown read-only. Focus is turned off in both normal and
        // touch mode, and clicks are turned off, so it cannot be edited. It has no flag bit and is
        // not sent on submit.
        if (getIntent().hasExtra("phone")) {
            EditText ePhone = (EditText) findViewById(R.id.tv_phone);
            ePhone.setText(getIntent().getStringExtra("phone"));
            ePhone.setFocusable(false);
            ePhone.setClickable(false);
            ePhone.setFocusableInTouchMode(false);
            ePhone.setTextColor(getResources().getColor(R.color.gray_dark));
        }
        MyImageClickListener myImgClick = new MyImageClickListener();
        tv_birth = (TextView) findViewById(R.id.tv_birth);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        imgavatar = (ImageView) findViewById(R.id.imgavatar);
        tv_health = (TextView) findViewById(R.id.tv_health);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_region = (TextView) findViewById(R.id.tv_region);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_name = (EditText) findViewById(R.id.tv_name);
        tv_id = (EditText) findViewById(R.id.tv_id);
        tv_contactor = (EditText) findViewById(R.id.tv_contactor);
        btn_web = (TextView) findViewById(R.id.btn_web);

        btn_web.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        img1.setOnClickListener(myImgClick);
        img2.setOnClickListener(myImgClick);
        img3.setOnClickListener(myImgClick);
        imgavatar.setOnClickListener(myImgClick);
        tv_birth.setOnClickListener(this);
        tv_health.setOnClickListener(this);
        tv_gender.setOnClickListener(this);
        tv_region.setOnClickListener(this);

        tv_name.addTextChangedListener(this);
        tv_id.addTextChangedListener(this);
        tv_contactor.addTextChangedListener(this);

        // mFlag starts at 0, so this call leaves submit disabled until the inputs are filled.
        updateCommitButton();
    }

    /**
     * A single PopSelect serves all three lists. The tag given to setData comes back here: 1 is
     * region, 2 is gender and 3 is health. Picking sets the shown text, the id for submit and the
     * field's bit.
     */
    private void initPop() {
        popSelect = new PopSelect(getString(R.string.info_select), this, new PopSelect.PopSetCallBack() {

            @Override
            public void popSetCallBack(int tag, BeanSelect data) {
                switch (tag) {

                    case 1://区域
                        tv_region.setText(data.getName());
                        regionTag = data.getId();
                        mFlag |= FLAG_REGION;
                        break;
                    case 2://性别
                        tv_gender.setText(data.getName());
                        genderTag = data.getId();
                        mFlag |= FLAG_GENDER;
                        break;
                    case 3://健康
                        tv_health.setText(data.getName());
                        healthTag = data.getId();
                        mFlag |= FLAG_HEALTH;
                        break;
                    default:
                        break;
                }

                updateCommitButton();
            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        KMApplication app = (KMApplication) getApplicationContext();
        switch (v.getId()) {
            case R.id.tv_gender:
                // A cached list is shown at once. Otherwise the list is fetched under the key
                // "gender", and reqLookupSuccessListener(2) shows the popup when it arrives.
                // Region and health follow the same pattern with their own keys and tags.
                if (genderData.size() > 0) {
                    popSelect.setData(2, genderData);
                    popSelect.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } else {
                    dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
                    ApiRequstAction.getLookup(TAG, mContext, "gender", reqLookupSuccessListener(2), reqErrorListener());
                }
                break;
            case R.id.tv_region:
                if (regionData.size() > 0) {
                    popSelect.setData(1, regionData);
                    popSelect.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } else {
                    dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
                    ApiRequstAction.getLookup(TAG, mContext, "region", reqLookupSuccessListener(1), reqErrorListener());
                }
                break;
            case R.id.tv_birth:
                // The isAdded check keeps a second tap from showing the same fragment instance
                // again while it is open.
                if (!dialogFragment.isAdded()) {
                    dialogFragment.show(getFragmentManager(), "date");
                }
                break;
            case R.id.tv_health:
                if (healthData.size() > 0) {
                    popSelect.setData(3, healthData);
                    popSelect.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } else {

                    dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
                    ApiRequstAction.getLookup(TAG, mContext, "health", reqLookupSuccessListener(3), reqErrorListener());
                }
                break;
            case R.id.btn_submit:
                //submit
                String name = tv_name.getText().toString();
                String birth = tv_birth.getText().toString();
                String idCardNumber = tv_id.getText().toString();
                String emergency_contact = tv_contactor.getText().toString();
                // Submit re-checks the typed text and the three picked ids. The birth date is not
                // checked here and is sent as shown, even if empty.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(genderTag) || TextUtils.isEmpty(idCardNumber) || TextUtils.isEmpty(healthTag) || TextUtils.isEmpty(regionTag) ||
                        TextUtils.isEmpty(emergency_contact)) {
                    ToastMessage.show(this, getString(R.string.complete_the_information_after_submission));
                    return;
                }

                // On resubmission the four upload names are not checked, so any slot not uploaded
                // again in this session is sent as an empty string. A first submission requires
                // all four uploads.
                if (getIntent().hasExtra("resub")) {
                    ApiRequstAction.infoSubmit(TAG, mContext, token, avatar, name, genderTag, birth, idCardNumber, healthTag, "", regionTag, emergency_contact, imgpath2, imgpath1, imgpath3, reqSubmitSuccessListener(), reqErrorListener());
                } else {
                    if (TextUtils.isEmpty(imgpath2) || TextUtils.isEmpty(imgpath1) || TextUtils.isEmpty(imgpath3) || TextUtils.isEmpty(avatar)) {
                        ToastMessage.show(this, getString(R.string.complete_the_information_after_submission));
                        return;
                    }
                    ApiRequstAction.infoSubmit(TAG, mContext, token, avatar, name, genderTag, birth, idCardNumber, healthTag, "", regionTag, emergency_contact, imgpath2, imgpath1, imgpath3, reqSubmitSuccessListener(), reqErrorListener());
                }
                break;
            // Opens the web domain plus the registration path and the token in whatever app
            // handles VIEW. The log line prints the URL without the token.
            case R.id.btn_web:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                KMLog.i("url:" + app.getWebDomain() + "atow/register&home/");
                Uri content_url = Uri.parse(app.getWebDomain() + "atow/register&home/" + token);   //网址
                intent.setData(content_url);
                startActivity(intent);
                break;

        }
    }

    /**
     * Closes any progress dialog when the screen leaves view. Requests keep running, and their
     * handlers call dialogDismiss again when they finish.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dialogDismiss();
    }


    @Override
    public void setBack(int year, int mouth, int day) {
        // The month arrives zero-based and the day one-based. For example, year 1990, mouth 0 and
        // day 5 become "1990-01-05", with single digits padded to two.
        tv_birth.setText(year + "-" + (mouth + 1 < 10 ? "0" + (mouth + 1) : mouth + 1) + "-" + (day < 10 ? "0" + day : day));
        mFlag |= FLAG_BIRTH;
        updateCommitButton();
    }


    /**
     * Starts the camera or the gallery through TakePhotoWidget. The result comes back in
     * onActivityResult with request code 0 or 1.
     */
    private void getImg(boolean isPhoto) {
        if (isPhoto) {
            TakePhotoWidget.takePohto(this);
        } else {
            TakePhotoWidget.pickPhoto(this);
        }
    }


    /**
     * Handles an upload answer. The server name in data.file goes into whichever slot imgtag names
     * when the answer arrives, and the preview is decoded from the local path. Response field
     * error equals 0 means success; any other value goes to ResponseErrorHander.
     */
    public Listener<JSONObject> reqSuccessListener() {

        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    int error = response.getInt("error");
                    // The dialog is closed before branching, so a server error also ends the
                    // progress. A JSONException leaves the slot unchanged.
                    dialogDismiss();
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, InfoApproveActivity.this, true);
                    } else {
                        String picturePath = response.getJSONObject("data").getString("file");
                        switch (imgtag) {
                            case 0:
                                imgpath1 = picturePath;
                                mFlag |= FLAG_PHOTO_1;
                                img1.setScaleType(ScaleType.FIT_CENTER);
                                img1.setImageBitmap(ImageUtils.getBitmapByFile(new File(path)));

                                break;
                            case 1:
                                imgpath2 = picturePath;
                                mFlag |= FLAG_PHOTO_2;
                                img2.setScaleType(ScaleType.FIT_CENTER);
                                img2.setImageBitmap(ImageUtils.getBitmapByFile(new File(path)));
                                break;
                            case 2:
                                imgpath3 = picturePath;
                                mFlag |= FLAG_PHOTO_3;
                                img3.setScaleType(ScaleType.FIT_CENTER);
                                img3.setImageBitmap(ImageUtils.getBitmapByFile(new File(path)));

                                break;
                            case 3:
                                avatar = picturePath;
                                mFlag |= FLAG_AVAR;
                                imgavatar.setScaleType(ScaleType.FIT_CENTER);
                                imgavatar.setImageBitmap(ImageUtils.getBitmapByFile(new File(path)));

                                break;
                            default:
                                break;

                        }

                        updateCommitButton();
                    }

                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }


            }
        };

    }

    /**
     * Only afterTextChanged does any work, so the other two watcher hooks are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * One watcher serves three fields, so the source is found by comparing identity with each
     * field's Editable. Emptying a field clears its bit, which disables submit again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == tv_name.getEditableText()) {
            if (tv_name.getText().length() > 0)
                mFlag |= FLAG_NAME;
            else
                mFlag &= ~FLAG_NAME;
        } else if (s == tv_id.getEditableText()) {
            if (tv_id.getText().length() > 0)
                mFlag |= FLAG_USER_ID;
            else
                mFlag &= ~FLAG_USER_ID;

        } else if (s == tv_contactor.getEditableText()) {
            if (tv_contactor.getText().length() > 0)
                mFlag |= FLAG_CONTACT;
            else
                mFlag &= ~FLAG_CONTACT;
        }
        updateCommitButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 0 and 1 are the camera and gallery results from getImg. A null file from
        // TakePhotoWidget means there is nothing to upload, and the method returns without calling
        // super.
        if (requestCode == 1 || requestCode == 0) {
            File file;
            file = TakePhotoWidget.onActivityResult(this, requestCode, resultCode, data);
            if (file == null) {
                return;
            }
            // When SysUtils.getScreenDensity reports 320 or less, a thumbnail built from
            // TakePhotoWidget.getLargFilePath() replaces the file, and that thumbnail is both
            // uploaded and previewed.
            if (SysUtils.getScreenDensity(this) <= 320) {
                file = TakePhotoWidget.getScreenImageThumbnail(this, TakePhotoWidget.getLargFilePath());
            }
            path = file.getAbsolutePath();
            ApiRequstAction.uploadFile(TAG, mContext, file, token, reqSuccessListener(), reqErrorListener());
            // The dialog is shown after the request is queued. Volley delivers responses on the
            // main thread, so the answer cannot run before this line.
            dialog = CustomProgress.show(this, getString(R.string.image_upload), false, null);
        }
        // Every request code reaches the superclass, including codes this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds picker entries from data[] as BeanSelect(id as string, value). The tag chooses which
     * cache is filled and which popup tag is used, with the same 1/2/3 mapping as initPop. An
     * empty array caches nothing and shows no popup, so the next tap fetches again.
     */
    public Listener<JSONObject> reqLookupSuccessListener(final int tag) {
        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    KMLog.i("data::" + response.toString());

                    dialogDismiss();
                    int error = response.getInt("error");
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, InfoApproveActivity.this, true);
                    } else {
                        JSONArray result = response.getJSONArray("data");
                        int length = result.length();
                        if (length > 0) {
                            List<BeanSelect> resultCahce = new ArrayList<BeanSelect>();
                            for (int i = 0; i < length; i++) {

                                // getInt throws if an id is not numeric. The catch then drops the
                                // whole list, because nothing is added until the loop finishes.
                                BeanSelect item = new BeanSelect("" + result.getJSONObject(i).getInt("id"), result.getJSONObject(i).getString("value"));
                                resultCahce.add(item);

                            }
                            switch (tag) {
                                case 1:
                                    regionData.addAll(resultCahce);
                                    popSelect.setData(1, resultCahce);
                                    popSelect.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                                    break;
                                case 2:
                                    genderData.addAll(resultCahce);
                                    popSelect.setData(2, resultCahce);
                                    popSelect.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                                    break;
                                case 3:
                                    healthData.addAll(resultCahce);
                                    popSelect.setData(3, resultCahce);
                                    popSelect.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }


            }
        };
    }

    /**
     * On success the next screen gets the token, tag 0 and a detail string. finish() removes this
     * form, so Back does not return to it.
     */
    public Listener<JSONObject> reqSubmitSuccessListener() {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    dialogDismiss();
                    int error = response.getInt("error");
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, InfoApproveActivity.this, true);
                    } else {
                        ToastMessage.show(InfoApproveActivity.this, getString(R.string.submit_success));
                        Intent intent = new Intent(InfoApproveActivity.this, InfoStatueActivity.class);
                        intent.putExtra("token", token);
                        intent.putExtra("tag", 0);
                        intent.putExtra("detail", "sss");
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * 获取用户信息
     */
    public Listener<JSONObject> reqInfoSuccessListener() {
        // getJSONObject for "detail" and "auth_info" throws when either is missing, which stops
        // the fill partway. Text fields use optString, so missing values become empty. The photo
        // keys use getString and throw if absent.
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    dialogDismiss();
                    int error = response.getInt("error");
                    if (error != 0) {
                        ResponseErrorHander.handleError(response, InfoApproveActivity.this, true);
                    } else {
                        JSONObject result = response.getJSONObject("data");
                        EditText ePhone = (EditText) findViewById(R.id.tv_phone);
                        ePhone.setText(result.optString("phone"));

                        JSONObject detail = result.getJSONObject("detail");

                        // The three EditText setText calls also run afterTextChanged, which sets
                        // their bits. tv_birth has no watcher, so its bit relies on the explicit
                        // check below.
                        tv_birth.setText(detail.optString("birth"));
                        tv_name.setText(detail.optString("name"));
                        tv_contactor.setText(detail.optString("emergency_contact"));


                        JSONObject info = result.getJSONObject("auth_info");
                        tv_id.setText(info.optString("idcard"));

                        // Text-field flags come from the server data, and each photo flag is set
                        // when the server holds that photo. Gender, region and health flags stay
                        // clear until the user picks again.
                        if (tv_birth.length() > 0)
                            mFlag |= FLAG_BIRTH;
                        if (tv_name.getText().length() > 0)
                            mFlag |= FLAG_NAME;
                        if (tv_contactor.getText().length() > 0)
                            mFlag |= FLAG_CONTACT;
                        if (tv_id.getText().length() > 0)
                            mFlag |= FLAG_USER_ID;

                        // The existing photos are only shown. imgpath1 to imgpath3 and avatar stay
                        // empty, which is why resubmission does not require new uploads.
                        GlideRequestUtil.imageLoadUrl(mContext, info.getString("idcard_inhand_photo"), img1, true);
                        GlideRequestUtil.imageLoadUrl(mContext, info.getString("idcard_front_photo"), img2, true);
                        GlideRequestUtil.imageLoadUrl(mContext, info.getString("idcard_back_photo"), img3, true);
                        if (info.getString("idcard_inhand_photo").length() > 0)
                            mFlag |= FLAG_PHOTO_1;
                        if (info.getString("idcard_front_photo").length() > 0)
                            mFlag |= FLAG_PHOTO_2;
                        if (info.getString("idcard_back_photo").length() > 0)
                            mFlag |= FLAG_PHOTO_3;
                        String avatarCache = detail.optString("avatar", "");
                        if (!TextUtils.isEmpty(avatarCache)) {

                            GlideRequestUtil.imageLoadUrl(mContext, avatarCache, imgavatar, true);
                            mFlag |= FLAG_AVAR;
                        }
                        updateCommitButton();
                    }
                } catch (JSONException e) {
                    dialogDismiss();
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Any network failure closes the progress and shows a generic network error toast. It does not
     * retry and does not reset any input.
     */
    public ErrorListener reqErrorListener() {
        return new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialogDismiss();
                ToastMessage.show(InfoApproveActivity.this, getString(R.string.erro_network));
            }
        };


    }

    /**
     * A single instance is the click listener for all four image views and the callback for the
     * upload popup. The tapped view sets imgtag, and the later popup callbacks act on that slot.
     */
    private class MyImageClickListener implements OnClickListener, PopImgUploadCall {

        @Override
        public void popImgUploadCall(boolean isPhoto) {
            getImg(isPhoto);
        }

        /**
         * When PopImgUpload calls cancel, the current slot returns to the camera placeholder and
         * its server name and bit are cleared, so submit is disabled again.
         */
        @Override
        public void cancel() {
            switch (imgtag) {
                case 0:
                    img1.setScaleType(ScaleType.CENTER_INSIDE);
                    img1.setImageResource(R.drawable.register_btn_take_photo);

                    imgpath1 = "";
                    mFlag &= ~FLAG_PHOTO_1;
                    break;
                case 1:
                    img2.setScaleType(ScaleType.CENTER_INSIDE);
                    img2.setImageResource(R.drawable.register_btn_take_photo);
                    imgpath2 = "";
                    mFlag &= ~FLAG_PHOTO_2;
                    break;
                case 2:
                    img3.setScaleType(ScaleType.CENTER_INSIDE);
                    img3.setImageResource(R.drawable.register_btn_take_photo);

                    imgpath3 = "";
                    mFlag &= ~FLAG_PHOTO_3;
                    break;
                case 3:
                    imgavatar.setScaleType(ScaleType.CENTER_INSIDE);
                    imgavatar.setImageResource(R.drawable.register_btn_take_photo);
                    avatar = "";
                    mFlag &= ~FLAG_AVAR;
                    break;
                default:
                    break;
            }

            updateCommitButton();
        }

        @Override
        public void onClick(View v) {
            // The popup is created on the first tap only, with this listener as its callback, and
            // reused afterwards.
            if (imgUploadPop == null) {
                imgUploadPop = new PopImgUpload(InfoApproveActivity.this, this, true);
            }

            switch (v.getId()) {
                case R.id.imgavatar:
                    imgtag = 3;
                    break;
                case R.id.img1:
                    imgtag = 0;
                    break;
                case R.id.img2:
                    imgtag = 1;
                    break;
                case R.id.img3:
                    imgtag = 2;
                    break;
                default:
                    break;
            }
            imgUploadPop.MyshowAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        }

    }

    //关闭dialog
    private void dialogDismiss() {
        // Works before any request has made a dialog and after one has closed, so handlers may
        // call it more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void updateCommitButton() {
        // The full mask is bits 1 to 11, which is 4094. For example, with everything but the
        // avatar done, mFlag & 4094 is 2046, so submit stays disabled.
        int flag = FLAG_NAME | FLAG_GENDER | FLAG_HEALTH | FLAG_USER_ID | FLAG_BIRTH | FLAG_REGION | FLAG_CONTACT | FLAG_PHOTO_1 | FLAG_PHOTO_2 | FLAG_PHOTO_3 | FLAG_AVAR;
        if ((mFlag & flag) == flag) {
            btn_submit.setEnabled(true);
            // Both enabled and clickable are toggled together, so a disabled button does not fire
            // onClick.
            btn_submit.setClickable(true);
        } else {
            btn_submit.setEnabled(false);
            btn_submit.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request here is started with TAG, so this cancels everything still pending for the
        // screen, and closes the progress no answer will now close.
        VolleyRequestUtil.cancelRequest(TAG);
        dialogDismiss();
    }
}
