/*
 * Shows a dialog with a notice text and three identifiers: character id, uid and the SDK client
 * id. Each identifier has a copy-to-clipboard button. The dialog switches between a loading layout
 * and a content layout. Construction inflates the layout, sizes the window and binds the views, so
 * setUserInfo and the show methods can be called straight after construction. A registered
 * DismissCallback is told after the dialog closes.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.core.WASdkProperties;

public class UserNoticeDialog extends Dialog implements View.OnClickListener {

	private View contentLayout = null;
	private ImageButton closeButton = null;
	private TextView contentText = null;
	private TextView characterIdText = null;
	private Button copyCharacterIdButton = null;
	private TextView clientIdText = null;
	private Button copyClientIdButton = null;
	private TextView uidText = null;
	private Button copyUidButton = null;

	private View loadingLayout = null;

	private DismissCallback dismissCallback = null;

	public UserNoticeDialog(Context context) {
		super(context, R.style.WASdkWaUiDialogTheme);
		initView();
	}

	private void setListeners() {
		closeButton.setOnClickListener(this);
		copyCharacterIdButton.setOnClickListener(this);
		copyUidButton.setOnClickListener(this);
		copyClientIdButton.setOnClickListener(this);
	}

	private void findViews() {
		contentLayout = findViewById(R.id.ll_content);
		closeButton = findViewById(R.id.ibtn_close);
		contentText = findViewById(R.id.tv_content);
		characterIdText = findViewById(R.id.tv_character_id);
		copyCharacterIdButton = findViewById(R.id.btn_copy_character_id);
		uidText = findViewById(R.id.tv_uid);
		copyUidButton = findViewById(R.id.btn_copy_uid);
		clientIdText = findViewById(R.id.tv_client_id);
		copyClientIdButton = findViewById(R.id.btn_copy_client_id);

		loadingLayout = findViewById(R.id.ll_loading);
	}

	private void initView() {
		setContentView(R.layout.wa_sdk_layout_user_notice_dialog);
		Resources resources = getContext().getResources();
		float width = (float) resources.getDisplayMetrics().widthPixels;
		// Only the width is used below. The height comes from WRAP_CONTENT.
		int height = resources.getDisplayMetrics().heightPixels;
		boolean isVertical = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (isVertical) {
			// In portrait the dialog takes 90% of the screen width, in landscape 60%. For example,
			// 1080 px gives 972, and 2340 px in landscape gives 1404.
			params.width = (int) (width * 0.9f);
		}else{
			params.width = (int) (width * 0.6f);
		}
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);

		findViews();
		setListeners();
	}

	/**
	 * showContent and showLoading always set the two layouts to opposite states, so exactly one of
	 * them is visible after either call.
	 */
	public void showContent() {
		contentLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void dismiss() {
		// The callback runs after the dialog has closed. The close button also goes through here.
		super.dismiss();
		if (dismissCallback != null) {
			dismissCallback.onDismiss();
		}
	}

	public void showLoading() {
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ibtn_close) {
			dismiss();
		} else if (view.getId() == R.id.btn_copy_character_id) {
			// Each copy button copies whatever text its matching field currently shows, as set by
			// setUserInfo.
			copyToClipboard(characterIdText.getText().toString());
		} else if (view.getId() == R.id.btn_copy_uid) {
			copyToClipboard(uidText.getText().toString());
		} else if(view.getId() == R.id.btn_copy_client_id){
			copyToClipboard(clientIdText.getText().toString());
		}
	}

	public void setUserInfo(String noticeContent, String characterId, String uid) {
		// TextUtils.isEmpty treats null and "" alike, and both hide the notice line entirely.
		if (TextUtils.isEmpty(noticeContent)) {
			contentText.setVisibility(View.GONE);
		} else {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(noticeContent);
		}

		characterIdText.setText(characterId);
		uidText.setText(uid);
		// The client id is not a parameter. It is read from the SDK properties each time user info
		// is set.
		clientIdText.setText(WASdkProperties.getInstance().getClientId());
	}

	public void setDismissCallback(DismissCallback callback) {
		this.dismissCallback = callback;
	}

	public interface DismissCallback {
		void onDismiss();
	}

	private void copyToClipboard(String text) {
		ClipboardManager clipboard =
				(ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", text);
		clipboard.setPrimaryClip(clip);
		// The toast text is looked up by resource name at runtime rather than through a generated
		// R constant.
		Toast.makeText(getContext(), getResourceId("wa_sdk_copied", "string"), Toast.LENGTH_SHORT)
				.show();
	}

	private int getResourceId(String name, String type) {
		// getIdentifier returns 0 when no resource with that name and type exists in the app's
		// package.
		return getContext().getResources().getIdentifier(
				name, type, getContext().getPackageName());
	}

}
