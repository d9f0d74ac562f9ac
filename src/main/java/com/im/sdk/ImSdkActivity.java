/*
 * Connects a Cocos2d-x Lua game to a voice chat SDK, covering SDK setup, login into one channel,
 * and recording, recognizing, sending and playing voice messages. Lua passes integer function
 * handles, which are stored in fields and later called on the GL thread through
 * Cocos2dxGLSurfaceView.queueEvent. SDK results arrive in handleMessageEvent, which dispatches on
 * the event code to imSendAudio and imGetText. Those methods run SDK calls on new threads and show
 * toasts through runOnUiThread. The required order is setCurrentActivity, then initImSdk, then
 * login, and only then recording or playback; langDic supplies toast texts set through setValue.
 */
package com.im.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.yaya.gson.Gson;
import com.yunva.im.sdk.lib.YvLoginInit;
import com.yunva.im.sdk.lib.core.YunvaImSdk;
import com.yunva.im.sdk.lib.event.MessageEvent;
import com.yunva.im.sdk.lib.event.MessageEventListener;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ImSdkActivity implements MessageEventListener{

	/**
	 * Lazily created by getInstance and returned on every later call.
	 */
	private static ImSdkActivity imSdkActivity;
	
	/**
	 * Assigned in initImSdk and again on the login-success event; the record, play and send
	 * methods all dereference it, so initImSdk must run before them.
	 */
	private YunvaImSdk yunvaImSdk;
	private String appId = "YOUR_APP_ID";
    /**
     * channelId is the single channel joined at login and the target of sent voice messages;
     * channelName is passed as the ext tag when recording and playing, and returned results are
     * compared against it.
     */
    private String channelId = "0x001";
    private String channelName = "ChannelWorldPage";
    /**
     * Gates the record and recognition events in handleMessageEvent: startAudioRecord sets it true
     * and cancelAudioRecord sets it false, so the results of a cancelled recording are dropped.
     */
    private boolean isAudioRecord = true;
    private List<String> channelList = new ArrayList<String>();
    /**
     * Lua function handles saved for later callbacks: login success, playback, recorded file URL,
     * and recognized text.
     */
    private int mLoginBack;
    private int mPlayBack;
    private static Activity mContext;
    private int mAudioPathBack;
    private int mAudioTextBack;
    /**
     * Toast texts keyed like ImSdk.TooShort, filled by setValue; each lookup falls back to a
     * built-in Chinese message when the key is absent.
     */
    static HashMap<String,String> langDic = null;
	
	public static ImSdkActivity getInstance(){
		if( imSdkActivity == null ){
			imSdkActivity = new ImSdkActivity();
		}
		return imSdkActivity;
	}
	
	private String TAG = "com.im.sdk.ImSdkActivity";

	/**
	 * Must run before initImSdk, login or any toast, because all of them use mContext.
	 */
	public static void setCurrentActivity(Activity activity){
		mContext = activity;
	}


    
    /**
     * Hands the activity and app id to the SDK's application init and caches the SDK instance;
     * langDic is created only once, so repeated calls keep texts already set.
     */
    public void initImSdk() {
		YvLoginInit.context = mContext;
		YvLoginInit.initApplicationOnCreate(mContext.getApplication(), appId);
		yunvaImSdk = YunvaImSdk.getInstance();

		if( langDic == null ){
			langDic = new HashMap<String,String>();
		}
	}
    
	/**
	 * Stores backFunc for the URL callback in imGetText, then on a worker thread stops any
	 * recording in progress before starting a new one tagged with channelName; the outcome only
	 * arrives later as an event.
	 */
	public void startAudioRecord(final int backFunc) {
		Log.i(TAG,"audio start");
		isAudioRecord = true;
        mAudioPathBack = backFunc;
        new Thread(new Runnable() {
            @Override
            public void run() {
                yunvaImSdk.stopAudioRecord();
                boolean start = yunvaImSdk.startAudioRecord("", channelName);
                if (start) {
                	Log.i(TAG,"audio start success");
                }
            }
        }).start();

	}
	

	/**
	 * Stopping makes the SDK emit the record event handled by imSendAudio; backFunc is stored to
	 * receive the recognized text.
	 */
	public void endAudioRecord(final int backFunc) {
        mAudioTextBack = backFunc;
        new Thread(new Runnable() {
            @Override
            public void run() {
                yunvaImSdk.stopAudioRecord();
            }
        }).start();
		Log.i(TAG,"audio end");

	}
	
	/**
	 * Clears isAudioRecord before stopping, so the record event that follows is ignored; type
	 * picks the toast, with 1 meaning too short, 2 meaning timed out, and any other value meaning
	 * cancelled.
	 */
	public void cancelAudioRecord(final int type,final int backFunc) {
		
        isAudioRecord = false;
        new Thread(new Runnable() {

            @Override
            public void run() {
                yunvaImSdk.stopAudioRecord();
            }
        }).start();
        mContext.runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		if (type == 1) {
        			Toast.makeText(mContext, langDic.get("ImSdk.TooShort") != null ? langDic.get("ImSdk.TooShort") : "你说话的时间太短了", Toast.LENGTH_SHORT).show();
        		} else if (type == 2) {
        			Toast.makeText(mContext, langDic.get("ImSdk.TimeOut") != null ? langDic.get("ImSdk.TimeOut") : "抱歉，说话已超时", Toast.LENGTH_SHORT).show();
        		} else {
        			Toast.makeText(mContext, langDic.get("ImSdk.CancelSend") != null ? langDic.get("ImSdk.CancelSend") : "已取消语音发送", Toast.LENGTH_SHORT).show();
        		}
        	}
        });

		Log.i(TAG,"audio cancel");

	}
	
	/**
	 * Plays only when stopping the current playback reports true; mPlayBack changes only if
	 * playAudio starts, so the playback event calls the handle of the last play that started.
	 */
	public void playAudio(final String audioPath, final int backFunc) {
		Log.i(TAG,"audio play");
        new Thread(new Runnable() {
        	@Override
        	public void run() {
        		boolean stop = yunvaImSdk.stopPlayAudio();
                if (stop) {
                    boolean play = yunvaImSdk.playAudio(audioPath, "", channelName);
                    if (play) {
                        mPlayBack = backFunc;
                    }
                }
        	}
        }).start();

	}
	
	/**
	 * Registers this object for SDK events, initializes the SDK with the voice folder and app
	 * version, then binds the user JSON to serverId and channelList on a worker thread,
	 * registering further event codes after that.
	 */
	public void login(String uid, String name,final String serverId,final int backFunc){
        Log.i(TAG, "imSdk login start");
        mLoginBack = backFunc;
        channelList.add(channelId);
        boolean isTest = false;
        MessageEventSource.getSingleton().addLinstener(69633, this);
        MessageEventSource.getSingleton().addLinstener(69635, this);
        // External storage path when mounted, otherwise files/voice/ in app-private storage.
        String path = getVoiceFolder();
        YunvaImSdk.getInstance().init(mContext, appId, path, isTest);
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            String version = packageInfo.versionName;
            YunvaImSdk.getInstance().setAppVesion(version);
            Log.i("", "version=" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only uid and nickname are filled; Gson omits null fields by default, so the other fields
        // stay out of the JSON.
        TtInfo ttInfo = new TtInfo();
        ttInfo.uid = uid; //用户于游戏的ID
        ttInfo.nickname = name; //用户昵称
        final String strInfo = new Gson().toJson(ttInfo);
        
        new Thread(new Runnable() {

            @Override
            public void run() {
                YunvaImSdk.getInstance().Binding(strInfo, serverId, channelList);
            }
        }).start();
	       MessageEventSource.getSingleton().addLinstener(90116, this);
	       MessageEventSource.getSingleton().addLinstener(90118, this);
	       MessageEventSource.getSingleton().addLinstener(102402, this);
	       MessageEventSource.getSingleton().addLinstener(102404, this);
	       MessageEventSource.getSingleton().addLinstener(102409, this);
	       MessageEventSource.getSingleton().addLinstener(90120, this);
	       MessageEventSource.getSingleton().addLinstener(102417, this);
	       MessageEventSource.getSingleton().addLinstener(90128, this);
	       MessageEventSource.getSingleton().addLinstener(102421, this);
	            Log.i(TAG, "imSdk login end");
	}
	
	/**
	 * User profile serialized by Gson and passed to Binding.
	 */
	public class TtInfo{
        String uid;
        String nickname;
        String iconUrl;
        String level;
        String vip;
        String ext;
    }
	
	/**
	 * Handles a finished recording and ignores results whose ext is not channelName. A time of 900
	 * shows the too-short toast, while 1500 passes the 1010 threshold and starts recognition. For
	 * recognition, a RecognizeBean holding channel, path and time travels as ext, and imGetText
	 * reads it back. If recognition cannot start, the file is sent to the channel without text,
	 * with a toast only when that send fails.
	 */
	public void imSendAudio(MessageEvent event) {
        RespInfo msg = event.getMessage();
        final ImAudioRecordResp imAudioRecordResp = (ImAudioRecordResp) msg.getResultBody();
        final String path = imAudioRecordResp.getStrfilepath();
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (imAudioRecordResp.getExt().equals(channelName)) {
                    if (imAudioRecordResp.getTime() >= 1010) {
                        yunvaImSdk.setSpeech_language(1, 0);
                        String ext = new Gson().toJson(new RecognizeBean(channelName, path, imAudioRecordResp.getTime()));
                        // 带语音识别的接口
                        boolean result = yunvaImSdk.startAudioRecognizeAndReturnUrl(path, ext);
                        if (result) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, langDic.get("ImSdk.BeingRecognition") != null ? langDic.get("ImSdk.BeingRecognition") : "正在语音识别...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            boolean sendResult = yunvaImSdk.sendChannelVoiceMessage(imAudioRecordResp.getStrfilepath(), imAudioRecordResp.getTime(), channelId, "", "");
                            if (!sendResult) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, langDic.get("ImSdk.SendErro") != null ? langDic.get("ImSdk.SendErro") : "发送消息失败，请检查网络！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } else {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, langDic.get("ImSdk.TooShort") != null ? langDic.get("ImSdk.TooShort") : "你说话的时间太短了", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }).start();

	}
	
	
	/**
	 * Parses the RecognizeBean that imSendAudio stored in ext and accepts it only if its tag ends
	 * with channelName. On result code 0 it sends the voice message with the recognized text, then
	 * passes the returned URL to mAudioPathBack and the text to mAudioTextBack. Any other code
	 * shows the recognition-failed toast.
	 */
	public void imGetText(final MessageEvent event) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RespInfo msg = event.getMessage();
				final ImAudioRecognizeResp imresp = (ImAudioRecognizeResp) msg.getResultBody();
				final String url = imresp.getUrl();
				final RecognizeBean worldPageRecognize = new Gson().fromJson(imresp.getExt(), RecognizeBean.class);
				if (worldPageRecognize.getTag().endsWith(channelName)) {
					if (msg.getResultCode() == 0) {
						String re_text = imresp.getResultInfo();
						yunvaImSdk.sendChannelVoiceMessage(worldPageRecognize.getUrl(), worldPageRecognize.getTime(), channelId, re_text, "");
						Log.i(TAG,"text="+re_text);
		                // Lua callbacks run on the GL thread through queueEvent rather than
		                // directly on this worker thread.
		                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
		                    @Override
		                    public void run() {
		                    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mAudioPathBack, url);
		                    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mAudioTextBack,re_text);
		                    }
		                });
					} else {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, langDic.get("ImSdk.FailedRecognize") != null ? langDic.get("ImSdk.FailedRecognize") : "抱歉，未能识别您说的语音!", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}).start();

	}
	
	 /**
	  * True only when the external storage state equals MEDIA_MOUNTED; a read-only mount gives
	  * false.
	  */
	 public boolean hasSdcard() {
	        boolean sdState = false;
	        String sdStatus = Environment.getExternalStorageState();
	        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
	            sdState = true;
	        }
	        return sdState;
	    }
	 
	 public String getVoiceFolder() {
	        if (hasSdcard()) {
	            return ImsdkuiConstants.voice_path;
	        } else {
	            String path = mContext.getFilesDir().getAbsolutePath() + File.separator + "voice"
	                    + File.separator;
	            return path;
	        }
	    }
	    
	    /**
	     * True if the folder already exists or mkdirs created it; called on login success so
	     * recordings have a directory.
	     */
	    public boolean createFolder() {
	    	File file = new File(getVoiceFolder());
	        boolean isExist = file.exists() || file.mkdirs(); // 判断是否已存在 或者创建成功
	        return isExist;
	    }
	 
	 	/**
	 	 * Unregisters this listener first so later events are not dispatched here, then logs out,
	 	 * clears the cache and releases the SDK.
	 	 */
	 	public void destroy(){
	        MessageEventSource.getSingleton().removeLinstener(this);
	        yunvaImSdk.logout(); //退出聊天
	        yunvaImSdk.clearCache(); //清除缓存
	        yunvaImSdk.release(); //SDK反初始化，释放资源
	 }

	/**
	 * Called by the SDK event source for each registered code; only four codes have branches and
	 * all others fall to default. The login-success branch refreshes yunvaImSdk, calls
	 * setRecordMaxDuration(60, true), creates the voice folder and reports "success" to the Lua
	 * login handle.
	 */
	@Override
	public void handleMessageEvent(MessageEvent event) {
        int eventType = event.getbCode();
        Log.d(TAG, "imSdk eventType=" + eventType);
        switch (eventType) {
            case 69635:
                Log.d(TAG, "login success");
                yunvaImSdk = YunvaImSdk.getInstance();
                yunvaImSdk.setRecordMaxDuration(60, true);
                createFolder();
        		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
        		        @Override
                        public void run() {
        		          Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginBack, "success");
        		        }
        		    });

                break;
            // Record and recognition results go on only while isAudioRecord is true.
            case 102402:
            	  if (isAudioRecord) {
                      imSendAudio(event);
                  }
                break;
            // Reports "success" to the handle stored by the last play that started.
            case 102404:
        		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
        		        @Override
                        public void run() {
        		          Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPlayBack, "success");
        		        }
        		    });

                break;
            case 102409: // 语音识别回调
                if (isAudioRecord) {
                    imGetText(event);
                }
                break;
            default:
                break;
        }
	}
	
	/**
	 * langDic is created in initImSdk, so that must run before this.
	 */
	public void setValue(String key,String val){
		langDic.put(key, val);
	}
}
