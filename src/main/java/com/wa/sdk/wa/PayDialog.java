/*
 * Shows the payment channels for one order and starts payment through the channel the user taps.
 * showPayDialog stores the order number and extra info in static fields and creates the single
 * static instance. It passes the order number on as the product key for loadChannels, which fills
 * ChannelAdapter with the channels the configured PAY components can serve. A tap locks further
 * taps for one second, shows a shared loading dialog and dispatches on the channel's pay method.
 * payCallback forwards each outcome to the caller's callback and then runs finishPay to drop the
 * lock and the loading dialog.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.pay.PayManager;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pay protocol UI.
 */
public class PayDialog extends Dialog {

  /**
   * Loading dialog shared by every PayDialog; showLoading creates at most one while it is showing,
   * and finishPay cancels and clears it.
   */
  private static LoadingDialog dialog = null;

  /**
   * Pay callback.
   */
  private WACallback callback;

  /**
   * The recharge protocol uniquely identifies the order number
   */
  private static String orderId;

  /**
   * Extra information required by the game
   */
  private static String extInfo;

  /**
   * The dialog opened by showPayDialog; closeDialog and the cancel listener clear it, and
   * cancelPay acts on it.
   */
  private static PayDialog instance;

  private ChannelAdapter channelAdapter;

  /**
   * True means item taps are ignored; lockClickEnable sets it, and unlockClickEnable clears it,
   * either from UnlockHandler one second later or from finishPay.
   */
  private boolean isClickEnable = false;

  private final UnlockHandler unlockHandler = new UnlockHandler();

  /**
   * Channel name of the last tapped pay-method 1 channel.
   */
  private String payName = null;

  /**
   * Set by finishPay and reset to false when an item tap starts a new attempt.
   */
  private boolean isFinished = false;

