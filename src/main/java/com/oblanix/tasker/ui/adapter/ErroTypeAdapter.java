/*
 * Lists error or cancel reasons as rows with a select marker. The selected row also shows its
 * detail text and, when the entity allows input, an EditText. An EditListener copies text typed
 * into such an EditText into the adapter's single detail field, which getText returns. That field
 * is shared by every row, so it holds the last edit from whichever field fired.
 */
package com.oblanix.tasker.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblanix.tasker.R;
import com.oblanix.tasker.network.Entity.ErroType;

public class ErroTypeAdapter extends BaseListAdapter<ErroType> {
	private Context context;
	/**
	 * Starts empty, so getText returns "" until the user types in an input field.
	 */
	private String detail = "";

	public ErroTypeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.errotype_item, null);
			holder.cancel_title = (TextView) convertView.findViewById(R.id.cancel_title);
			holder.cancel_content = (TextView) convertView.findViewById(R.id.cancel_content);
			holder.et_detail = (EditText) convertView.findViewById(R.id.et_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ErroType entity = data.get(position);
		holder.cancel_title.setText(entity.getErroName());
		// Unselected rows hide both the content and the input field, so a reused view does not
		// keep the visibility it had as a selected row.
		if (entity.getIsSelect()) {
			holder.cancel_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.general_btn_select_h, 0);
			holder.cancel_content.setVisibility(View.VISIBLE);
			holder.cancel_content.setText(entity.getDetail());
			if (entity.getIs_inputtext()) {
				holder.et_detail.setVisibility(View.VISIBLE);
				holder.et_detail.addTextChangedListener(new EditListener(holder.et_detail));
			} else {
				holder.et_detail.setVisibility(View.GONE);
			}
		} else {
			holder.cancel_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.general_btn_select_n, 0);
			holder.cancel_content.setVisibility(View.GONE);
			holder.et_detail.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 获取输入的错误原因
     */
	public String getText() {
		return detail;
	}

	private class ViewHolder {
		public TextView cancel_title;
		public TextView cancel_content;
		public EditText et_detail;
	}

	private class EditListener implements TextWatcher {
		EditText et;

		public EditListener(EditText et) {
			this.et = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the EditText captured at construction rather than s; both hold the same
			// content once the change is applied.
			detail = et.getText().toString();
		}
	}

}
