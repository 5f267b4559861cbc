package com.privilin.hmcp.rtmp.widgets;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.ClipBoardWsMessage;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.GPSAuthWsMessage;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.IntentWsMessage;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.ResponseWsMessage;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.WsUploadDownloadBean;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.InputMethodUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;

import generated.outline.text.util.TextBuilder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseRtmpVideoView extends IjkVideoView {

    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    public boolean isNetworkOk;
    public boolean isGetCloudServiceSuccess;
    public int curConnectState;
    public int curCloudServiceState;
    public HmcpManager mHmcpManager;
    public String mUid;
    public String mAppName;
    public String mResfreshStokenReasons;
    public String screenResolution;
    public String mappingVersion;
    public SwitchStreamTypeData switchStreamTypeData;
    public ButtonMappings mCurrentButtonMappings;
    public int mCurrentInputMode;
    public boolean morePointIsRun;
    public Handler mHmcpHandler;
    public OnLivingListener mOnLivingListener;
    public OnContronListener mOnContronListener;
    /**
     * This object is static, so every instance shares it. Resetting it on one view's first frame
     * resets it for all.
     */
    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();

    public IWsMessage mWsMessageManager;

    public int mFPSPeriod = 0;
    public int mBandWidthPeriod = 0;
    public int mBandWidthPeak = 0;
    public int mDecodeTimePeriod = 0;
    public int streamHeight = 0;
    public int streamWidth = 0;

    //游戏手柄
    public int pointCode;
    public PointCoord mHatCoord;
    public boolean gamepadEventDetected;
    /**
     * Devices matching one of these vendor/product pairs count as gamepads even when they have no
     * HID interface.
     */
    public static final GamePadId[] __GAME_PAD_LIST = {
            new GamePadId(8380, 21760)
    };

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData data) {
        // Loading new stream-type data also moves the cloud service state to 2.
        curCloudServiceState = 2;
        this.switchStreamTypeData = data;
    }

    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    @Override
    public void onGetCloudServiceSuccess(String resolution, boolean isNeedShowToast,
                                         String currentResolutionID) {
        LogUtils.i(TAG,curConnectState+"==onGetCloudServiceSuccess===" + resolution + "====isNeedShowToast===" + isNeedShowToast
                + " ===mBitRate = " + mBitRate);

        isGetCloudServiceSuccess = true;
        mIsFirstGetCloudService = isNeedShowToast;
        // If curConnectState is 1, the view syncs speed with playback. In any other state, state 2
        // is recorded and sent instead.
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        }else{
            curCloudServiceState = 2;
            CloudStateSend(2);
        }

        // An empty resolution ID leaves the current resolution and the list untouched.
        if (!TextUtils.isEmpty(currentResolutionID)) {
            this.currenteResolutionID = currentResolutionID;
            CountlyUtil.mResolutionID = currenteResolutionID;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        }
    }

    @Override
    public boolean isLoadingShow() {
        return mLodingShow;
    }

    @Override
    public boolean isSwitchAuto() {
        return mSwitchAuto;
    }

    @Override
    public boolean isTurnOffVideo() {
        return turnOffVideo;
    }

    @Override
    public void handlePermissionResult(String permission, boolean granted) {
    }

    public boolean hidDeviceInsert() {
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> hashMap = manager.getDeviceList();
        for (UsbDevice device : hashMap.values()) {
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));

            if (isGamePad(device)) return true;
        }

        return false;
    }

    public boolean isGamePad(UsbDevice device) {
        for (GamePadId gid : __GAME_PAD_LIST) {
            if (gid.vendorId == device.getVendorId() && gid.productId == device.getProductId())
                return true;
        }

        // Any device with a HID-class interface is treated as a gamepad, so other HID devices such
        // as keyboards also return true.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_HID)
                return true;
        }

        return false;
    }

    public boolean isJoystick(InputDevice inputDevice) {
        if (inputDevice == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        }
        LogUtils.d(TAG, TextBuilder.begin("isJoystick: ").append(inputDevice.getName())
                .append(", source: ").append(inputDevice.getSources()).toString());
        // All bits of SOURCE_JOYSTICK must be present, not just some of them. A null device, which
        // can come from an ID that has gone away, returns false.
        return (inputDevice.getSources() & InputDevice.SOURCE_JOYSTICK)
                == InputDevice.SOURCE_JOYSTICK;
    }

    public boolean joyStickInsert() {
        InputManager im = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
        int[] deviceIds = im.getInputDeviceIds();
        for (int deviceId : deviceIds) {
            if (isJoystick(im.getInputDevice(deviceId))) return true;
        }

        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        LogUtils.i(TAG,"=====onAttachedToWindow===========");
        //注册监听器
        registerReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG,"=====onDetachedFromWindow===========");
        //解注册监听器
        unregisterReceiver();
    }

    @Override
    public void onDraw(Canvas canvas) {/* NOP */}

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mOrientation == ScreenOrientation.PORTRAIT && !TextUtils.isEmpty(screenResolution)) {
            LogUtils.i(TAG, TextBuilder.begin("setMeasuredDimension : ").append(screenResolution).toString());
            int measuredHeight = getMeasuredHeight();
            int measuredWidth = getMeasuredWidth();
            int width;
            // scale the width from the stream's aspect ratio when it is known, never wider than measured
            if (streamWidth != 0 && streamHeight != 0) {
                // Worked example: a 1920x1080 stream (streamWidth 1920, streamHeight 1080) in a
                // 1200x2000 measured box gives 1080*2000/1920 = 1125, and min(1125, 1200) keeps
                // 1125. The multiply happens before the divide so integer division doesn't drop
                // precision early.
                width = Math.min(streamHeight * measuredHeight / streamWidth, measuredWidth);
            } else {
                // Without stream dimensions, the measured box itself supplies the ratio. For
                // 1200x2000 that is 2000*2000/1200 = 3333, which is capped at the measured width
                // of 1200.
                width = Math.min(measuredHeight * measuredHeight / measuredWidth, measuredWidth);
            }
            setMeasuredDimension(width, measuredHeight);
        }
    }

    @Override
    public void onPause() {
        recordLifeCycleEvent("onPause");
        internalScreenShot();
        InputMethodUtil.hideInput();

        // The screenshot and hiding the keyboard happen on every pause. Sound, the UI message and
        // the wake lock are handled only when closeStream is set.
        if (!closeStream) return;

        LogUtils.i(TAG, "===onPause====");
        UiMessageSend((StatusCallbackUtil.getCallbackData(35, "")));
        turnOffSound();

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void onDestroy() {
        recordLifeCycleEvent("onDestroy");
        // Listeners are cleared last, after timers, playback and network probes are stopped, so
        // nothing calls back into them afterwards.
        curConnectState = 0;
        cleanTimer();
        CountDownUtil.cancelAll();
        stop();
        if (mHmcpManager != null) {
            mHmcpManager.stopTraceRoute();
            mHmcpManager.stopNetPing();
        }
        mOnLivingListener = null;
        mOnContronListener = null;
    }

    @Override
    public void onFirstFrameArrival() {
        mHmcpHandler.sendEmptyMessage(10);
        cloudPlayInfo.reset();

        // Timers are cleared and the state is set before statistics start. super runs last, once
        // ping, brightness and both handler messages have gone out.
        cleanTimer();
        mPlayerState = 3;
        mResfreshStokenReasons = "";

        startStastics(mFPSPeriod,mBandWidthPeriod, mBandWidthPeak, mDecodeTimePeriod);
        ((WebSocketManager) mWebSocketManager).sendPing2();
        sendScreenBrightness();

        mHmcpHandler.sendEmptyMessage(7);
        super.onFirstFrameArrival();
    }

    @Override
    public void onPlayerStop() {
        super.onPlayerStop();
    }

    @Override
    public void onPlayerRelease() {
        super.onPlayerRelease();
        stopReportClockDiffLatency();
    }

    @Override
    public void onReceiveMetaInfos(int status, HashMap<String, String> mMetaInfos, List<TipsInfo> mTipsInfo,
                                   Map<String, List<ResolutionInfo>> resolutionMap, List<IntroImageInfo> introImages) {
        LogUtils.i(TAG,"--------------onReceiveMetaInfos--------"+mAppName);
        // The superclass sees every status. Only this one status value loads the metadata, the
        // "RTMP" resolution list and the first intro image.
        super.onReceiveMetaInfos(status, mMetaInfos, mTipsInfo, resolutionMap, introImages);
        switch (status) {
            case -16711936:
                this.mMetaInfos = mMetaInfos;
                this.mTipsInfo = mTipsInfo;
                mResolutionList = resolutionMap.get("RTMP");

                if (introImages != null && introImages.size() > 0)
                    mIntroImageInfo = introImages.get(0);

                speedTest();
                UiMessageSend((StatusCallbackUtil.getCallbackData(33, "")));
                String metaInfoByKey = getMetaInfoByKey("key_map_content_tv");
                TextBuilder.log("--------------onReceiveMetaInfos--------",metaInfoByKey,TAG);
                // Button mappings are built from the "key_map_content_tv" metadata entry, after
                // the speed test has started and the UI has been notified.
                initButtonMappings(metaInfoByKey);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, TextBuilder.join("onKeyDown -----------: ", keyCode, ", ").append(event.getKeyCode())
                .append("\n event: ").append(event.getKeyCharacterMap())
                .append("\n characters: ").append(event.getCharacters())
                .append("\n unicode: ").append(event.getUnicodeChar())
                .append("\n source: ").append(event.getSource())
                .append("\n string: ").append(event.toString())
                .append("\n scan: ").append(event.getScanCode())
                .append("\n number: ").append(event.getNumber())
                .toString());

        // In input mode 4, only gamepad buttons are forwarded and other keys are ignored. In the
        // other modes, keys go out as keyboard events.
        if (mCurrentInputMode == 4) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                // gamepadEventDetected is set only when the start message was actually sent. A
                // failed send is retried on the next gamepad event.
                if (!gamepadEventDetected) {
                    if (sendMessageToInstance("startGamePad:"))
                        gamepadEventDetected = true;
                }

                LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 1);
            } else {
                return false;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // DEL clears isDelListen on key down and sets it again on key up, so the flag is
                // false only while DEL is held.
                isDelListen = false;
            }

            if (interceptKey(keyCode)) return false;

            int passKeyCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            // A PASS key code of 0 means the key has no mapping. Such a key is sent by its
            // KeyEvent name instead, with "1" marking down here and "0" marking up in onKeyUp.
            if (passKeyCode != 0)
                sendKeyboardEvent("keyDown", passKeyCode);
            else
                sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()));
        }

        // This method always returns false, so the key is never consumed here.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        if (mCurrentInputMode == 4) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                if (!gamepadEventDetected) {
                    if (sendMessageToInstance("startGamePad:"))
                        gamepadEventDetected = true;
                }
                LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
                mappingProcessKey(event, 2);
            } else {
                return false;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = true;
            }

            if (interceptKey(keyCode)) return false;

            int passKeyCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if (passKeyCode != 0)
                sendKeyboardEvent("keyUp", passKeyCode);
            else
                sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
        }

        return false;
    }

    public void mappingProcessKey(KeyEvent event, int type) {
        LogUtils.e(TAG, TextBuilder.begin("onKeyDown -----------:mappingProcessKey  mappingVersion")
                .append(mappingVersion).toString());
        // An empty mappingVersion selects processKey, and any other value selects processKey2.
        // mappingProcessDpad branches on the same rule.
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(event,type);
        } else {
            processKey2(event,type);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Mouse input is only reported here. The event still falls through to the checks below.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE)
            sendInputDevice(2, 1);

        // While multi-point input is running, every generic motion event is left unhandled,
        // joystick moves included.
        if (morePointIsRun) return false;

        // Joystick moves are consumed here and never reach the superclass. Batched history samples
        // are replayed oldest first, and index -1 marks the current sample.
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) ==
                InputDevice.SOURCE_JOYSTICK && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!gamepadEventDetected) {
                if (sendMessageToInstance("startGamePad:"))
                    gamepadEventDetected = true;
            }
            sendInputDevice(3, 1);
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                processJoystickInput(event, i);
            }
            processJoystickInput(event, -1);
            return true;
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onExitGame() {
        recordLifeCycleEvent("onExitGame");
        // Without a listener, exiting the game sends no message.
        if (mListener != null) {
            com.privilin.hmcp.beans.Message message = new com.privilin.hmcp.beans.Message();
            message.type = 4;
            MessagePayload messagePayload = new MessagePayload();
            messagePayload.code = 100;
            messagePayload.uid = mUid;
            messagePayload.description = "Exit Privilin cloud";
            message.payload = messagePayload.toString();
            mListener.onMessage(message);
        }
    }

    public void onInputMessageWsServer(String message) {
        TextBuilder.log("====onInputMessageWsServer=====",message,"RecordHelper");
        WsUploadDownloadBean wsDownloadBean = null;
        try {
            wsDownloadBean = JSON.parseObject(message, WsUploadDownloadBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A message that fails to parse leaves wsDownloadBean null and is dropped silently. Any
        // type not matched below goes to parseRecordMessage.
        if (wsDownloadBean != null) {

            if (TextUtils.equals(wsDownloadBean.type, "share_link")) {//云向终端发送的共享请求
                LogUtils.i(TAG,"cloud-file: " + message);
                // A share link whose parsed content is empty is reported as an error and not
                // passed to the listener.
                if (TextUtils.isEmpty(parseShare(message))) {
                    CountlyUtil.recordErrorEvent("onShare is empty data");
                    return;
                }
                if (mListener == null) {
                    return;
                }

                CountlyUtil.recordEvent("12621");
                mListener.onCloudDeviceStatus(message);
            }else if (TextUtils.equals(wsDownloadBean.type, "open_camera")) {//打开摄像头
                TextBuilder.log("cloud-file: ",message,TAG);

                if (mListener == null) {
                    return;
                }

                CountlyUtil.recordEvent("12622");
                mListener.onCloudDeviceStatus(message);
            }else if (TextUtils.equals(wsDownloadBean.type, "open_gallery")) {//打开相册
                TextBuilder.log("cloud-file: ",message,TAG);
                if (mListener == null) {
                    return;
                }

                CountlyUtil.recordEvent("12623");
                mListener.onCloudDeviceStatus(message);
            } else if(TextUtils.equals(wsDownloadBean.type, "screen_cap")) { //云截屏
                TextBuilder.log("cloud-file: ",message,TAG);
                if (mListener == null) {
                    return;
                }

                CountlyUtil.recordEvent("12624");
                mListener.onCloudDeviceStatus(message);
            }else if (TextUtils.equals(wsDownloadBean.type, "image_list")){
                TextBuilder.log("cloud-file: ",message,TAG);
                if (mListener == null) {
                    return;
                }
                // The event is recorded only when mListener is set, yet the image list is
                // delivered to mCloudImageListListener. Once the request has timed out, a late
                // list is logged and not delivered.
                CountlyUtil.recordEvent("12626", message);

                if (mCloudImageListListener != null) {
                    if (!isRequestImageListTimeout){
                        mCloudImageListListener.onSuccess(message);
                    }else {
                        LogUtils.e(TAG, "cloud-file: request image list time out:" + message);
                        CountlyUtil.recordEvent("12626", "request image list time out");
                    }
                }
            } else if (TextUtils.equals(wsDownloadBean.type, "intent")
                    || TextUtils.equals(wsDownloadBean.type, "clipboard")
                    || TextUtils.equals(wsDownloadBean.type, "gps")) {
                LogUtils.i(TAG,"====onInputMessageWsServer====="+message);
                CountlyUtil.recordEvent("12904", getMessage("===receive WsMessage===" + message));

                if (mRequestManager == null) {
                    return;
                }

                BaseWsMessage baseWsMessage = parseData(message);
                if (baseWsMessage == null || mListener == null) {
                    return;
                }

                // Response messages are checked first. For intent and clipboard they clear the
                // pending send or countdown keyed by mid. Other message types are routed by their
                // concrete class.
                if (baseWsMessage instanceof ResponseWsMessage && mWsMessageManager != null) {
                    if ("intent".equals(baseWsMessage.type)) {
                        mWsMessageManager.removeSendWsMessage(true, baseWsMessage.mid);
                    } else if ("clipboard".equals(baseWsMessage.type)) {
                        mWsMessageManager.cancelCountDownTimer(true, baseWsMessage.mid);
                    }
                } else if (baseWsMessage instanceof IntentWsMessage) {
                    mWsMessageManager.notifyResponse(mRequestManager.getCloudId(),
                            mRequestManager.getAccessKeyId(), baseWsMessage.mid);

                    BaseWsMessage intentWsMsg = (IntentWsMessage) baseWsMessage;
                    mListener.onInterceptIntent((String) intentWsMsg.data);
                } else if (baseWsMessage instanceof ClipBoardWsMessage) {
                    notifyClipBoard(((ClipBoardWsMessage) baseWsMessage).data);
                } else if (baseWsMessage instanceof GPSAuthWsMessage) {
                    notifyGPSAuth(((GPSAuthWsMessage) baseWsMessage).data);
                }
            } else if (TextUtils.equals(wsDownloadBean.type, "android_share")
                    || TextUtils.equals(wsDownloadBean.type, "weixin_share")){
                processShareMessage(message);
            } else {
                parseRecordMessage(message);
            }

        }
    }

    public void onInstanceConnected() {
        // Unlike the key and motion paths, this sets the flag whether or not the send succeeds.
        if (joyStickInsert()) {
            sendMessageToInstance("startGamePad:");
            gamepadEventDetected = true;
        }
    }

    /**
     * With an empty mappingVersion, the D-pad maps to screen coordinates from
     * mCurrentButtonMappings. Otherwise it maps to key codes sent through processKey2. Either way
     * at most one direction is held at a time, and it is tracked in mHatCoord or pointCode.
     */
    public void mappingProcessDpad(float x, float y) {
        if (TextUtils.isEmpty(mappingVersion)) {
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }

            PointCoord buttonCoord = null;
            if (x > 0.5) {
                buttonCoord = mCurrentButtonMappings.buttonRight;
            } else if (x < -0.5) {
                buttonCoord = mCurrentButtonMappings.buttonLeft;
            }

            // The vertical check runs after the horizontal one and overwrites it, so a diagonal
            // past 0.5 on both axes counts as up or down only.
            if (y > 0.5) {
                buttonCoord = mCurrentButtonMappings.buttonDown;
            } else if (y < -0.5) {
                buttonCoord = mCurrentButtonMappings.buttonUp;
            }

            PointCoord preHatCoord = mHatCoord;

            // The previous direction is released (type 2) before the new one is pressed (type 1),
            // even when both are the same direction. A held direction therefore produces a release
            // and press pair on every call.
            if (buttonCoord != null) {
                if (preHatCoord != null) {
                    sendMotionEvent(2, preHatCoord);

                    mHatCoord = null;
                }
                sendMotionEvent(1, buttonCoord);

                mHatCoord = buttonCoord;
            } else if (preHatCoord != null) {
                sendMotionEvent(2, preHatCoord);

                mHatCoord = null;
            }
        } else {
            int ukey = 0;
            if (x > 0.5) {
                ukey = 994;
            } else if (x < -0.5) {
                ukey = 995;
            }

            if (y > 0.5) {
                ukey = 996;
            } else if (y < -0.5) {
                ukey = 997;
            }

            int prePointCode = pointCode;

            // This branch follows the same order as the coordinate branch above: release the
            // previous code, then press the new one. A pointCode of 0 means nothing is held.
            if (ukey != 0) {
                if (prePointCode != 0) {
                    processKey2(prePointCode, 2);
                    pointCode = 0;
                }

                processKey2(ukey, 1);
                pointCode = ukey;

            } else if (prePointCode != 0) {
                processKey2(prePointCode, 2);
                pointCode = 0;
            }
        }
    }
}
