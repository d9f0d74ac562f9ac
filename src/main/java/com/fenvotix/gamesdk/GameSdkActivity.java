/*
 * Bridges a Cocos2d-x game to the WA SDK proxies, Facebook sharing and Google Play Games for init,
 * login, role data, in-app purchase, account binding, event tracking, achievements, help, consent
 * and account deletion. Most results go back to the game through JniCallback native methods or a
 * Lua function, usually posted with runOnGLThread. init starts the core and pay services and
 * fetches the product list, but Login stays blocked until initSDK sets m_initSuccess. Purchases
 * share the cached product list, a parked-request flag and a static payStartTime throttle that
 * onResume resets. Unlocked achievement IDs are kept in a static list so they are not unlocked
 * twice.
 */
package com.fenvotix.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garveria.permission.Callback;
import com.garveria.permission.PermissionParam;
import com.welneza.ddtank.R;
import com.sdk.common.FacebookSocialService;
import com.sdk.common.SDKSharingVO;
import com.wa.sdk.WAConstants;
import com.wa.sdk.cmp.WACmpProxy;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * 游戏sdk相关的回调类
 *
 */
public class GameSdkActivity extends BaseActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "GameSdkActivity";
	/**
	 * Request code for startResolutionForResult in onConnectionFailed; activityResult does not
	 * check it and forwards every code to WACommonProxy.
	 */
	private static final int RC_SIGN_IN = 9001;

	// appsflyer统计key.
	public static final String mAppsFlyerKey = "YOUR_APPSFLYER_DEV_KEY";

	/**
	 * Set only by initSDK, not by the init callbacks; while false, Login returns without opening
	 * any UI.
	 */
	private boolean m_initSuccess = false;

	public String m_userIdString = "";
	public String m_appNameString = "彈彈堂";
	public String m_serverIdString = "";
	public String m_roleIdString = "";
	public String m_roleLevelString = "";
	/**
	 * Concatenated toString of every SKU from the last successful query; the empty string means
	 * "not fetched yet" to requestProductDetails.
	 */
	public String mProductDetails = "" ;
	public int m_type = 0;

	/**
	 * Null until the first successful inventory query; pay parks its request and triggers a query
	 * while it is null, and a failed query leaves the previous list in place.
	 */
	private List<WASkuDetails> mProductList = null;
	/**
	 * Replaced by each successful queryBindedAccount call.
	 */
	private List<WAAccount>    mAccounts    = null;

	private boolean m_hasCreateFloat = false;
	/**
	 * True while a pay call waits for the product query; both mQueryProductListener outcomes clear
	 * it before replaying or failing the purchase.
	 */
	private boolean m_bBuyRequest = false;
	private String m_payProductIDString = null;
	private String m_payExtInfoString = null;

	/**
	 * Platform string of the last successful login; bindingToPlatform uses it to skip binding the
	 * platform the user is already logged in with.
	 */
	private String m_loginType;
	boolean mLoading = false;

	private boolean isSignInGoogleServive = false;
	private boolean isAutoSignIn = false;
	// Client used to interact with Google APIs.
	private static GoogleApiClient mGoogleApiClient;
	/**
	 * Static, so it starts at class-load time; pay and onResume overwrite it, and pay drops calls
	 * made within 120 ms of it.
	 */
	private static long payStartTime = System.currentTimeMillis();
	//ghw 游戏自定义 事件 获取所有关卡进度 对应的成就：[关卡:成就Key]
	private static final Map<Integer, String> levelMap = new LinkedHashMap<Integer, String>() {{
		// LinkedHashMap keeps these levels in ascending insertion order, which is the order
		// sendGgsTrankEvent walks them.
		put(10, "CgkIgIr54cYYEAIQAQ");
		put(15, "CgkIgIr54cYYEAIQAg");
		put(20, "CgkIgIr54cYYEAIQAw");
		put(25, "CgkIgIr54cYYEAIQBA");
		put(30, "CgkIgIr54cYYEAIQBQ");
		put(35, "CgkIgIr54cYYEAIQBg");
		put(40, "CgkIgIr54cYYEAIQBw");
		put(45, "CgkIgIr54cYYEAIQCA");
		put(50, "CgkIgIr54cYYEAIQCQ");
		put(55, "CgkIgIr54cYYEAIQCg");
		put(60, "CgkIgIr54cYYEAIQCw");
	}};

	/**
	 * IDs are added only from a successful unlock callback, so an ID whose unlock is still in
	 * flight can be requested again by another level event.
	 */
	private static ArrayList<String> achievements = new ArrayList<String>();

	/**
	 * Starts the core SDK and the pay service; both callbacks only log, so success here does not
	 * enable Login — initSDK must still be called.
	 */
	public void  init() {
		try {
			Log.d(TAG,"init+++");
			//  sdk 初始化  ( 带回调监听 )  .
			WACoreProxy.initialize(_gameActivity.get(), new WACallback <Void>() {
				@Override
				public void onCancel() {
					Log.d(TAG,"WACoreProxy.initialize onCancel! ");
				}
				@Override
				public void onSuccess(int requestCode, String message, Void object) {
					Log.d(TAG,"WACoreProxy.initialize success! ");
				}
				@Override
				public void onError(int requestCode, String message, Void object, Throwable tr) {
					Log.e(TAG, " WACoreProxy.initialize get Error ! ===> " +requestCode+ ", msg --> "  + message );
				}
			});

			WAUserProxy.setLoginFlowType(WAConstants.LOGIN_FLOW_TYPE_DEFAULT);

			//  设置调试模式 sdk 日志打印   ( 上线后需要设置为false )  .
			WACoreProxy.setDebugMode(false);

			/**
			 * 内购初始化 sdk
			 */
			WAPayProxy.initialize(_gameActivity.get(), new WACallback<WAResult>() {

				@Override
				public void onCancel(){
					Log.d(TAG,"WAPayProxy.initialize onCancel ");
				}

				@Override
				public void onError(int requestCode, String message, WAResult object, Throwable tr){
					Log.d(TAG,"WAPayProxy.initialize onError " + message + requestCode);
				}

				@Override
				public void onSuccess(int requestCode, String message, WAResult object){
					Log.d(TAG,"WAPayProxy.initialize onSuccess " + message );

					//  SDK初始化成功后拉取商品表
					WAPayProxy.queryInventory(mQueryProductListener);
					return;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "init failed ! ==> " + e.toString() );
		}

	}

	/**
	 * 标记SDK初始化完成
	 */
	public void initSDK() {
		if(m_initSuccess)
			return ;

		//  sdk init end.
		m_initSuccess = true;
		return;
	}


	//  清除登录缓存.
	public static void clearLoginCache() {
		WAUserProxy.clearLoginCache();
	}


	/**
	 * The callback argument is only logged; the login result reaches the game through
	 * mLoginGhwCallback.
	 */
	public void Login(String callback) {
		//  打开登录界面, 结果由 mLoginGhwCallback 回调 .
		Log.d("", "Login callback: " + callback );
		try {
			// Without a prior initSDK call the login UI never opens and the game gets no callback.
			if (!m_initSuccess)
				return;

			WAUserProxy.loginUI(_gameActivity.get(), true, mLoginGhwCallback );
			return ;
		} catch (Exception t) {
			t.printStackTrace();
			LogUtil.e(TAG, "Login failed ! ==> " + t.toString() );
			return ;
		}


	}

	// 获取账号类型
	public String getAccountType() {
		return m_loginType;
	}


	// 游戏进服
	public void gotoGame(String strJsonParams) {

		if (strJsonParams == null || strJsonParams.equals("")) {
			return ;
		}

		try {
			//  游戏上传的数据相关
			Log.d(TAG, strJsonParams );
			JSONObject jsonObject = new JSONObject(strJsonParams);

			if( jsonObject.has("roleId")){
				WACoreProxy.setGameUserId(jsonObject.getString("roleId"));
			}

			if( jsonObject.has("serverId")){
				WACoreProxy.setServerId(jsonObject.getString("serverId"));
			}

			if( jsonObject.has("roleLevel")){
				WACoreProxy.setLevel( Integer.valueOf(jsonObject.getString("roleLevel")) );
			}


		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}
	}


	// 对外接口, 进行Facebook相关的sharing .
	public void sharing( SDKSharingVO param ) {

		sharing( param._link, param._name, param._caption, param._description, param._picture);
	}


	public void sharing(String link, String name, String caption, String description, String picture) {

		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(link))
				.build();
		ShareDialog.show(_gameActivity.get(), content);
	}



	//  对外接口, 进行支付.
	public void pay(final String productID, final String extInfo) {

		try {
			long now = System.currentTimeMillis();
			// Times are in milliseconds: last start at 1000 and a call at 1100 gives 100 < 120 and
			// is dropped; a call at 1200 passes. The timestamp is refreshed before the
			// availability check, so even a call that then returns resets the window.
			if(now - payStartTime  < 120) {
				Log.d(TAG, "pay elapsed time is less then 120 s, please wait!");
				return;
			}

			payStartTime = System.currentTimeMillis();

			Log.d(TAG, "productID="+productID +","+ extInfo );
			if(!WAPayProxy.isPayServiceAvailable(_gameActivity.get())){

				return;
			}

			Log.d(TAG, "productID222="+productID +","+ extInfo );
			// Only the latest productID/extInfo are kept; the query's success handler replays pay
			// with them and clears the flag.
			if (mProductList == null) {
				m_bBuyRequest = true;
				m_payExtInfoString = extInfo;
				m_payProductIDString = productID;

				requestProductDetails("");
				return;
			}

			Log.d(TAG, "productID333="+productID +","+ extInfo );
			if (mProductList != null) {
				WASkuDetails product = null;
				// 查找商品
				for (int i = 0; i < mProductList.size(); i++) {
					product = mProductList.get(i);
					if (product.getSku().equals(productID)) {
						break;
					}
					if (i == (mProductList.size() - 1)) {
						product = null;
						break;
					}
				}

				if (product != null) {
					Log.d(TAG,"WAPayProxy.payUI " + productID );
					WAPayProxy.payUI(_gameActivity.get(), productID, extInfo, new WACallback<WAPurchaseResult>() {
						@Override
						public void onCancel(){
						}

						@Override
						public void onError(int requestCode, String message, WAPurchaseResult object, Throwable tr){
							Log.d(TAG, "Buy onError " + "arg1:" + message + " arg0:" + requestCode);
						}

						@Override
						public void onSuccess(int requestCode, String message, WAPurchaseResult object){
							// Only code 200 is reported to the game; cancel and error produce no
							// pay callback here.
							if(requestCode == 200 ) {
								JniCallback.nativePayCallback(true );
							}

							Log.d(TAG, "Buy onResult "+"arg1" + message );
						}
					});
				}
			}
		} catch (Exception t) {
			t.printStackTrace();
			LogUtil.e(TAG, "call pay has Error ==> " + t.toString() );
			return;
		}
	}


	//  游戏退出.
	public void logout(){

		try{
			WAUserProxy.logout();

			//  调用到游戏后台 .
			((Cocos2dxActivity)_gameActivity.get()).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					JniCallback.nativeLogoutSdkCallback(true);
				}
			});

		}catch (Exception e) {
			LogUtil.e(TAG, "logout catch exception e => " +e.toString() );
			return;
		}
	}

	/**
	 * Only builds the toast; the caller must call show().
	 */
	public static Toast makeSimpleDialog(Activity activity, String msg) {
		Toast toast =  Toast.makeText(activity, msg, Toast.LENGTH_LONG);
		return toast;
	}

	/**
	 * Stores the value 1 under DONOTAUTOSIGNIN in the private GOOGLESERVICE preferences; commit
	 * writes synchronously.
	 */
	void setDonotAutoSignIn() {
		SharedPreferences sp = _gameActivity.get().getSharedPreferences("GOOGLESERVICE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("DONOTAUTOSIGNIN", 1);
		edit.commit();
	}


	@Override
	public void onStart(){
	}


	// 微游戏核心自定义事件传入：eventData 为 json
	public static void sendGhwTrankEvent(final String eventName, float value, final String eventData){
		Log.d("sendGhwTrankEvent", "" + eventName +" " + eventData);

		//ghw 自定义事件
		final WAEvent.Builder builder = new WAEvent.Builder().setDefaultEventName(eventName);
		try {
			if(!eventData.isEmpty()){
				Map<String, Object> eventValues = new HashMap<>();
				JSONObject innerJom = new JSONObject(eventData);
				Iterator<String> iter = innerJom.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String valueText = innerJom.getString(key);

					if(key.equals("itemAmount")) {  // int .
						eventValues.put(key, Integer.valueOf(valueText));
						builder.addDefaultEventValue(key,Integer.valueOf(valueText));

					} else if(key.equals("price")){ // float .
						eventValues.put(key, Float.valueOf(valueText));
						builder.addDefaultEventValue(key,Float.valueOf(valueText));
					} else {
						eventValues.put(key, valueText);
						builder.addDefaultEventValue(key,valueText);
					}
				}
			}


		} catch (Exception e) {
			Log.d("GameActivity", "sendGhwTrankEvent Exception --> " + eventName + " " + eventData);
		}

		// 当前等级达成、上传等级到Sdk后台
		if("ghw_level_achieved".equals(eventName)) {
			WACoreProxy.setLevel( (int) value );
		}

		WAEvent event = builder.build();
		WATrackProxy.trackEvent(_gameActivity.get(), event);

		return;
	}


	@Override
	public void onStop() {
	}


	@Override
	public void onNewIntent(Intent intent){
	}

	@Override
	public void onRestart() {
	}

	/**
	 * Forwards results to WACommonProxy unless a Facebook login set the flag, in which case this
	 * one result is skipped and the flag is cleared.
	 */
	public void activityResult(int requestCode, int resultCode, android.content.Intent data) {

		Log.d("GoogleApiClient","activityResult requestCode: " + requestCode + " resultCode: " + resultCode);

		if(FacebookSocialService.isFacebookLogin == false)
		{
			try {
				WACommonProxy.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		else
		{
			FacebookSocialService.isFacebookLogin = false;
		}

		return;
	}

	public void createFloatButton() {

	}


	public void setShowFloatButton(boolean show) {

	}

	public void showSocial() {

	}

	public static GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public static void setGameUserId(String userId) {
		Log.d("sendGhwTrankEvent", "setGameUserId " + userId);
		WACoreProxy.setGameUserId(userId);
	}

	public static void setServerId(final String serverId) {
		Log.d("sendGhwTrankEvent", "setServerId " + serverId);
		WACoreProxy.setServerId(serverId);
	}

	public static void setNickName(String nickName) {
		Log.d("sendGhwTrankEvent", "setNickName " + nickName);
		WACoreProxy.setNickname(nickName);
	}

	public static void setDebugMode(boolean debug) {
		WACoreProxy.setDebugMode(debug);
	}


	// 游戏切换账号
	public static void openAccountManager() { //switch account

		WAUserProxy.openAccountManager(_gameActivity.get(), new WAAccountCallback() {
			@Override
			public void onLoginAccountChanged( WALoginResult loginResult ) {
				((Cocos2dxActivity)_gameActivity.get()).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						JniCallback.nativeSwitchAccountCallback();
					}
				});

			}

			@Override
			public void onBoundAccountChanged(boolean isBound,  WABindResult bindResult) {
				//  绑定
			}

			@Override
			public void onRealNameAuthChanged(WAResult<WACertificationInfo> certResult) {
				//  实名
			}
		});
	}



	// 登录回调
	private WACallback<WALoginResult> mLoginGhwCallback = new WACallback<WALoginResult>() {
		@Override
		public void onCancel(){
			Log.d(TAG, "onCancel");
		}

		@Override
		public void onError(int requestCode, String message, WALoginResult object, Throwable tr){
			Log.d(TAG, "onError");
		}

		@Override
		public void onSuccess(int requestCode, String message, final  WALoginResult object){
			Log.d(TAG, "Success " + (object.getUserId() == null ? "" : object.getUserId()));
			//  200 表示成功
			if( requestCode == 200 ) {
				try{
					// m_loginType is updated here before the game is notified; each null field is
					// replaced by "" so the native side always receives non-null strings.
					String loginType = m_loginType = object.getPlatform() == null ? "" : object.getPlatform();
					String userId = object.getUserId() == null ? "" : object.getUserId();
					String token = object.getToken() == null ? "" : object.getToken();
					String socialUserId = object.getPlatformUserId() == null ? "" : object.getPlatformUserId();
					String socialToken = object.getPlatformToken() == null ? "" : object.getPlatformToken();

					( (Cocos2dxActivity)_gameActivity.get() ).runOnGLThread( new Runnable() {
						@Override
						public void run() {
							JniCallback.nativeLoginCallback( true, userId, token, socialToken, loginType, socialUserId);
						}
					});

				} catch(Exception e) {
					LogUtil.e(TAG, "login sucess catch Error ! ===> " + e.toString() );
				}
			}
			return;
		}
	};

	//请求商品信息结果回调
	private WACallback<WASkuResult> mQueryProductListener = new WACallback<WASkuResult>() {

		@Override
		public void onCancel(){
		}

		@Override
		public void onError(int requestCode, String message, WASkuResult object, Throwable tr){
			Log.d(TAG, "requestProductDetails result=" + requestCode + message);
			if (m_bBuyRequest) {
				m_bBuyRequest = false;
				JniCallback.nativePayCallback(false);
			}
		}

		@Override
		public void onSuccess(int requestCode, String message, WASkuResult object){
			// Cleared first so a failed query leaves it empty and the next requestProductDetails
			// queries again instead of returning stale text.
			mProductDetails = "";
			Log.d(TAG, "requestProductDetails result=" + requestCode + message);
			boolean bSuccess = false;
			if(requestCode == 200 && object != null) {
				// success
				bSuccess = true;
				mProductList = object.getSkuList();
				for(int i = 0 ; i <mProductList.size(); i++) {
					WASkuDetails p = mProductList.get(i);
					mProductDetails += p.toString();
				}
			}

			if (m_bBuyRequest) {
				if (!bSuccess) {
					m_bBuyRequest = false;
					// A parked purchase whose product query failed shows the getproductfail string
					// and reports a failed payment.
					Toast.makeText(
							_gameActivity.get(),
							_gameActivity.get().getString(R.string.getproductfail),
							Toast.LENGTH_SHORT).show();

					JniCallback.nativePayCallback(false);
				} else {
					m_bBuyRequest = false;
					// The replay is the parked call itself, which the throttle let through already.
					payStartTime = 0;
					pay(m_payProductIDString, m_payExtInfoString);
				}
			} else {
				GameSdkActivity.onRequestProductsDetailsResult(_gameActivity.get(), bSuccess, mProductDetails);
			}

			Log.d(TAG, mProductDetails);
		}
	};

	/**
	 * Returns cached details when present, otherwise queries; if the pay service is unavailable it
	 * returns without any callback to the game.
	 */
	public void requestProductDetails( String strJsonParams ) {

		if( !WAPayProxy.isPayServiceAvailable(_gameActivity.get()) ) {
			return;
		}

		if (mProductDetails.equals("")) {
			Log.d(TAG, "WAPayProxy.queryInventory");
			WAPayProxy.queryInventory(mQueryProductListener);
		} else {
			GameSdkActivity.onRequestProductsDetailsResult(_gameActivity.get(), true, mProductDetails);
		}
	}

	/**
	 * Hands the result to the GL thread; activity must be a Cocos2dxActivity or the cast throws.
	 */
	public static void onRequestProductsDetailsResult(Activity activity, final boolean isSuccess,  final String msg) {

		((Cocos2dxActivity)activity).runOnGLThread(new Runnable() {

			@Override
			public void run() {

				try {
					JniCallback.nativeGetProductDetailsCallback(isSuccess, msg);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

			}
		});

	}

	//  绑定 .
	public void bindingToPlatform( String appType, String appName ) {
		Log.d(TAG, appType + " " + appName);

		String platform ;
		if( appType.equals("FaceBook")) {
			platform = "FACEBOOK";
		} else if (appType.equals("Google")) {
			platform = "GOOGLE";
		} else {
			platform = "WINGA";
		}

		//  绑定当前帐号时, 必须判断 platform != loginType .
		if(!platform.equals(m_loginType) && platform != "WINGA")
		{
			WAUserProxy.bindingAccount(_gameActivity.get(), platform, appName, new WABindCallback() {

				@Override
				public void onCancel() {
					return ;
				}

				@Override
				public void onBindingAccount( String pPlatform, String platformUse) {
					return ;
				}

				@Override
				public void onError(int requestCode, String message, WABindResult object, Throwable tr){
					((Cocos2dxActivity)_gameActivity.get()).runOnGLThread(new Runnable() {
						@Override
						public void run() {

							// On error the game receives the request code as its message string.
							JniCallback.nativeBindingToPlatformCallback( false, String.valueOf(requestCode));
						}
					});
				}

				@Override
				public void onSuccess(int requestCode, String message, WABindResult object){

					//  200 表示成功
					if( requestCode == 200 ) {
						String _retMessage = "";
						// Produces e.g. " pUserID = '123',platform = 'GOOGLE' ".
						_retMessage += String.format(" pUserID = '%s',platform = '%s' ",object.getPlatformUserId(),object.getPlatform());
						final String __retMessage = _retMessage;


						((Cocos2dxActivity)_gameActivity.get()).runOnGLThread(new Runnable() {
							@Override
							public void run() {

								JniCallback.nativeBindingToPlatformCallback( true, __retMessage );
							}
						});

						return ;
					}

					return ;
				}

				@Override
				public void onLoginAccount( String pPlatform ) {
					return ;
				}
			});
		}
	}

	//  查询绑定列表.
	public void queryBindedAccount() {
		WAUserProxy.queryBoundAccount(new WACallback<WAAccountResult>() {

			@Override
			public void onCancel() {
				return ;
			}

			@Override
			public void onError(int requestCode, String message, WAAccountResult object, Throwable tr){
				((Cocos2dxActivity)_gameActivity.get()).runOnGLThread(new Runnable() {
					@Override
					public void run() {

						JniCallback.nativeQueryBindedAccountCallback( false, "");
					}
				});

			}

			@Override
			public void onSuccess(int requestCode, String message, WAAccountResult object){

				//  200 表示成功
				if( requestCode == 200 ) {
					mAccounts = object.getAccounts();
					String _retMessage = "";
					for( int i = 0 ; i < mAccounts.size(); i++ ) {
						WAAccount account = mAccounts.get(i);
						// Each account appends "{ pUserID = 'x', platform = 'GOOGLE'}," so the
						// result ends with a comma; an empty list reports success with "".
						_retMessage += String.format("{ pUserID = '%s',",account.getPlatformUserId());
						_retMessage += String.format(" platform = '%s'},", account.getPlatform());
					}

					final String _retMessageOut = _retMessage;
					((Cocos2dxActivity)_gameActivity.get()).runOnGLThread( new Runnable() {
						@Override
						public void run() {
							JniCallback.nativeQueryBindedAccountCallback( true, _retMessageOut );
						}
					});
				}

				return ;

			}
		});
	}

	//  外部解绑入口 .
	public void unBindAccount( String feature, String appType ) {

		String platform ;
		if( appType.equals("FaceBook")) {
			platform = "FACEBOOK";
		} else if (appType.equals("Google")) {
			platform = "GOOGLE";
		} else {
			platform = "WINGA";
		}

		//  游客账号不提供解绑 .
		if( platform == "WINGA" )
			return ;

		WAUserProxy.unBindAccount( platform, feature, new WACallback<WAResult>() {

			@Override
			public void onSuccess(int requestCode, String message, WAResult object){
				((Cocos2dxActivity)_gameActivity.get()).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						JniCallback.nativeUnBindAccountCallback( true );
					}
				});
			}

			@Override
			public void onCancel() {
				return ;
			}

			@Override
			public void onError(int requestCode, String message, WAResult object, Throwable tr){
				((Cocos2dxActivity)_gameActivity.get()).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						JniCallback.nativeUnBindAccountCallback( false );
					}
				});

			}
		} );
	}


	//  发送 AppsFlyer 事件.
	//  参数格式如下：
	/*
	  1. channels: 渠道列表, 由 "," 分割, 只处理 AF
	  2. event: 事件名
	  3. param: "[allKeys]xxxx||[allValues]bb||[sumValue]cc||[currency]dd||[customerUserID]ee"
		  [allKeys] 与 [allValues] 中的 key/value 由 ";" 分割, 数量一致时才加入事件参数.
		  [sumValue] 不使用.
	 */
	public void doSdkTrackEvent(final String channels, final String event, final String param) {
		Log.d("trackingEvent 1",channels + " " + event + " " + param);

		String allKeys= "", allValues = "";
		String currencykey = "";
		String customerUserIDkey = "";

		try {
			String eventListStr[] = param.split("\\|\\|");
			for( int i = 0 ; i < eventListStr.length ; i++ ) {
				String segment = eventListStr[i];

				// A tag may appear anywhere in a segment and is removed by replace:
				// "[allKeys]a;b||[allValues]1;2||[currency]USD" yields a=1, b=2, currency=USD, all
				// as strings.
				if( segment.indexOf("[allKeys]") >= 0 ) {
					allKeys    = segment.replace("[allKeys]", "");
				} else if ( segment.indexOf("[allValues]") >= 0 ) {
					allValues  = segment.replace("[allValues]","");
				} else if ( segment.indexOf("[sumValue]") >= 0 ) {
					// [sumValue] 不使用
				} else if ( segment.indexOf("[currency]") >= 0 ) {
					currencykey   = segment.replace("[currency]","");
				} else if ( segment.indexOf("[customerUserID]") >= 0 ) {
					customerUserIDkey = segment.replace("[customerUserID]", "");
				}

			}

			Map<String, Object> eventValues = new HashMap<String, Object>();
			if( !allKeys.equals("") && !allValues.equals("") ) {
				String keyArray[] = TextUtils.split(allKeys, ";");   // split.
				String valueArray[] = TextUtils.split(allValues, ";");

				// Unequal key and value counts drop all pairs, while currency and customerUserID
				// are still added below.
				if( keyArray.length > 0 && valueArray.length > 0 && keyArray.length == valueArray.length ) {

					for( int j = 0 ; j < valueArray.length ; j++ ) {
						eventValues.put(keyArray[j], valueArray[j]);
					}
				}
			}

			if(!currencykey.equals("")) {
				eventValues.put( "currency", currencykey);
			}

			if(!customerUserIDkey.equals("")) {
				eventValues.put( "customerUserID", customerUserIDkey);
			}

			// Other channel names are ignored; "AF,AF" sends the event twice, and an empty
			// channels string sends nothing.
			String intentStr[] = TextUtils.split(channels, ",");

			for( int i = 0; i < intentStr.length ; i++ ){

				if ( intentStr[i].equals("AF") ) {
					final WAEvent.Builder builder =  new WAEvent.Builder().setDefaultEventName(event);

					//  appsflyer custom type .
					String channel = "APPSFLYER";
					Log.i("TrackManager", channel + " send " + event);
					builder.setChannelEventName(channel, event);
					builder.setChannelEventValues(channel, eventValues);

					WAEvent waEvent = builder.build();

					WATrackProxy.trackEvent(_gameActivity.get(), waEvent);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}

		return;
	}

	// 外部调用方法.
	public static void openAiHelp() {
		PermissionParam.getParam()
				.setTitle(_gameActivity.get().getString(R.string.permision_title))
				.setMessage(_gameActivity.get().getString(R.string.permision_tip))
				.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.setPermissionsPrompt(false)
				.getPermissionsApply()
				.setOnSuccessErrorListener(new Callback.OnSuccessErrorListener() {
					@Override
					public void onSuccess() {
						afteropenAiHelp();
					}

					@Override
					public void onError(String[] fail) {
						afteropenAiHelp();
					}
				})
				.execute();
		return;
	}

	public static void afteropenAiHelp() {
		// 帮助中心
		Log.d(TAG, "openAiHelp");

		// When the help centre is not enabled, the user gets a toast instead.
		if(WACscProxy.isOpenAiHelp()) {
			WACscProxy.openAiHelpV2();
		} else {
			Toast.makeText( _gameActivity.get(), "Function not open", Toast.LENGTH_LONG).show();
		}
	}

	// 外部调用方法.
	public static void scoringGame() {
		Log.d(TAG, "scoringGame");
		// Results are only logged; the game is not notified.
		WAUserProxy.openReview( _gameActivity.get(), new WACallback<Boolean>() {
					@Override
					public void onSuccess(int requestCode, String message, Boolean result) {
						Log.d(TAG, "onSuccess");
					}

					@Override
					public void onCancel() {
						Log.d(TAG, "onCancel");
					}

					@Override
					public void onError(int requestCode, String message, Boolean result, Throwable tr) {
						Log.d(TAG, "onError");
						if( message != null ) {
							Log.d(TAG, "code :" + requestCode + " message:" + message);
						}
					}
				}
		);
	}

	// 外部隐私同意设置接口.
	public static void openConsent() {
		try {
			WACmpProxy.showConsentPreferences(_gameActivity.get());
		} catch(Exception e) {
			LogUtil.d(TAG, "openConsent catch exception ! ===> " + e.toString() );
		}
	}

	/**
	 * 是否展示删除帐号按钮
	 * return 返回 true 表示 游戏可以展示删除帐号入口, 再调用 delAccount 打开删帐号ui界面.
	 */
	public static boolean bOpenDelAccount() {
		LogUtil.d(TAG, "===> call bOpenDelAccount !" );

		return true;
	}

	/**
	 * 游戏 删除帐号的, 弹出dlg回调.
	 * 通过 callLuaFunctionWithString(callback, strObj) 回调, 返回给游戏的是 json格式
	 */
	public static void delAccount( final int callback) {

		// 利用提示框回调 .
		try {
			WAUserProxy.requestDeleteAccountUI(_gameActivity.get(), new WACallback<WAResult>() {
				@Override
				public void onSuccess(int requestCode, String message, WAResult object) {

					LogUtil.d(TAG,"CallDelAccountUI ===> " + requestCode + ", msg ==> " + message);
					luaCallback( callback,"delAccount", 0, message);
					return;
				}

				@Override
				public void onCancel() {
					//  取消: errorCode: -1 已取消
					LogUtil.d(TAG,"Cancel deleteAccount ---> ");
					luaCallback( callback,"delAccount", -1, "Cancel");
					return;
				}

				@Override
				public void onError(int requestCode, String message, WAResult data, Throwable tr) {
					LogUtil.d(TAG,"DeleteAccount error ---> " + requestCode + ", msg => " + message);
					luaCallback( callback,"delAccount", requestCode, message);

					return;
				}
			});

		} catch( Exception e ) {
			LogUtil.e(TAG, "call delAccount get ErrorMsg ! ==> " + e.toString() );
		}

		return;
	}

	/**
	 * Builds e.g. {"respMethod":"delAccount","code":-1,"retObj":"Cancel"} on the calling thread
	 * and invokes the Lua function with its text on the GL thread.
	 */
	public static void luaCallback( int callback, String respMethod, int code, String retObj ) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("respMethod", respMethod );
			jsonObject.put("code", code );
			jsonObject.put("retObj", retObj);

			((Cocos2dxActivity)_gameActivity.get())
			.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString( callback, jsonObject.toString() ) );

			return ;

		}catch( Exception e ) {
			LogUtil.e(TAG, "luaCallback failed ! ==> " + e.toString() );
			return ;
		}
	}



	public static void showGoogleAchievement() {
		// Passes no achievement ID, so nothing is recorded in achievements.
		WASocialProxy.displayAchievement(_gameActivity.get(), "GOOGLE", googleServiceCallback("showGoogleAchievement", null));
	}

	public static void googleServiceSingIn() {
		WASocialProxy.signInGame(_gameActivity.get(), "GOOGLE", googleServiceCallback("googleServiceSingIn", null));
	}

	// eventData is the level reached: each achievement of levelMap up to it that is not unlocked yet is unlocked.
	public static void sendGgsTrankEvent( String eventName, String eventData ) {
		Log.d(TAG, "sendGgsTrankEvent " + eventName + " " + eventData);
		try {
			// For "27" the entries for 10, 15, 20 and 25 qualify and each not yet recorded is
			// unlocked; 30 and above are skipped. A non-numeric value throws here and nothing is
			// sent.
			int level = Integer.parseInt(eventData);
			for (Map.Entry<Integer, String> entry : levelMap.entrySet()) {
				String achievementId = entry.getValue();
				if (level >= entry.getKey() && !achievements.contains(achievementId)) {
					WASocialProxy.unlockAchievement(_gameActivity.get(), "GOOGLE", achievementId,
							googleServiceCallback("unlockAchievement " + achievementId, achievementId));
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "sendGgsTrankEvent failed ! ==> " + e.toString() );
		}
	}

	// Logs what a Play Games call answered; the achievement it unlocked (if any) is kept in achievements.
	private static <T> WACallback<T> googleServiceCallback(final String call, final String unlockedId) {
		// Generic so one factory serves callbacks of any result type.
		return new WACallback<T>() {
			@Override
			public void onSuccess(int requestCode, String message, T result) {
				Log.d(TAG, call + " onSuccess " + message);
				if (unlockedId != null) {
					achievements.add(unlockedId);
				}
			}

			@Override
			public void onCancel() {
				Log.d(TAG, call + " onCancel");
			}

			@Override
			public void onError(int requestCode, String message, T result, Throwable tr) {
				Log.d(TAG, call + " onError code :" + requestCode + " message:" + message);
			}
		};
	}

	@Override
	public void onResume(){
		// A pay call within 120 ms after resuming is dropped by the throttle.
		payStartTime = System.currentTimeMillis();
	}

	@Override
	public void onDestroy(){
	}

	@Override
	public void onPause(){
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		Log.d("GoogleApiClient","onConnectionFailed " + connectionResult.getErrorCode() + " " + String.valueOf(connectionResult.getErrorCode()) + " " + connectionResult.toString());


		// With a resolution the sign-in flow is started and its result arrives through
		// activityResult; otherwise the user gets a toast.
		if ( connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(_gameActivity.get(), RC_SIGN_IN);
			} catch (Exception e) {
				// There was an error with the resolution intent. Try again.
				if (mGoogleApiClient != null) {
					// Only reconnects when a client has been set; with a null client the failure
					// is swallowed.
					mGoogleApiClient.connect();
				}
			}
		} else {
			Log.e(TAG,"onConnectionFailed errorCode = "+connectionResult.getErrorCode());
			Toast.makeText(_gameActivity.get(), "There was an issue with sign in. Please try again later.", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {

		Log.d("GoogleApiClient","onConnectionSuspended");
	}

}
