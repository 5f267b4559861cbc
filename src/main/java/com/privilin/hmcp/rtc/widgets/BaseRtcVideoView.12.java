package com.privilin.hmcp.rtc.widgets;

import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.CountDownTimer;
import shared.util.string.helper.TextBuilder;
import java.util.Locale;

public class BaseRtcVideoView extends IjkVideoView{
    public static final String TAG = BaseRtcVideoView.class.getSimpleName();

    /**
     * 键值映射过来的用户触屏事件映射到的位置
     */
    public PointCoord mTrackBallL;
    public PointCoord mTrackBallR;
    public PointCoord mTrackBallRZ;
    public boolean mTrackBallRMove;

    public boolean mFnDown;

    public int mAxisStatus;        // 左摇杆轴状态
    public int mAxisStatusR;        // 右摇杆轴状态
    public TrackBallTask mTrackBallTask;

    public String mConfigInfo;
    public UserInfo mUserInfo;
    public IntentExtraData mExtraData;
    public int mViewResolutionWidth;//vew原始分辨率
    public int mViewResolutionHeight;
    public boolean isChangeStreamType;
    public long mHPlayTime;//试用时长
    public String mArchiveFromBid;//存档来自区域ID，游戏存档会用到
    public String mArchiveFromUserId;//存档来自用户ID，游戏存档会用到
    public int mComponentType;//播放的游戏方式类型，游戏存档会用到
    public String mAction;//播放的游戏AppchannelDialog，游戏存档会用到
    public String mComponentName;//播放的游戏ComponentName，游戏存档会用到

    public String mAppChannel;
    public int mAppId;
    public String mAppName;
    public boolean mArchived;
    public ButtonMappings mCurrentButtonMappings;
    public int mCurrentInputMode;
    public String mExtraId;
    public int mNoInputLimitTime;
    public String mPayStr;
    public int mPriority;
    public String mProtoData;
    public String mToken;
    public String mUserDeviceInfo;

    // 游戏手柄模式下上一次上报的摇杆和方向键的值
    public float mLastX;
    public float mLastY;
    public float mLastZ;
    public float mLastRZ;
    public float mLastHatX;
    public float mLastHatY;

    public float mInternetSpeed;
    public boolean mIsAllowCompatibleIPV6;

    public class TrackBallTask extends CountDownTimer
    {
        public TrackBallTask(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long l)
        {

        }

