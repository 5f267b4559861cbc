package com.privilin.hmcp.rtc.widgets;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.ClipBoardWsMessage;
import com.privilin.hmcp.beans.GPSAuthWsMessage;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.IntentWsMessage;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.ResponseWsMessage;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.WsUploadDownloadBean;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ping.PingManager;

import java.util.Locale;
import java.util.Map;

public class BaseRtcVideoView extends IjkVideoView {
    /**
     * USB vendor and product ids that count as a gamepad even when the device exposes no HID
     * interface. isGamePad checks this list before it looks at interface classes.
     */
    public static final GamePadId[] __GAME_PAD_LIST = new GamePadId[]{
            new GamePadId(0x20bc, 0x5500)
    };
    public static final String TAG = BaseRtcVideoView.class.getSimpleName();

    public IWsMessage mWsMessageManager;

    public boolean isGetCloudServiceSuccess;
    public HmcpManager mHmcpManager;

    public Handler mHmcpHandler;

    public boolean gamepadEventDetected;

    public PointCoord mHatCoord;

    public boolean isNetworkOk;

    public SwitchStreamTypeData switchStreamTypeData;

    public int curConnectState;
    public int curCloudServiceState;//2 云服务成功
    public int mCurrentInputMode;


    public ButtonMappings mCurrentButtonMappings;
    public int pointCode;

    public String mappingVersion;
    public String mUid;//hmcp 的uid

    public String screenResolution;
    public String mResfreshStokenReasons;
    public OnLivingListener mOnLivingListener;
    public OnContronListener mOnContronListener;

    public boolean morePointIsRun;

    public int streamWidth;
    public int streamHeight;

    @Override
    public void handlePermissionResult(String permission, boolean granted) {
        // The callback runs while the map lock is held and is removed afterwards, so each
        // registration answers at most once. A second result for the same permission only logs and
        // returns.
        synchronized (mPermissionCBs) {
            HmPermissionCallback callback = mPermissionCBs.get(permission);
            if (callback == null) {
                Log.e(TAG, "Permission of " + permission + " callback is null.");
                return;
            }
            callback.handlePermissionResult(granted);
            mPermissionCBs.remove(permission);
        }
    }

