/*
 * Builds a centered, wrap-content dialog from a fixed layout with an optional title, divider,
 * message and up to two buttons. Every constructor ends in initDialog, which sets the layout and
 * binds the views, so the fluent setters work only after construction. Each setter reveals the
 * views it fills. Each button click hands this dialog and the matching DialogInterface button
 * constant to the listener stored by setPositiveButton or setNegativeButton.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.common.utils.WAUiUtils;

/**
 * Normal button dialog.
 */
public class CustomDialog extends Dialog {

  /**
   * Null until setPositiveButton is called; a click with no listener does nothing.
   */
  private DialogInterface.OnClickListener positiveListener = null;

  private DialogInterface.OnClickListener negativeListener = null;

  private TextView titleView;

  private View dividerView;

  private TextView messageView;

  private Button positiveButton;

  private Button negativeButton;

  private Context context;

  /**
   * Initialize the dialog.
   * 
   * @param context context
   */
  private void initDialog(final Context context) {
    // Must run after the Dialog constructor so getWindow() exists, and before any setter, since
    // every setter uses the views bound here.
    this.context = context;
    setContentView(R.layout.wa_sdk_layout_custom_dialog);
    context.getResources().getDisplayMetrics();
    // Overrides the window attributes so the dialog wraps its content and sits in the center of
    // the screen.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.CENTER;
    getWindow().setAttributes(params);
    
    this.bindViews();
    WAUiUtils.setInsetsFullScreen(getWindow(), null);
  }

  /**
   * Looks a resource up by name in the host package at run time; Resources.getIdentifier returns 0
   * when no such resource exists.
   */
  private static int getResourceId(Context context, String name, String type) {
    int resource = context.getResources().getIdentifier(name, type, context.getPackageName());
    return resource;
  }

  public CustomDialog(Context context) {
    this(context, com.wa.sdk.wa.R.style.WASdkCustomDialogTheme);
  }

  /**
   * Constructor.
   * 
   * @param context context
   */
  public CustomDialog(Context context, boolean cancelable, OnCancelListener onCancelListener) {
    // This constructor resolves the theme by its name, while the one-argument constructor uses the
    // generated R constant for the same style.
    super(context, getResourceId(context, "WASdkCustomDialogTheme", "style"));
    this.setCancelable(cancelable);
    this.setOnCancelListener(onCancelListener);
    initDialog(context);
  }

  public CustomDialog(Context context, int theme) {
    super(context, theme);
    initDialog(context);
  }

  @Override
  public void setTitle(CharSequence title) {
    // Routes the standard Dialog title calls to the layout's own title view instead of the window
    // title.
    setTitleText(title);
  }

  @Override
  public void setTitle(int titleId) {
    this.setTitleResId(titleId);
  }

  public CustomDialog setMessageResId(int message) {
    // A resource id of 0 is ignored, so the message view keeps its previous visibility and text.
    if (message != 0) {
      messageView.setVisibility(View.VISIBLE);
      messageView.setText(message);
    }
    return this;
  }

  public CustomDialog setTitleText(CharSequence title) {
    // A null title leaves the title and divider as they were; none of the setters hides them
    // again.
    if (title != null) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
      dividerView.setVisibility(View.VISIBLE);
    }
    
    return this;
  }

  public CustomDialog setTitleResId(int titleId) {
    if (titleId != 0) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(titleId);
      dividerView.setVisibility(View.VISIBLE);
    }
    
    return this;
  }

  /**
   * Set the position key event.
   * 
   * @param text Text in the button.
   * @param listener Click event listener.
   * @return CustomDialog
   */
  public CustomDialog setPositiveButton(int text, DialogInterface.OnClickListener listener) {
    positiveButton.setVisibility(View.VISIBLE);
    positiveButton.setText(text);
    this.positiveListener = listener;
    return this;
  }

  /**
   * Set the negative button click event.
   * 
   * @param text Text in the button.
   * @param listener Click event listener.
   * @return CustomDialog
   */
  public CustomDialog setNegativeButton(int text, DialogInterface.OnClickListener listener) {
    negativeButton.setVisibility(View.VISIBLE);
    negativeButton.setText(text);
    this.negativeListener = listener;
    return this;
  }

  private void bindViews() {
    titleView = findViewById(R.id.wa_sdk_tv_custom_dialog_title);
    dividerView = findViewById(R.id.wa_sdk_view_custom_dialog_divider);
    messageView = findViewById(R.id.wa_sdk_tv_custom_dialog_message);
    negativeButton = findViewById(R.id.wa_sdk_btn_custom_dialog_negative);
    positiveButton = findViewById(R.id.wa_sdk_btn_custom_dialog_positive);
    // The listener fields are read at click time, not when this handler is attached, so
    // setPositiveButton may be called any time after construction.
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks do not dismiss the dialog here; closing it is left to the listener, which
        // receives this dialog and BUTTON_POSITIVE.
        if (CustomDialog.this.positiveListener != null) {
          CustomDialog.this.positiveListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
        }
      }
    });
    
    negativeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (CustomDialog.this.negativeListener !=  null) {
          CustomDialog.this.negativeListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
        }
      }
    });
  }

}