        @Override
        public void onFinish()
        {
            if (mAxisStatus==2) {
                // 点不移动    释放一下轴
                sendMotionEvent(2,mTrackBallL);
                // 缓存一下
                cacheModeMapEvent(2,0,0,mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    @Override
    public void playRequest() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation",mOrientation);
        bundle.putLong("playTime",mHPlayTime);
        bundle.putInt("priority",mPriority);
        bundle.putInt("appId",mAppId);
        bundle.putString("appName",mAppName);
        bundle.putString("appChannel",mAppChannel);
        bundle.putString("cToken",mToken);
        bundle.putString("extraId",mExtraId);
        bundle.putString("payStr",mPayStr);
        int bitRate;
        if (mInternetSpeed == -1) {
            bitRate = mBitRate;
        } else {
            bitRate = (int) mInternetSpeed;
        }
        bundle.putInt("bitRate",bitRate);
        bundle.putBoolean("archived",mArchived);
        bundle.putString("protoData",mProtoData);
        bundle.putInt("noInputLimitTime",mNoInputLimitTime);
        bundle.putBoolean("allowCompatibleIpv6",mIsAllowCompatibleIPV6);
        bundle.putInt("viewResolutionWidth",mViewResolutionWidth);
        bundle.putInt("viewResolutionHeight",mViewResolutionHeight);
        bundle.putString("streamType","WEBRTC");
        bundle.putString("archiveFromBid",mArchiveFromBid);
        bundle.putString("archiveFromUserId",mArchiveFromUserId);
        bundle.putInt("componentType",mComponentType);
        bundle.putString("action",mAction);
        bundle.putString("componentName",mComponentName);
        bundle.putString("userDeviceInfo",mUserDeviceInfo);
        specialPlayRequest(bundle);
        if (isChangeStreamType) {
            bundle.putBoolean("is_change_stream_type",true);
        }
        currenteResolutionID = CountlyUtil.mResolutionID;
        mRequestManager.setResolutionID(currenteResolutionID);
        mRequestManager.setUserInfo(mUserInfo);
        mRequestManager.setExtraData(mExtraData);
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.requestData(bundle);
    }

    /**
     * 有的外设可能是上报方向键作为摇杆
     *
     * @param keyCode keycode
     * @param action  action
     */
    public void processDpadInput(int keyCode, int action) {

    }

    /**
     * 摇杆 方向键摇杆输入，如果有
     * @param event event
     * @param source 传给 getCenteredAxis 的历史位置
     */
    public void processJoystickInput(MotionEvent event, int source) {
        // Get the device of the event.
        InputDevice device = event.getDevice();
        if (device == null) {
            // We don't have the device, so we can't do anything with the event.
            return;
        }
        // Read the axis values of the event.
        float x = getCenteredAxis(event, device, MotionEvent.AXIS_X, source);
        float y = getCenteredAxis(event, device, MotionEvent.AXIS_Y, source);

        float z = getCenteredAxis(event, device, MotionEvent.AXIS_Z, source);
        float rotateZ = getCenteredAxis(event, device, MotionEvent.AXIS_RZ, source);
        float mHatX = getCenteredAxis(event, device, MotionEvent.AXIS_HAT_X, source);
        float mHatY = getCenteredAxis(event, device, MotionEvent.AXIS_HAT_Y, source);
        if (mCurrentInputMode == 4) {
            String touchEvent = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f",x,y,mHatX,mHatY);
            TextBuilder.log("processJoystickInput: ",touchEvent,TAG);
            if (mTrackBallL!=null) {
                //左摇杆
                if (x==0 && y==0) {
                    if (mAxisStatus==1) {
                        mAxisStatus = 2;
                        sendMotionEvent(3,mTrackBallL);
                        cancelTimer(mTrackBallTask);
                        //延时松手
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                } else {
                    float x1 = 0.0f;
                    float y1 = 0.0f;
                    if (mAxisStatus!=1) {//touch down
                        LogUtils.d("ButtonMapp","mAxisStatus == ACTION_DOWN_TYPE: "+touchEvent);
                        if (!TrackBallUtil.distencePC(x,y)) {
                            String p[] = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(p[0]);
                            y = Float.parseFloat(p[1]);
                        }
                        if (mOrientation == ScreenOrientation.PORTRAIT) {
                            x1 = mTrackBallL.x + y * mTrackBallL.rx;
                            y1 = mTrackBallL.y - x * mTrackBallL.ry;
                        } else {
                            x1 = mTrackBallL.x + x * mTrackBallL.rx;
                            y1 = mTrackBallL.y + y * mTrackBallL.ry;
                        }
                        sendMotionEvent(3,new FPoint(x1,y1));
                    } else {//touch move
                        if (!TrackBallUtil.distencePC(x,y)) {
                            String p[] = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(p[0]);
                            y = Float.parseFloat(p[1]);
                            x1 = mTrackBallL.x + x * mTrackBallL.rx;
                            y1 = mTrackBallL.y + y * mTrackBallL.ry;
                            sendMotionEvent(3,new FPoint(x1,y1));
                        } else {//touch move
                            x1 = mTrackBallL.x + x * mTrackBallL.rx;
                            y1 = mTrackBallL.y + y * mTrackBallL.ry;
                            sendMotionEvent(3,new FPoint(x1,y1));
                        }
                    }
                }
            }
            if (mTrackBallR!=null) {
                //右摇杆
                if (z==0 && rotateZ==0) {
                    if (mAxisStatusR==1) {
                        mAxisStatusR = 2;

                        if (mTrackBallRMove) {
                            sendTrackBallRMove(false,z,rotateZ);
                        } else {
                            sendMotionEvent(3,mTrackBallR);
                            sendMotionEvent(2,mTrackBallR);

                            cacheModeMapEvent(2,0,0,mTrackBallR);
                        }
                    }
                } else {
                    if (mAxisStatusR!=1) {
                        mAxisStatusR = 1;
                        if (mTrackBallRMove) {
                            sendMotionEvent(1,mTrackBallR);
                            sendTrackBallRMove(true,z,rotateZ);
                        } else {
                            sendMotionEvent(1,mTrackBallR);
                        }

                        cacheModeMapEvent(1,0,0,mTrackBallR);
                    } else {
                        if (mTrackBallR.rx==0) {
                            LogUtils.d(TAG,"init mTrackBallR.rx");
                            mTrackBallR.rx = 0.18f;
                        }
                        if (mTrackBallR.ry==0) {
                            LogUtils.d(TAG,"init mTrackBallR.ry");
                            mTrackBallR.ry = 0.18f;
                        }
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(true,z,rotateZ);
                        } else {
                            float x2 = mTrackBallR.x+z*mTrackBallR.rx;
                            float y2 = mTrackBallR.y+rotateZ*mTrackBallR.ry;
                            sendMotionEvent(3, new FPoint(x2, y2));
                        }
                    }
                }
            }
            if (mTrackBallRZ!=null && mTrackBallRZ.keyCode!=0) {
                //右摇杆
                if (z!=0 || rotateZ !=0) {
                    if (!TrackBallUtil.distencePC(z,rotateZ)) {
                        String p[] = TrackBallUtil.getPCdistence(z, rotateZ);
                        z = Float.parseFloat(p[0]);
                        rotateZ = Float.parseFloat(p[1]);
                    }
                    mTrackBallRZ.x = mTrackBallRZ.oX+z*0.06f;
                    mTrackBallRZ.y = mTrackBallRZ.oY+rotateZ*0.11f;
                    sendMotionEvent(3, new FPoint(mTrackBallRZ.x,mTrackBallRZ.y));
                }

            }
            mappingProcessDpad(mHatX,mHatY);
        } else if (mCurrentInputMode == 1) {
            if (mWebSocketManager == null) {
                return;
            }
            boolean lscreendown = false;
            if (mLastX!=x) {
                mLastX = x;
                lscreendown = true;
            }
            if (mLastY!=y) {
                mLastY = y;
                lscreendown = true;
            }

            boolean rscreendown = false;
            if (mLastZ!=z) {
                mLastZ = z;
                rscreendown = true;
            }
            if (mLastRZ!=rotateZ) {
                mLastRZ = rotateZ;
                rscreendown = true;
            }

            if (lscreendown || rscreendown) {
                String touchEvent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f",x,y,z,rotateZ);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,touchEvent);
                if (lscreendown && x==0 && y==0) {
                    downEventMap.remove("gamePadTrackBallL");
                } else if (lscreendown) {
                    String tmp = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f",0.0f,0.0f,z,rotateZ);
                    downEventMap.put("gamePadTrackBallL", tmp);
                }
                if (rscreendown && z==0 && rotateZ==0) {
                    downEventMap.remove("gamePadTrackBallR");
                } else if (rscreendown) {
                    String tmp = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f",x,y,0.0f,0.0f);
                    downEventMap.put("gamePadTrackBallR", tmp);
                }
            }

            boolean updown = false;
            if (mLastHatX!=mHatX) {
                mLastHatX = mHatX;
                updown = true;
            }
            if (mLastHatY!=mHatY) {
                mLastHatY = mHatY;
                updown = true;
            }
            if (updown) {
                String touchEvent = String.format(Locale.US, "",mHatX);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,touchEvent);
                touchEvent = String.format(Locale.US, "",mHatY);
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,touchEvent);
                if (mHatY==0 && mHatX==0) {
                    downEventMap.remove("gamePadABS");
                } else {
                    downEventMap.put("gamePadABS", "");
                }
            }
        }
    }