    //第一个满足条件的手柄
    public boolean hidDeviceInsert() {
        UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);

        Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));
            if (isGamePad(device)) {
                return true;
            }
        }
        return false;
    }

    //判断是否是手柄
    public boolean isGamePad(UsbDevice device) {

        // A listed id wins at once. Otherwise any interface of class 3 is enough, so every USB
        // device with a HID interface counts, not only the listed ids.
        for (GamePadId id : __GAME_PAD_LIST) {
            if (id.vendorId == device.getVendorId()
                    && id.productId == device.getProductId()) {
                return true;
            }
        }

        // 接口类 3 为 HID 设备
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == 3) {
                return true;
            }
        }
        return false;
    }

    public boolean joyStickInsert() {
        InputManager inputManager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
        int[] inputDeviceIds = inputManager.getInputDeviceIds();

        // getInputDevice can return null for an id that disappears between the two calls, and
        // isJoystick treats null as not a joystick.
        for (int i = 0; i < inputDeviceIds.length; i++) {
            InputDevice inputDevice = inputManager.getInputDevice(inputDeviceIds[i]);
            if (isJoystick(inputDevice)) {
                return true;
            }
        }
        return false;
    }

    public boolean isJoystick(InputDevice inputDevice) {
        if (inputDevice == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        }
        LogUtils.d(TAG, "isJoystick: " + inputDevice.getName() + ", source: " + inputDevice.getSources());

        // Every bit of SOURCE_JOYSTICK must be set. A device that shares only some of those bits
        // is rejected.
        return (inputDevice.getSources()
                & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }


    @Override
    public boolean isTurnOffVideo() {
        return turnOffVideo;
    }

    @Override
    public boolean isSwitchAuto() {
        return mSwitchAuto;
    }

    @Override
    public boolean isNetworkOk() {
        return isNetworkOk;
    }

    @Override
    public boolean isLoadingShow() {
        return mLodingShow;
    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        curCloudServiceState = 2;
        this.switchStreamTypeData = switchStreamTypeData;
    }

    /**
     * x and y are hat axes. Only values beyond ±0.5 count, so exactly 0.5 reads as centred. The
     * vertical test runs second and overwrites the horizontal pick, so a diagonal such as (0.8,
     * 0.8) becomes down alone.
     */
    public void mappingProcessDpad(float x, float y) {
        if (TextUtils.isEmpty(mappingVersion)) {
            // 无映射版本：按自定义映射坐标发送触摸事件
            if (mCurrentButtonMappings == null) {
                LogUtils.d(TAG, "mappingProcessDpad but mCurrentButtonMappings is null");
                return;
            }
            PointCoord curPointCoord = null;
            if (x > 0.5) {//右
                curPointCoord = mCurrentButtonMappings.buttonRight;
            } else if (x < -0.5) {//左
                curPointCoord = mCurrentButtonMappings.buttonLeft;
            }

            if (y > 0.5) {//下
                curPointCoord = mCurrentButtonMappings.buttonDown;
            } else if (y < -0.5) {//上
                curPointCoord = mCurrentButtonMappings.buttonUp;
            }

            if (curPointCoord != null) {
                // At most one direction is held at a time. The old point is released (2, as on key
                // up) before the new one is pressed (1, as on key down). An unchanged direction is
                // still released and pressed again on every call.
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
                sendMotionEvent(1, curPointCoord);
                mHatCoord = curPointCoord;
            } else {
                if (mHatCoord != null) {
                    sendMotionEvent(2, mHatCoord);
                    mHatCoord = null;
                }
            }
        } else {
            // 有映射版本：发送方向键对应的按键码
            int curCode = 0;
            if (x > 0.5) {//右
                curCode = 994;
            } else if (x < -0.5) {//左
                curCode = 995;
            }

            if (y > 0.5) {//下
                curCode = 996;
            } else if (y < -0.5) {//上
                curCode = 997;
            }

            // This branch follows the same rule with key codes. pointCode holds the code currently
            // down, and 0 means none.
            if (curCode != 0) {
                if (pointCode != 0) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
                processKey2(curCode, 1);
                pointCode = curCode;
            } else {
                if (pointCode != 0) {
                    processKey2(pointCode, 2);
                    pointCode = 0;
                }
            }
        }
    }

    public void mappingProcessKey(KeyEvent keyEvent, int action) {
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion" + mappingVersion);
        // Without a mapping version, keys go through processKey. With one, they go through
        // processKey2, the same split mappingProcessDpad uses.
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(keyEvent, action);
        } else {
            processKey2(keyEvent, action);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "=====onAttachedToWindow===========");
        registerReceiver();
        mHmRtcAdapter.registerPermissionHandler(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "=====onDetachedFromWindow===========");
        unregisterReceiver();
        // A missing adapter at detach is recorded as an error event instead of throwing.
        if (mHmRtcAdapter != null) {
            mHmRtcAdapter.unRegisterPermissionHandler();
        } else {
            LogUtils.i(TAG, "mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow");
            CountlyUtil.recordErrorEvent("mHmRtcAdapter.unRegisterPermissionHandler failed, cause HmRtcAdapter is null when onDetachedFromWindow");
        }
    }

    @Override
    public void onDestroy() {
        recordLifeCycleEvent("onDestroy");
        //销毁VideoView
        cleanTimer();
        stop();
        PingManager.getInstance().release();
        //销毁UI
        mHmcpHandler.removeCallbacksAndMessages(null);
        if (mHmcpManager != null) {
            mHmcpManager.stopTraceRoute();
            mHmcpManager.stopNetPing();
        }
        // These listeners are cleared before the RTC disconnect, so any read of them during the
        // disconnect sees null.
        mOnLivingListener = null;
        mOnContronListener = null;

        //销毁rtcAdpter
        disconnectRtc(true);
        // The frame callback is detached before the proxy is reset.
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
    }

    @Override
    public void onExitGame() {
        recordLifeCycleEvent("onExitGame");
        if (mListener != null) {
            com.privilin.hmcp.beans.Message mLMessage = new com.privilin.hmcp.beans.Message();
            mLMessage.type = 4;
            MessagePayload payload = new MessagePayload();
            payload.code = 100;
            payload.uid = mUid;
            payload.description = "Exit Privilin cloud";
            mLMessage.payload = payload.toString();
            mListener.onMessage(mLMessage);
        }
    }

    @Override
    public void onFirstFrameArrival() {
        LogUtils.d(TAG, "==HmcpRtcVideoView onFirstFrameArrival");
        mHmcpHandler.sendEmptyMessage(10);
        cloudPlayInfo.reset();
        cleanTimerNoAccess();
        PingManager.getInstance().start();

        mPlayerState = 3;
        mResfreshStokenReasons = "";

        ((WebSocketManager) mWebSocketManager).sendPing2();

        sendScreenBrightness();

        mHmcpHandler.sendEmptyMessage(7);

        super.onFirstFrameArrival();
        startReportClockDiffLatency();


    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Mouse input is reported even while morePointIsRun, because that check comes after this
        // one.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sendInputDevice(2, 1);
        }
        if (morePointIsRun) {
            return false;
        }
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            // The flag is set only when the send succeeds, so a failed start is tried again on the
            // next joystick event.
            if (!gamepadEventDetected && sendMessageToInstance("startGamePad:")) {
                gamepadEventDetected = true;
            }
            sendInputDevice(3, 1);
            // Batched samples are replayed oldest first, and the current position comes last, so
            // the far end receives movement in order. The event is consumed with true.
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                processJoystickInput(event, i);
            }
            // -1 表示当前（非历史）坐标
            processJoystickInput(event, -1);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onGetCloudServiceSuccess(String newServer, boolean isNeedShowToast, String currenteResolutionID) {
        LogUtils.i(TAG, curConnectState + "==onGetCloudServiceSuccess===" + newServer + "====isNeedShowToast===" + isNeedShowToast + " ===mBitRate = " + mBitRate);
        isGetCloudServiceSuccess = true;
        this.mIsFirstGetCloudService = isNeedShowToast;
        // When curConnectState is 1 the speed sync runs instead, and the service state is not set
        // to 2 here.
        if (curConnectState == 1) {
            syncSpeedVsPlay();
        } else {
            // 云服务成功
            curCloudServiceState = 2;
            CloudStateSend(2);
        }
        // An empty resolution id keeps the current resolution and list.
        if (!TextUtils.isEmpty(currenteResolutionID)) {
            this.currenteResolutionID = currenteResolutionID;
            CountlyUtil.mResolutionID = currenteResolutionID;
            setResolutionList(mHmcpManager.getResolutionDatas(), currenteResolutionID, false);
        }


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only portrait with a known screenResolution narrows the view. The height is kept and the
        // width is scaled.
        if (mOrientation != ScreenOrientation.PORTRAIT || TextUtils.isEmpty(screenResolution)) {
            return;
        }

        LogUtils.i(TAG, "setMeasuredDimension : " + screenResolution);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        int newWidth;
        if (streamWidth != 0 && streamHeight != 0) {
            // Example: a 1280x720 stream and a height of 1920 give 720*1920/1280 = 1080, which is
            // then capped at the measured width.
            newWidth = streamHeight * height / streamWidth;
            if (newWidth > width) {
                newWidth = width;
            }
        } else {
            // With no stream size, height²/width is used. In portrait with 1920x1080 that is 3413,
            // so the cap returns the full width.
            newWidth = height * height / width;
            if (newWidth > width) {
                newWidth = width;
            }
        }

        setMeasuredDimension(newWidth, height);
    }

    public void onInputMessageWsServer(String message) {
        LogUtils.d(TAG, "====onInputMessageWsServer=====" + message);
        WsUploadDownloadBean rtcFileDownloadBean = null;
        // Unparseable JSON leaves the bean null and the message is dropped.
        try {
            rtcFileDownloadBean = JSON.parseObject(message, WsUploadDownloadBean.class);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (rtcFileDownloadBean == null) {
            return;
        }
        String eventId = null;
        // The four branches from here to screen_cap need a listener. They set eventId and fall
        // through to the report at the end. Every other branch returns on its own.
        if (TextUtils.equals(rtcFileDownloadBean.type, "share_link")) {
            LogUtils.i(TAG, "cloud-file: " + message);
            String shareUrl = parseShare(message);
            if (TextUtils.isEmpty(shareUrl)) {
                CountlyUtil.recordErrorEvent("onShare is empty data");
                return;
            }
            if (mListener == null) {
                return;
            }
            eventId = "12621";
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "open_camera")) {
            LogUtils.d(TAG, "cloud-file: " + message);
            if (mListener == null) {
                return;
            }
            eventId = "12622";
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "open_gallery")) {
            LogUtils.d(TAG, "cloud-file: " + message);
            if (mListener == null) {
                return;
            }
            eventId = "12623";
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "screen_cap")) {
            LogUtils.d(TAG, "cloud-file: " + message);
            if (mListener == null) {
                return;
            }
            eventId = "12624";
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "image_list")) {
            LogUtils.i(TAG, "cloud-file: " + message);
            // The timer is cancelled first. A list that arrives after the timeout is only
            // recorded, never passed on.
            cancelRequestImageListTimer();
            CountlyUtil.recordEvent("12626", message);
            if (mCloudImageListListener != null) {
                if (!isRequestImageListTimeout) {
                    mCloudImageListListener.onSuccess(message);
                } else {
                    LogUtils.e(TAG, "cloud-file: request image list time out:" + message);
                    CountlyUtil.recordEvent("12626", "request image list time out");
                }
            }
            return;
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "intent") || TextUtils.equals(rtcFileDownloadBean.type, "clipboard") ||
                TextUtils.equals(rtcFileDownloadBean.type, "gps")) {
            LogUtils.i(TAG, "====onInputMessageWsServer=====" + message);
            CountlyUtil.recordEvent("12904", getMessage("===receive WsMessage===" + message));
            if (mRequestManager == null) {
                return;
            }

            BaseWsMessage baseWsMessage = parseData(message);
            if (baseWsMessage == null || mListener == null) {
                return;
            }
            // Responses are settled inside the SDK and never reach the listener.
            if (baseWsMessage instanceof ResponseWsMessage && mWsMessageManager != null) {
                //不需要用户处理，只需要sdk自己处理
                if ("intent".equals(baseWsMessage.type)) {
                    mWsMessageManager.removeSendWsMessage(true, baseWsMessage.mid);
                } else if ("clipboard".equals(baseWsMessage.type)) {
                    mWsMessageManager.cancelCountDownTimer(true, baseWsMessage.mid);
                }
            } else if (baseWsMessage instanceof IntentWsMessage) {
                IntentWsMessage messageNoData = (IntentWsMessage) baseWsMessage;
                mWsMessageManager.notifyResponse(mRequestManager.getCloudId(), mRequestManager.getAccessKeyId(), baseWsMessage.mid);
                mListener.onInterceptIntent(messageNoData.data);
            } else if (baseWsMessage instanceof ClipBoardWsMessage) {
                ClipBoardWsMessage messageNoData = (ClipBoardWsMessage) baseWsMessage;
                notifyClipBoard(messageNoData.data);
            } else if (baseWsMessage instanceof GPSAuthWsMessage) {
                GPSAuthWsMessage messageNoData = (GPSAuthWsMessage) baseWsMessage;
                notifyGPSAuth(messageNoData.data);
            }

            return;
        } else if (TextUtils.equals(rtcFileDownloadBean.type, "android_share") ||
                TextUtils.equals(rtcFileDownloadBean.type, "weixin_share")) {

            processShareMessage(message);
            return;
        } else {
            parseRecordMessage(message);
            return;
        }
        CountlyUtil.recordEvent(eventId);
        mListener.onCloudDeviceStatus(message);


    }

    public void onInstanceConnected() {
        //尝试启动手柄代码
        if (joyStickInsert()) {
            sendMessageToInstance("startGamePad:");
            gamepadEventDetected = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", "
                + event.getKeyCode()
                + "\n event: " + event.getKeyCharacterMap()
                + "\n characters: " + event.getCharacters()
                + "\n unicode: " + event.getUnicodeChar()
                + "\n source: " + event.getSource()
                + "\n string: " + event.toString()
                + "\n scan: " + event.getScanCode()
                + "\n number: " + event.getNumber());

        // In input mode 4 only gamepad buttons are forwarded. Other keys return false without
        // being sent.
        if (mCurrentInputMode == 4) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }
            if (!gamepadEventDetected) {
                // A true result is never reset here, because the send is made only while the flag
                // is false.
                gamepadEventDetected = sendMessageToInstance("startGamePad:");
            }

            LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 1);
        } else {
            // isDelListen is updated before interceptKey, so even an intercepted delete key
            // changes it. It is false while the key is down and true after key up.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = false;
            }
            if (interceptKey(keyCode)) {
                return false;
            }

            int key = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            // Keys without a mapping are sent by their keycode name, with "1" on down and "0" on
            // up.
            if (key != 0) {
                sendKeyboardEvent("keyDown", key);
            } else {
                sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()));
            }
        }

        // Both key handlers always return false, so the event still reaches other handlers.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        if (mCurrentInputMode == 4) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }

            if (!gamepadEventDetected && sendMessageToInstance("startGamePad:")) {
                gamepadEventDetected = true;
            }

            LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 2);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = true;
            }
            if (interceptKey(keyCode)) {
                return false;
            }

            int key = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if (key != 0) {
                sendKeyboardEvent("keyUp", key);
            } else {
                sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
            }
        }
        return false;
    }

}