  /**
   * Get the resource ID.
   *
   * @param context context
   * @param name    name of the resource
   * @param type    type of the resources
   */
  private static int getResourceId(Context context, String name, String type) {
    // Resolves the dialog style by name in the host package; getIdentifier gives 0 if it does not
    // exist.
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  /**
   * Constructor.
   *
   * @param context context
   */
  public PayDialog(Context context, String title) {
    super(context, getResourceId(context, "WASdkPayDialogTheme", "style"));
    // The title argument is passed through initView to loadChannels as the product id;
    // showPayDialog supplies the order number here.
    initView(context, title);
  }

  private void finishPay() {
    // Releases the tap lock at once instead of waiting for UnlockHandler, and cancels the shared
    // loading dialog; the pay dialog itself stays open.
    unlockClickEnable();
    if (null != dialog && dialog.isShowing()) {
      dialog.cancel();
      dialog = null;
    }
    isFinished = true;
  }

  public static void cancelPay() {
    if (null != instance) {
      // finishPay runs first, so the lock and loading dialog are cleared before the static
      // instance is dismissed and set to null.
      instance.finishPay();
      instance.closeDialog();
    }
  }

  /**
   * Payment callback.
   */
  private WACallback payCallback = new WACallback() {
    @Override
    public void onSuccess(int code, String message, Object result) {
      // The result object is cast to WAPurchaseResult; a null result passes through as null.
      handleSuccess(code, message, (WAPurchaseResult) result);
    }

    @Override
    public void onError(int code, String message, Object result, Throwable t) {
      handleError(code, message, (WAPurchaseResult) result, t);
    }

    public void handleSuccess(int code, String message, WAPurchaseResult purchaseResult) {
      // 通知支付结果
      if (callback != null) {
        callback.onSuccess(code, message, purchaseResult);
      }
      // finishPay follows the caller's callback, so the loading dialog is still showing while that
      // callback runs.
      finishPay();
    }

    public void handleError(int code, String message, WAPurchaseResult payResult, Throwable t) {
      // 通知支付结果
      if (callback != null) {
        callback.onError(code, message, payResult, t);
      }
      finishPay();
    }

    @Override
    public void onCancel() {
      if (callback != null) {
        callback.onCancel();
      }
      finishPay();
    }
  };

  private Activity getHostActivity() {
    // Accepts the dialog's context if it is an Activity or directly wraps one; deeper wrapper
    // chains are not unwrapped and end in the RuntimeException.
    Context context = getContext();
    if (context instanceof Activity) {
      return (Activity) context;
    } else if (context instanceof ContextWrapper) {
      Context baseContext = ((ContextWrapper) context).getBaseContext();
      if (baseContext instanceof Activity) {
        return (Activity) baseContext;
      }
    }
    throw new RuntimeException("Unable to get Activity.");
  }

  /**
   * Lock item clicks and unlock them again after one second (prevents repeated clicks).
   */
  private void lockClickEnable() {
    isClickEnable = true;
    // Only one unlock message is kept pending. For example, a tap at 0 ms, finishPay at 200 ms and
    // a new tap at 400 ms leave the first message in place, so the lock lifts at 1000 ms, not 1400
    // ms.
    if (unlockHandler.hasMessages(0)) {
      return;
    }
    unlockHandler.sendEmptyMessageDelayed(0, 1000);
  }

  private void showLoading() {
    // Reuses a loading dialog that is already showing, so repeated calls do not stack several of
    // them.
    if (null != dialog && dialog.isShowing()) {
      return;
    }

    // Cancelling the loading dialog closes the pay dialog through closeDialog, which uses dismiss,
    // so the pay dialog's cancel listener and callback.onCancel do not run on this path.
    dialog = LoadingDialog.showLoadingDialog(getContext(), null, true, false, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        closeDialog();
      }
    });
  }

  private void closeDialog() {
    // Acts on the static instance rather than on this, so any PayDialog closes the one currently
    // registered.
    if (null != instance && instance.isShowing()) {
      instance.dismiss();
    }
    instance = null;
  }

  /**
   * Unlock item clicks.
   */
  private void unlockClickEnable() {
    isClickEnable = false;
  }

  /**
   * Open the payment protocol page.
   *
   * @param context  context
   * @param orderNo  order no
   * @param mExtInfo extra info
   * @param callback callback
   */
  public static void showPayDialog(Activity context, String orderNo, String mExtInfo, WACallback callback) {
    // While a PayDialog is showing, further calls are ignored and their callback never fires; the
    // stored order and extra info stay those of the shown dialog.
    if (null != instance && instance.isShowing()) {
      return;
    }
    orderId = orderNo;
    extInfo = mExtInfo;
    // The order number doubles as the title argument and therefore as the product id looked up in
    // loadChannels.
    instance = new PayDialog(context, orderNo);
    instance.showWithCallback(callback);
  }

  public void showWithCallback(WACallback callback) {
    this.callback = callback;
    // Touches outside the window do not cancel the payment.
    this.setCanceledOnTouchOutside(false);
    show();
  }

  /**
   * Initialize the dialog.
   *
   * @param context context
   */
  private void initView(Context context, String title) {
    setContentView(R.layout.wa_sdk_layout_pay_form);
    Window win = getWindow();
    // getWindow can return null, so the size and gravity are applied only when a window exists.
    if (win != null) {
      WindowManager.LayoutParams params = win.getAttributes();
      params.width = WindowManager.LayoutParams.WRAP_CONTENT;
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      params.gravity = Gravity.CENTER;
      win.setAttributes(params);
    }
    // The adapter must exist before loadChannels, which returns early when channelAdapter is null.
    initChannelGrid(context);//Channel list initialization
    loadChannels(title);
    // Any cancel of this dialog clears the static instance and reports onCancel; dismiss calls
    // such as closeDialog bypass this listener.
    setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        PayDialog.instance = null;
        if (callback != null) {
          callback.onCancel();
        }
      }
    });
  }

  /**
   * Initialize payment channel list.
   *
   * @param context context
   */
  private void initChannelGrid(final Context context) {
    findViewById(R.id.wa_sdk_ghgp_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Uses cancel() rather than dismiss() so the listener set in initView reports onCancel.
        PayDialog.this.cancel();
      }
    });
    TextView tv = findViewById(R.id.wa_sdk_recharge);
    GridView listView = findViewById(R.id.wa_sdk_gv_pay_form);
    channelAdapter = new ChannelAdapter(getContext());
    listView.setAdapter(channelAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap while locked is dropped; otherwise the lock, the loading dialog and a fresh
        // isFinished are set before the channel is examined.
        if (isClickEnable) {
          return;
        }
        lockClickEnable();
        showLoading();
        isFinished = false;
        WASdkPayChannel channel = channelAdapter.getItem(position);
        if (channel == null) return;

        int payMethod = channel.getPayMethod();
        // Pay method 1 uses a component named after the channel, 2 the GHGP component, 3 the
        // payment center, 98 PaymentLauncher and 99 the sandbox helper; any other value fails with
        // code 400.
        switch (payMethod) {
          case 1:
            String channelName = channel.getChannelName();
            PayDialog.this.payName = channelName;
            // The component must be both declared supported and creatable; either failure reports
            // -102 with the channel name in the message and then runs finishPay.
            if (WASdkProperties.getInstance().isComponentSupported(channelName, "PAY")) {
              WAIPay WAIPay = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
              if (WAIPay == null) {
                if (payCallback != null)
                  payCallback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
                finishPay();
                return;
              }
              // Only the WECHAT channel schedules a delayed payment report on this path.
              if ("WECHAT".equals(channelName)) {
                PaymentReportManager.getInstance().scheduleDelayedReport();
              }
              // orderId and extInfo are the static values last stored by showPayDialog; the lock
              // and loading dialog stay until payCallback reports an outcome.
              WAIPay.pay(getHostActivity(), orderId, extInfo, payCallback);
            } else {
              if (payCallback != null)
                payCallback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
              finishPay();
            }
            break;
          case 2:
            if (WASdkProperties.getInstance().isComponentSupported("GHGP", "PAY")) {
              WAIPay WAIPay = (WAIPay) WAComponentFactory.createComponent("GHGP", "PAY");
              if (WAIPay == null) {
                if (payCallback != null)
                  payCallback.onError(-102, "GHGP is not supported", null, null);
                finishPay();
                return;
              }
              // GHGP takes the extra info on the channel object rather than as an argument, so it
              // is copied onto the channel before payUI.
              channel.setExtInfo(extInfo);
              WAIPay.payUI(getHostActivity(), channel, payCallback);
              PaymentReportManager.getInstance().scheduleDelayedReport();
            } else {
              if (payCallback != null)
                payCallback.onError(-102, "GHGP is not supported", null, null);
              finishPay();
            }
            break;
          case 3:
            PaymentCenter payCenter = new PaymentCenter();
            // payCallback is not passed to the payment center, so finishPay runs at once after
            // opening it.
            payCenter.openPaymentCenter((Activity) context, channel, extInfo);
            finishPay();
            break;
          case 98:
            channel.setExtInfo(extInfo);
            // finishPay runs right after starting, so the lock and loading dialog are cleared
            // without waiting for payCallback.
            PaymentLauncher.startPayment(channel, payCallback);
            PaymentReportManager.getInstance().scheduleDelayedReport();
            finishPay();
            break;
          case 99:
            // finishPay is not called here; the loading dialog stays until payCallback runs
            // finishPay or cancelPay is called, while UnlockHandler still lifts the tap lock after
            // one second.
            SandboxPayHelper.startSandboxPay(context, channel, extInfo, payCallback);
            break;
          default:
            if (payCallback != null)
              payCallback.onError(400, "Unknown pay method", null, null);
            finishPay();
            break;
        }
      }
    });
  }

  /**
   * Load payment channels.
   *
   * @param productId product ID
   */
  private void loadChannels(String productId) {
    // Each early return leaves the grid as it was: no adapter, no product id, an empty product
    // cache, an unknown product, or a product without channels.
    if (channelAdapter == null) return;
    if (StringUtil.isEmpty(productId)) return;
    if (PayManager.getInstance().isProductCacheEmpty()) return;
    Product product = PayManager.getInstance().getProduct(productId);
    if (product == null || product.getPayChannels().isEmpty()) return;
    channelAdapter.clearChannels(true);
    List<WASdkPayChannel> channelList = product.getPayChannels();
    // Only the keys of the PAY component map are consulted, as the set of available component
    // names.
    Map<?, ?> modules = WASdkProperties.getInstance().getComponentsByModule("PAY");
    for (WASdkPayChannel channel : channelList) {
      String channelName = channel.getChannelName();
      int payMethod = channel.getPayMethod();
      // For example, channels A (method 1), B (method 2) and C (method 3) with only A registered
      // under PAY show A and C; B needs a GHGP entry, and methods other than 1, 2, 3, 98 and 99
      // are always dropped.
      switch (payMethod) {
        case 1:
          if (modules.containsKey(channelName)) {
            channelAdapter.addChannel(channel, true);
          }
          break;
        case 2:
          if (modules.containsKey("GHGP")) {
            channelAdapter.addChannel(channel, true);
          }
          break;
        case 3:
        case 98:
        case 99:
          channelAdapter.addChannel(channel, true);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Payment channel adapter.
   */
  private class ChannelAdapter extends BaseAdapter {

    /**
     * Filled only through addChannel and emptied through clearChannels; getItem indexes it
     * directly, so positions must lie between 0 and getCount() - 1.
     */
    private List<WASdkPayChannel> channels = new ArrayList<WASdkPayChannel>();

    private Context context;

    /**
     * Initialize the adapter.
     *
     * @param context context
     */
    public ChannelAdapter(Context context) {
      this.context = context;
    }

    /**
     * Check if the list contains data.
     *
     * @return Returns true if the list is empty, otherwise returns false.
     */
    @Override
    public boolean isEmpty() {
      return channels.isEmpty();
    }

    /**
     * Add a payment channel.
     *
     * @param channel    payment channel object
     * @param isNotifity whether to refresh data, add operation refresh data, please pass the true
     */
    public void addChannel(WASdkPayChannel channel, boolean isNotifity) {
      // Null channels are skipped, so getView and the tap handler never receive null from getItem.
      if (channel == null) return;
      channels.add(channel);
      // Passing false lets a caller add several channels and refresh once at the end.
      if (isNotifity) {
        notifyDataSetChanged();
      }
    }

    /**
     * Clear the payment channel list.
     *
     * @param isNotifity Whether to refresh data, add operation refresh data, please pass the true
     */
    public void clearChannels(boolean isNotifity) {
      channels.clear();
      if (isNotifity) {
        notifyDataSetChanged();
      }
    }

    @Override
    public int getCount() {
      return channels.size();
    }

    @Override
    public WASdkPayChannel getItem(int position) {
      return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ChannelViewHolder holder;
      // New row views are inflated once and their child views cached in a ChannelViewHolder tag;
      // recycled rows reuse that holder.
      if (convertView == null) {
        holder = new ChannelViewHolder();
        convertView = View.inflate(context, R.layout.wa_sdk_item_pay_form, null);
        holder.logoView = convertView.findViewById(R.id.wa_ghgp_logo);
        holder.progressBar = convertView.findViewById(R.id.wa_ghgp_progress_bar);
        holder.nameView = convertView.findViewById(R.id.wa_sdk_tv_item_pay_form_name);
        convertView.setTag(holder);
      } else {
        holder = (ChannelViewHolder) convertView.getTag();
      }
      final WASdkPayChannel channel = getItem(position);
      String logoUrl = channel.getLogoUrl();
      if (StringUtil.isEmpty(logoUrl)) {
        // Do not load logo, use default background.
        holder.logoView.setImageResource(R.drawable.wa_sdk_shape_default_pay_bg);
        // Display channel name.
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(channel.getChannelName());
        holder.progressBar.setVisibility(View.GONE);
      } else {
        // Load logo, hiding the progress wheel and channel name.
        final ChannelViewHolder finalHolder = holder;
        // The callbacks capture the holder and channel of this bind. On success the name is made
        // INVISIBLE rather than GONE, so it still takes up its space in the row.
        ImageUtils.loadImage(context, logoUrl, holder.logoView, new ImageUtils.ImageLoadCallback() {
          @Override
          public void success() {
            finalHolder.progressBar.setVisibility(View.GONE);
            finalHolder.nameView.setVisibility(View.INVISIBLE);
          }

          @Override
          public void fail(Exception e) {
            finalHolder.logoView.setImageResource(R.drawable.wa_sdk_shape_default_pay_bg);
            finalHolder.nameView.setVisibility(View.VISIBLE);
            finalHolder.nameView.setText(channel.getChannelName());
            finalHolder.progressBar.setVisibility(View.GONE);
          }
        });
      }
      return convertView;
    }
  }

  /**
   * View holder
   */
  private class ChannelViewHolder {
    ProgressBar progressBar;
    ImageView logoView;
    TextView nameView;
  }

  private class UnlockHandler extends Handler {

    public UnlockHandler() {
      // Bound to the main looper, so the delayed unlock runs on the UI thread whichever thread
      // builds the dialog.
      super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Message 0 is the one lockClickEnable posts; other messages are ignored.
        case 0:
          unlockClickEnable();
          break;
        default:
          break;
      }
      super.handleMessage(msg);
    }

  }

}