    /**
     * 按键事件处理
     *
     * @param event  键盘事件 {@link KeyEvent}
     * @param action 键盘行为 1 按下，2 抬起
     * @return 是否消耗该键盘事件
     */
    public boolean processKey(KeyEvent event, int action) {
        if (event.getRepeatCount() != 0)
            return false;
        if (mCurrentButtonMappings == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (mCurrentButtonMappings.buttonFn == keyCode) {
            if (action == 1) {
                mFnDown = true;
            } else {
                mFnDown = false;
            }
            return true;
        }
        PointCoord pointCoord = getMapPointCoord(keyCode);
        if (pointCoord == null) {
            return false;
        }
        if (mTrackBallR==null) {
            if (action == 1) {
                if (mTrackBallRZ.keyCode==0) {
                    mTrackBallRZ.x = mTrackBallRZ.oX = pointCoord.x;
                    mTrackBallRZ.y = mTrackBallRZ.oY = pointCoord.y;
                    mTrackBallRZ.keyCode = keyCode;
                }
            } else if (action == 2) {
                if (mTrackBallRZ.keyCode==keyCode) {
                    mTrackBallRZ.keyCode = 0;
                    sendMotionEvent(action, new FPoint(mTrackBallRZ.x,mTrackBallRZ.y));
                    cacheModeMapEvent(action,mTrackBallRZ.x,mTrackBallRZ.y,null);
                    return true;
                }
            }
        }
        boolean rst = sendMotionEvent(action, pointCoord);
        if (rst) {
            cacheModeMapEvent(action, pointCoord.x, pointCoord.y, null);
        }
        return rst;
    }

    public void processKey2(int keyCode, int action) {
        KeyEvent keyEvent = new KeyEvent(action,keyCode);
        processKey2(keyEvent,action);
    }
    public static class FPoint {
        public float x;
        public float y;

        public FPoint(){}
        public FPoint(float x,float y) {
            this.x = x;
            this.y = y;
        }
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FPoint) {
                FPoint point = (FPoint) obj;
                return x == point.x && y == point.y;
            }
            return false;
        }

        @Override
        public String toString() {
            return TextBuilder.create("")
                .append(x).append("")
                .append(y).append(")")
                .toString();
        }
    }
}
