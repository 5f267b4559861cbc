package com.privilin.hmcp.rtc.widgets;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportInput;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.websocket.WebSocketConnection;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRtcVideoView extends IjkVideoView {
	public static final String TAG = BaseRtcVideoView.class.getSimpleName();

	/**
	 * HmcpManager manager
	 */
	public HmcpManager mHmcpManager;
	public IWsMessage mWsMessageManager;
	public TransferHelper mTransferHelper;

	public String promptMsg;
	public OnContronListener mOnContronListener;
	public int curConnectState;
	public int curCloudServiceState;
	public int mCurrentInputMode;

	public String screenUrl;
	public String mVInputUrl;

	public long startPlayTime;
	public int mClockDiffUse;

	public SwitchStreamTypeData switchStreamTypeData;
	public boolean isGetCloudServiceSuccess;

	public boolean SASS_SERVER_MAINTENANCE; //用来标记sassserver是否日常维护

	public float mSpeed;

	public String mappingVersion;
	public ButtonMappingUtil buttonMappingUtil;
	public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
	public PointCoord mTrackBallL;
	public PointCoord mTrackBallR;
	public PointCoord buttonDirection;
	public boolean mTrackBallRMove;
	public float moveSpeed;

	public boolean isBackground;

	/**
	 * Last known point per pointer id.
	 */
	public HashMap<Integer, FPoint> mHistoryPoints;

	public static class FPoint {
		public float x;
		public float y;

		public FPoint() {
		}

		public FPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof FPoint) {
				FPoint point = (FPoint) o;
				// Points are equal only when both coordinates match exactly.
				return x == point.x && y == point.y;
			}
			return false;
		}

		@Override
		public String toString() {
			return "( x = " + x + " , y = " + y + ")";
		}
	}

	private void init(Context context) {
		LogUtils.d("HmcpUIManager", "HmcpVideoView.init");
		mHmcpManager = HmcpManager.getInstance();
		initView(context);

		/**
		 * Initialize Ping manager
		 */
		PingManager.getInstance().setContext(context.getApplicationContext());
		/**
		 Default input mode
		 */
		mCurrentInputMode = 1;
	}

	/**
	 * Each manager is created once, and the socket manager first, since the others are built on
	 * it; the player listener is reapplied on every call.
	 */
	private void initManager() {
		LogUtils.i(TAG, "====initManager====");
		if (mWebSocketManager == null) {
			mWebSocketManager = new WebSocketManager(getContext());
		}
		if (mRequestManager == null) {
			mRequestManager = HmcpRequestManager.getInstance(getContext(), this, mWebSocketManager);
		}
		mRequestManager.setHmcpPlayerListener(mListener);
		if (mMessageManager == null) {
			mMessageManager = new MessageManager(getContext(), mWebSocketManager);
		}
		if (mWsMessageManager == null) {
			mWsMessageManager = new WsMessageManager(getContext(), mWebSocketManager);
		}
		cloudPlayInfo.setWebSocketManager((WebSocketManager)mWebSocketManager);
		mWebSocketManager.addObserver(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, mCloudFileManager.getObserver());
	}

	private void initView(Context context) {
		Object objectLog = context;
		// The listener is taken only from a context that implements HmcpPlayerListener; otherwise
		// it is left unchanged.
		if (objectLog instanceof HmcpPlayerListener) {
			mListener = (HmcpPlayerListener) context;
		} else {
			LogUtils.e(TAG,
					"Notice：SDK Need Implement HmcpPlayerListenerD");
		}
		mHistoryPoints = new HashMap<>();
	}

	/**
	 * An empty mapping leaves the input mode untouched, default 1; any mapping switches it to 4.
	 */
	private void initButtonMappings(String mappings) {
		if (TextUtils.isEmpty(mappings)) {
			return;
		}
		mCurrentInputMode = 4;
		buttonMappingUtil = new ButtonMappingUtil();
		buttonMappingUtil.initButtonMappings(mappings);
		mappingVersion = buttonMappingUtil.getVersion();
		// Mappings without a version go through setButtonMapping; versioned ones are read from the
		// event map.
		if (TextUtils.isEmpty(mappingVersion)) {
			setButtonMapping(buttonMappingUtil.getButtonMapping());
		} else {
			// Trackball and direction entries of the versioned mapping table
			mappingEventMap = buttonMappingUtil.getMappingEventMap();
			mTrackBallL = mappingEventMap.get(999);
			mTrackBallR = mappingEventMap.get(998);
			buttonDirection = mappingEventMap.get(993);
			if (mTrackBallL != null) {
				// Zero radii are treated as unset and get the defaults 0.1 and 0.18.
				if (mTrackBallL.rx == 0.0F) {
					LogUtils.d(TAG, "init mTrackBallL.rx");
					mTrackBallL.rx = 0.1F;
				}
				if (mTrackBallL.ry == 0.0F) {
					LogUtils.d(TAG, "init mTrackBallL.ry");
					mTrackBallL.ry = 0.18F;
				}
			}
			if (mTrackBallR != null) {
				// A speed of 0 disables right trackball movement; otherwise that speed is used.
				// With no right trackball entry both fields keep their previous values.
				if (mTrackBallR.sp == 0.0F) {
					mTrackBallRMove = false;
				} else {
					mTrackBallRMove = true;
					moveSpeed = mTrackBallR.sp;
				}
			}
		}
	}

	private void disconnectWebSocket() {
		if (mWebSocketManager != null) {
			LogUtils.i(TAG, "==disconnectWebSocket===");
			mWebSocketManager.cleanOberver();//在disconnect之前禁止回调
			mWebSocketManager.disconnect();
		}
	}

	/**
	 * Does nothing without play data. The access client type is 1 only when the cloud service was
	 * obtained earlier.
	 */
	private void doSwitchStreamType() {
		if (switchStreamTypeData != null) {
			if (switchStreamTypeData.playData != null) {
				int clientType = isGetCloudServiceSuccess ? 1 : 0;
				if(mRequestManager != null) {
					mRequestManager.connect2Access(clientType, false);
				}
				PlayStreamPayloadData playData = switchStreamTypeData.playData;
				curCloudServiceState = 2;
				playPreparation(currentApkType, playData);
				JSONObject object = new JSONObject();
				try {
					// The UI is asked to show the resolution list; a default choice is sent only
					// when resolution info exists.
					object.put("switchResolutionList", true);
					if (playData.resolutionInfo != null) {
						object.put("defaultChoiceId", playData.resolutionInfo.id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UiMessageSend(43, object.toString());
			}
		}
	}

	/**
	 * Without a speed gather mSpeed is the raw rate and the statistics stay 0, so a rate of 3.5
	 * reports "3.5,3.5,0.0,0.0,0.0,<resolution id>,,".
	 */
	private void choiceMaxResolution(float codeRate, SpeedGather resultSpeedGather) {
		StringBuilder result = new StringBuilder();
		String speedList = "";
		float std = 0;
		float median = 0;
		float q = 0;
		mSpeed = codeRate;
		if (resultSpeedGather != null) {
			speedList = resultSpeedGather.getListString();
			std = resultSpeedGather.myStd(codeRate);
			mSpeed = resultSpeedGather.getSpeed(codeRate, std);
			median = resultSpeedGather.getMedian();
			q = resultSpeedGather.getQuarter();
		}

		result.append(codeRate).append(",")
				.append(mSpeed).append(",") // 网络测速值
				.append(std).append(",")
				.append(median).append(",")
				.append(q).append(",")
				.append(currenteResolutionID).append(",")      // 当前测速时，清晰度的ID
				.append("").append(",")
				.append(speedList);
		LogUtils.e(TAG, "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + (int) mSpeed);

		CountlyUtil.recordEvent("12031", result.toString());
	}

	/**
	 * sdkDisplayInfo wins over idcId/idcName, and those two are used only when both are non-empty.
	 * If sdkDisplayInfo is not valid JSON, the empty object "{}" is sent.
	 */
	private void callbackSdkDisplayInfo(PlayStreamPayloadData playData) {
		if ((!TextUtils.isEmpty(playData.idcId) && !TextUtils.isEmpty(playData.idcName)) || playData.sdkDisplayInfo != null) {
			JSONObject object = new JSONObject();
			try {
				if (playData.sdkDisplayInfo != null) {
					object = new JSONObject(playData.sdkDisplayInfo);
				} else {
					object.put("idcId", playData.idcId);
					object.put("idcName", playData.idcName);
				}
			} catch (JSONException e) {
			}
			UiMessageSend(44, object.toString());
		}
	}

	/**
	 * Returns at once if the instance socket is already connected; without a socket manager it
	 * only records an error.
	 */
	private void connect2Instance(final String inputUrl) {
		if (mWebSocketManager != null) {
			if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
				LogUtils.i(TAG, "====start2Play====already connect start play==");
				return;
			}
		} else {
			CountlyUtil.recordErrorEvent("connect2Instance mWebSocketManager == null" + Log.getStackTraceString(new Throwable()));
			return;
		}
		LogUtils.i(TAG, "====start2Play====start connect instance==");

		CountlyUtil.recordEvent("12085", JsonUtil.toJsonString(new ReportInput(URLEncoder.encode(inputUrl))));
		final long time = System.currentTimeMillis();
		if (mRequestManager != null) {
			mRequestManager.setStartNetData("input", inputUrl, time);
		}
		LogUtils.e(WebSocketConnection.TAG,"start connect2Instance, retryTimes="+mInstanceReconnectCount+", inputUrl="+inputUrl);
		// The socket connects to mVInputUrl, not the inputUrl argument, which only feeds the logs
		// and the reports above; the retry below passes mVInputUrl as well.
		mWebSocketManager.connect2Instance(mVInputUrl, new WebSocketManager.SimpleInstanceConnectionHandler() {
			@Override
			public void onClockDiffChange(long diffClock, int diffUse) {
				mClockDiffUse = diffUse;
			}

			@Override
			public void onConnect(boolean success) {
				LogUtils.e(WebSocketConnection.TAG,"onConnect connect2Instance, inputUrl="+inputUrl);
				LogUtils.i(TAG, "====start2Play====onConnect==Success");
				InputMethodUtil.hideInput();
				if (mRequestManager != null) {
					mRequestManager.setResultNetData("input", "success", "", time);
				}
				onInstanceConnected();
				CountlyUtil.recordEvent("10021", "" + (System.currentTimeMillis() - time));
				// Cleared on every successful connect so later disconnects can retry again.
				SASS_SERVER_MAINTENANCE = false;
			}

			@Override
			public void onTextMessage(String res) {
				if (mListener != null) {
					mListener.onInputMessage(res);
				}
				BaseRtcVideoView.this.onInputMessage(res);
			}

			@Override
			public void onFirstDiffClockSuccess(long diffClock) {
				LogUtils.i(TAG, "==start2Play first diff clock success");
			}

			@Override
			public void onHeartBeatSuccess() {
			}

			@Override
			public void onDisconnect(int code, String reason, boolean wasClean) {
				LogUtils.e(WebSocketConnection.TAG,"onDisconnect connect2Instance, inputUrl="+inputUrl);
				LogUtils.i(TAG, "====start2Play===onDisconnect===");
				// While in the background, a dropped input socket is neither reported nor retried.
				if(isBackground){
					return;
				}

				reason = StringUtils.replaceSpecialStr(reason);

				if (mRequestManager != null) {
					mRequestManager.setResultNetData("input", "fail", code + ":" + reason, time);
				}
				// Decides between a full reset with token refresh and a plain reconnect of the
				// same socket.
				boolean refreshToken = isNeedRefreshStoken(0);

				String retryInfo = "";
				if (mInstanceReconnectCount > 0) {
					// The first failure reports only the reason followed by an empty retry note.
					retryInfo = String.format(Locale.getDefault(), "第 %s 次重连失败", mInstanceReconnectCount);
				}
				ReportBaseError reportError = new ReportBaseError(code + "", reason + "," + retryInfo);
				CountlyUtil.recordEvent("10022", JsonUtil.toJsonString(reportError));
				CountlyUtil.recordEvent("12049", JsonUtil.toJsonString(reportError));

				// No reconnect while the server is marked as under maintenance or once a state is
				// 5, the value set after the instance is released or control is lost.
				if (!SASS_SERVER_MAINTENANCE && mPlayerState != 5 && curConnectState != 5) {
					if (refreshToken) {
						LogUtils.d(TAG, "start2Play disconnect and refreshStoken");
						resetState();
						CountlyUtil.recordErrorEvent("input disconnected and refresh stoken");
						disconnectSocketIo(true, false, false);
						refreshStoken(0, "InstanceSocket connect lost", false);
					} else {
						// Each plain retry raises the counter and reconnects after 30 ms.
						mInstanceReconnectCount ++;
						disconnectSocketIo(true, false, false);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								connect2Instance(mVInputUrl);
							}
						},30L);
					}
				}
			}
		});
	}

	private void connectTransferServer() {
		LogUtils.i(TAG, "==== connect Transfer Server ====");
		// Skipped without a socket manager or a screen URL.
		if (mWebSocketManager != null && !TextUtils.isEmpty(screenUrl)) {
			if(mTransferHelper == null){
				getTransferDelegate();
			}
			mWebSocketManager.connect2Transfer(screenUrl,mTransferHelper);
		}
	}

	/**
	 * Message 42 goes to the UI before errorCode is added, so only the release payload carries the
	 * error code. Play time is reported in whole seconds, e.g. 125000 ms gives 125.
	 */
	private void doStateChangeReason(String msg) throws JSONException {
		com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg);
		object = new JSONObject();
		object.put("status", 42);
		object.put("stateChangeReason", jsonObject.getString("stateChangeReason"));
		promptMsg = chooseMsg(jsonObject.getString("errorMsg"), getMetaInfoByKey("prompt_game_over"));
		object.put("errorMsg", promptMsg);
		UiMessageSend(42, object.toString());
		object.put("errorCode", jsonObject.getString("errorCode"));
		release(object.toString());
		mPlayerState = 5;
		// Set after release, this state keeps the input socket from reconnecting.
		sendSceneStopMessage((System.currentTimeMillis() - startPlayTime)/1000, getContext().getString(R.string.privilin_hmcp_scene_open_api_release_instance));
	}

	/**
	 * Reported under the key errorMessage, then play info is reset, the state set to 0 and
	 * playback stopped.
	 */
	private void controlFailed(String errorMsg) {
		object = new JSONObject();
		try {
			object.put("errorMessage", errorMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UiMessageSend(40, object.toString());
		cloudPlayInfo.reset();
		setPlayerState(0);
		this.onStopInternal();
	}

	private void controlLost(PlayStreamPayload playStreamPayload) {
		if (mOnContronListener != null) {
			mOnContronListener.contronLost();
		}
		// State 5 also blocks any later input socket reconnect.
		stopPlay();
		setPlayerState(5);
		this.onStopInternal();
	}

	/**
	 * Sends the final point as action 3, then drops that pointer's history so a reused pointer id
	 * starts fresh.
	 */
	private FPoint calculateUpPointer(MotionEvent motionEvent) {
		FPoint point = calculatePoint(motionEvent);
		sendMotionEvent(3, point);
		LogUtils.d(TAG, "send movePoint : " + point);
		Integer pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
		mHistoryPoints.remove(pointerId);
		return point;
	}

	/**
	 * Clamps a normalized coordinate so it never reaches 1.0: 1.2 and 1.0 both become 0.9999, -0.1
	 * becomes 0, and 0.5 passes through unchanged.
	 */
	private float formatValue(float value) {
		// Clamp into the range [0, 0.9999]
		float min = 0.0F;
		float max = 0.9999F;
		if (value < min) {
			value = min;
		} else if (value >= 1.0F) {
			value = max;
		}
		return value;
	}

	/**
	 * A negative historyPos reads the current sample, otherwise that historical one. Without a
	 * motion range the raw value is returned unfiltered.
	 */
	public static float getCenteredAxis(MotionEvent event,
										InputDevice device, int axis, int historyPos) {
		final InputDevice.MotionRange range =
				device.getMotionRange(axis, event.getSource());

		// A joystick at rest does not always report an absolute position of
		// (0,0). Use the getFlat() method to determine the range of values
		// bounding the joystick axis center.
		if (range != null) {
			final float flat = range.getFlat();
			final float value =
					historyPos < 0 ? event.getAxisValue(axis):
							event.getHistoricalAxisValue(axis, historyPos);

			// Ignore axis values that are within the 'flat' region of the
			// joystick axis center.
			if (Math.abs(value) > flat) {
				return value;
			}
		} else {
			return event.getAxisValue(axis);
		}
		return 0;
	}

	/**
	 * On failure the stop runs before the listener hears the result; the listener is told in both
	 * cases.
	 */
	private void getContronResult(boolean result, String des) {
		if (!result) {
			controlFailed(des);
		}
		if (mOnContronListener != null) {
			mOnContronListener.contronResult(result, des);
		}
	}

	private void forwardMessageToApplication(com.privilin.hmcp.beans.Message message) {
		LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + message.ack);
		// ack 0 marks a message for the application; any other value is taken as an
		// acknowledgement and removed from the resend list.
		if (message.ack == 0) {
			LogUtils.i(TAG, "notify application");
			if (mListener != null) {
				mListener.onMessage(message);
			}
			/**
			 * When the payload reports status 200, send an input device event
			 */
			if (!TextUtils.isEmpty(message.payload)) {
				try {
					JSONObject jsonObject = new JSONObject(message.payload);
					int status = jsonObject.optInt("status", 0);
					if (status == 200) {
						sendInputDevice(4, 3);
					}
				} catch (JSONException e) {
					// A payload that is not JSON is only logged; the listener has already been
					// notified.
					e.printStackTrace();
				}
			}
		} else {
			LogUtils.i(TAG, "this message is send by server, remove message from resend list");
			if (mMessageManager != null) {
				mMessageManager.removeSendMessage(true, message);
			}
		}
	}

	private void callbackSwitchResolutionFailed() {
		sendSceneCredError();
		UiMessageSend(21, "");
	}

	private void hideLoopTips() {}
}
