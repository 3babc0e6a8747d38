/*
 * Bottom popup offering two image sources and an optional cancel button. The constructor inflates
 * and wires the layout, MyshowAtLocation shows it with a raised y offset, and each tap reports to
 * the PopImgUploadCall given at construction before the popup closes.
 */
package com.oblanix.tasker.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.tasker.R;

public class PopImgUpload extends PopupWindow implements View.OnClickListener {
	Context context;
	TextView btn_local, btn_photo,btn_cancel;

	PopImgUploadCall imgUploadCall;

	/**
	 * popImgUploadCall receives true for btn_photo and false for btn_local; cancel can only be
	 * reached when the cancel button is shown.
	 */
	public interface PopImgUploadCall {
		public void popImgUploadCall(boolean isGetFromCamera);
		public void cancel();
	}

	public PopImgUpload(Context context, PopImgUploadCall imgUploadCall,boolean isShowCancel) {
		super();
		this.context = context;
		this.imgUploadCall = imgUploadCall;
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_img_upload, null);
		btn_local = (TextView) view.findViewById(R.id.btn_local);
		btn_photo = (TextView) view.findViewById(R.id.btn_photo);
		btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_local.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
		// With isShowCancel false the cancel view is hidden and never gets a listener.
		if(!isShowCancel){
			btn_cancel.setVisibility(View.GONE);
		}else{
			btn_cancel.setOnClickListener(this);
		}
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.anim_menu_bottombar);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_local:
			imgUploadCall.popImgUploadCall(false);
			break;
		case R.id.btn_photo:
			imgUploadCall.popImgUploadCall(true);
			break;
		case R.id.btn_cancel:
			imgUploadCall.cancel();
			break;
		default:
			break;
		}
		// Dismisses after every click, including ids that match no case.
		this.dismiss();
	}

	/**
	 * Adds PopSelect.getVrtualBtnHeight(context) to y, e.g. y 10 with a returned 96 passes 106 to
	 * showAtLocation.
	 */
	public void MyshowAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, PopSelect.getVrtualBtnHeight(context) + y);
	}
}
