package com.privilin.hmcp.rtmp.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.widgets.CountDownTimer;

import outline.helper.text.util.TextBuilder;
import java.util.concurrent.ConcurrentHashMap;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

public class BaseRtmpVideoView extends IjkVideoView {

    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    public boolean isBackground;

    public String mToken;
    public int mPriority;

    public int mAppId;
    public long mHPlayTime;


    public ReconnectAccess mReconnectAccess;
    public TimeOutTask mTimeOutTask;
    public RefreshStokenTask mRefreshStokenTask;
    public RecordCmdResult mRecordResult;
    public String mExtraId;
    public HmcpManager mHmcpManager;
    public String mAppName;
    public OnLivingListener mOnLivingListener;
    public int mAxisStatus;
    public PointCoord mTrackBallL;


    public ConcurrentHashMap<String, String> mapModeEventMap;
    public FPoint dpadPoint;
    public float moveSpeed;
    public int curConnectState;
    public int curCloudServiceState;
    public boolean morePointIsRun;

    /*统计相关数据
    * */
    public int mFPSPeriod;  //统计周期帧率
    public int mBandWidthPeriod;  //统计周期带宽
    public int mBandWidthPeak;  //播放周期峰值带宽
    public int mDecodeTimePeriod;  //统计周期解码时间
    public boolean mIsAhead;


    @Override
    public void startPlay() {

        recordLifeCycleEvent("startPlay");
        UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
        int curNetType = getCurrentNetType();
        // With no network, an error is reported and nothing is initialised.
        if (curNetType < 0) {//网络未连接没有网络
            callbackHmcpError(new ErrorInfo()
                            .put("errorCode", "100099011")
                            .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_error)),
                    6);
            return;
        }


        if (mRequestManager == null) {
            initManager();
        }
        mHmcpManager = HmcpManager.getInstance();


        mHmcpManager.init(getContext(), new OnInitCallBackListener() {
            @Override
            public void success() {

                // The name is cleared before play, so only the first success callback passes it
                // on.
                String appName = mAppName;
                mAppName = "";
                play(mOrientation, mHPlayTime, mPriority, mAppId, appName, mToken, mExtraId, -1.0f);
            }

            @Override
            public void fail(String er) {

                TextBuilder.logDebug("HmcpManager.init fail ", er, TAG);

            }
        });
    }

    @Override
    public void startPlay(boolean isAhead) {
        // The flag is stored in both paths. An existing request manager replays with it instead of
        // starting a new session.
        mIsAhead = isAhead;
        if (mRequestManager != null) {
            mRequestManager.setIsAhead(isAhead);
            rePlay();
        } else {
            startPlay();
        }
    }

    public class TrackBallRMoveThread extends Thread {
        public float x;
        public float y;
        public float mx;
        public float my;
        public float z;
        public float rz;
        public boolean isSend = true;

        public TrackBallRMoveThread(float x, float y) {
            this.mx = x;
            this.my = y;
            this.x = mx;
            this.y = my;
        }

        private float chooseNo(float no) {
            return Math.max(Math.min(no, 1.0f), 0f);

        }

        public void setIsSend(boolean isSend) {
            this.isSend = isSend;
        }

        public void setMoveSp(float deltaX, float deltaY) {
            // In portrait the axes are swapped, and the x delta is negated into rz.
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                this.z = deltaY;
                this.rz = -deltaX;
            } else {
                this.z = deltaX;
                this.rz = deltaY;
            }

        }

        @Override
        public void run() {
            super.run();

            // The entry marks this trackball as held. It is removed only on a normal stop below.
            mapModeEventMap.put("trackBallRMove", "" + x + y);

            // The loop runs until setIsSend(false) is called or a multi-point sequence starts.
            while (isSend) {
                if (morePointIsRun) {
                    break;
                }

                // chooseNo keeps each coordinate in [0, 1]. For example, x = 0.95, moveSpeed = 0.1
                // and z = 1 give 1.05, which is clamped to 1.0, and that value then takes the edge
                // branch below.
                x = chooseNo(x + moveSpeed * z);
                y = chooseNo(y + moveSpeed * rz);

                // Because of the clamp, reaching an edge makes the value exactly 0 or 1. A start
                // point (mx, my) that already lies on 0 or 1 takes this branch on every tick.
                if (x <= 0 || x >= 1 || y <= 0 || y >= 1) {
                    // hit the edge: lift, then press again at the start point and keep moving
                    sendMotionEvent(3, new FPoint(x, y));
                    sendMotionEvent(2, new FPoint(x, y));
                    x = mx;
                    y = my;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + x + " , " + y);
                    sendMotionEvent(1, new FPoint(x, y));

                    x = chooseNo(x + moveSpeed * z);
                    y = chooseNo(y + moveSpeed * rz);
                    sendMotionEvent(3, new FPoint(x, y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
                    sendMotionEvent(3, new FPoint(x, y));
                }

                try {
                    // There is one step every 80 ms, so the point moves moveSpeed * z * 12.5 units
                    // per second along x.
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            LogUtils.e("sendMotionEvent", ":" + x + " , " + y);

            // If morePointIsRun ended the loop, no lift is sent and the "trackBallRMove" entry
            // stays in the map.
            if (!morePointIsRun) {

                sendMotionEvent(3, new FPoint(x, y));
                sendMotionEvent(2, new FPoint(x, y));

                mapModeEventMap.remove("trackBallRMove");
            }

        }
    }

    public class TrackBallTask extends CountDownTimer {

        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The left trackball is lifted only if it is still in state 2, and it is then reset to
            // 0.
            if (mAxisStatus == 2) {
                sendMotionEvent(2, mTrackBallL);
                cacheModeMapEvent(2, 0.0f, 0.0f, mTrackBallL);
                mAxisStatus = 0;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    public class DpadTimer extends CountDownTimer {


        public int keycode, i = 0;
        public PointCoord coord;

        public DpadTimer(long millisInFuture, long countDownInterval, int keycode, PointCoord coord) {
            super(millisInFuture, countDownInterval);

            // In portrait, D-pad keys are rotated a quarter turn to match the screen. Any other
            // keycode leaves keycode at 0, so onTick sends nothing.
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                switch (keycode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_UP;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_DOWN;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        this.keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        this.keycode = KeyEvent.KEYCODE_DPAD_LEFT;
                        break;
                }

            } else {
                this.keycode = keycode;
            }
            this.coord = coord;

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            float xValue, yValue;


            // i grows by one per tick and stops at 4, so the offset reaches the full radius after
            // four ticks. For example, y = 0.5 and ry = 0.2 give 0.45, 0.40, 0.35 and 0.30, and
            // the value then stays at 0.30.
            i = Math.min(++i, 4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:

                    xValue = coord.x;
                    yValue = coord.y + i * (-0.25f) * coord.ry;

                    dpadPoint = new FPoint(xValue, yValue);
                    sendMotionEvent(3, dpadPoint);

                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    xValue = coord.x;
                    yValue = coord.y + i * (0.25f) * coord.ry;
                    dpadPoint = new FPoint(xValue, yValue);
                    sendMotionEvent(3, dpadPoint);

                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    xValue = coord.x + i * (-0.25f) * coord.rx;
                    yValue = coord.y;
                    dpadPoint = new FPoint(xValue, yValue);
                    sendMotionEvent(3, dpadPoint);


                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    xValue = coord.x + i * (0.25f) * coord.rx;
                    yValue = coord.y;
                    dpadPoint = new FPoint(xValue, yValue);
                    sendMotionEvent(3, dpadPoint);

                    break;
            }

        }
    }

    public class MorePointThread extends Thread {

        public long clickTime = 50;// 点击时间间距
        public int moveTime = 18;// 移动速度
        public boolean isDown;
        public PointCoord2 hisPoint;
        public PointCoord coord;

        public MorePointThread(PointCoord coord) {
            super();
            this.coord = coord;

        }

        private void pointMove(PointCoord2 curPoint) throws InterruptedException {

            // The step size is per millisecond of runTime. With runTime 100 and moveTime 18, moves
            // are sent at k = 0, 18, 36, 54, 72 and 90, and then the exact end point is sent.
            float xSpace = (curPoint.x - hisPoint.x) / hisPoint.runTime;
            float ySpace = (curPoint.y - hisPoint.y) / hisPoint.runTime;

            int k = 0;
            while (k < hisPoint.runTime) {
                sendMotionEvent(3, new FPoint(hisPoint.x + k * xSpace, hisPoint.y + k * ySpace));
                mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                k = k + moveTime;
                // The last step is clipped to runTime so the loop never overshoots the target.
                k = Math.min(k, hisPoint.runTime);//每个点路径小于 移动间隔
                Thread.sleep(moveTime);


            }
            sendMotionEvent(3, new FPoint(curPoint.x, curPoint.y));
            mapModeEventMap.put("morePointMove", curPoint.x + "," + curPoint.y);
        }

        private void processMorePoint(PointCoord2 curPoint) throws
                InterruptedException {

            switch (hisPoint.keyType) {
                case 0://抬起
                    reMovePoint();
                    break;
                case 1://移动
                    if (curPoint == null) {
                        reMovePoint();
                        return;
                    }
                    if (!isDown) {
                        sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    pointMove(curPoint);

                    break;
                case 2://点击
                    // A click while a move is still pressed lifts that pointer first, then waits
                    // clickTime before the tap.
                    if (isDown) {
                        sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.remove("morePointMove");
                        Thread.sleep(clickTime);
                    }

                    sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    // After the tap, the point's runTime is spent as a pause before the next
                    // point.
                    Thread.sleep(hisPoint.runTime);

                    break;
                case 3://拖动
                    if (curPoint == null) {
                        reMovePoint();
                        return;
                    }

                    if (!isDown) {
                        sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        isDown = true;
                    }
                    // A drag ends pressed at curPoint, is lifted, and is followed by a tap at the
                    // same spot.
                    pointMove(curPoint);
                    sendMotionEvent(2, new FPoint(curPoint.x, curPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    Thread.sleep(clickTime);
                    sendMotionEvent(1, new FPoint(curPoint.x, curPoint.y));
                    mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                    Thread.sleep(clickTime);
                    sendMotionEvent(2, new FPoint(curPoint.x, curPoint.y));
                    mapModeEventMap.remove("morePointMove");
                    isDown = false;
                    break;
                default:
                    break;
            }

        }

        private void reMovePoint() {
            if (isDown) {
                sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                mapModeEventMap.remove("morePointMove");
            }
            // Clearing morePointIsRun lets trackball and other input resume.
            setMorePointIsRun(false);
        }

        @Override
        public void run() {
            super.run();
            try {

                // Each point is acted on only once the next one is known. The previous point's
                // keyType picks the action, and the current point is the move target.
                for (PointCoord2 curPoint : coord.pointList) {

                    // A runTime of 0 becomes 100 ms. This runs before the point becomes hisPoint,
                    // so pointMove never divides by zero.
                    if (curPoint.runTime == 0) {
                        curPoint.runTime = 100;
                    }
                    if (hisPoint != null) {
                        processMorePoint(curPoint);
                    }
                    hisPoint = curPoint;
                }
                // The final call with null handles the last point. For move and drag it lifts the
                // pointer. The list must hold at least one point, because this call reads
                // hisPoint.
                processMorePoint(null);
                setMorePointIsRun(false);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startRecord() {

        if (mRecordResult != null && mRecordResult.getParm() != null) {
            startRecord(mRecordResult);
        }
    }

    public void startStastics(int fpsPeriod, int bandWidthPeriod, int bandWidthPeak, int decodeTimePeriod) {
        // The call reaches native code only when the first three periods are non-negative.
        // decodeTimePeriod is not checked.
        if (fpsPeriod >= 0 && bandWidthPeriod >= 0 && bandWidthPeak >= 0) {
            IjkMediaPlayer.native_startStastics(fpsPeriod, bandWidthPeriod, bandWidthPeak, decodeTimePeriod);
        }
    }

    public void stopStastics() {
        mFPSPeriod = 0;
        mBandWidthPeriod = 0;
        mBandWidthPeak = 0;
        mDecodeTimePeriod = 0;
        // Passing all zeros to the start call is how statistics are stopped.
        IjkMediaPlayer.native_startStastics(0, 0, 0, 0);
    }

    @Override
    public void stopLiving(String recordToken, OnLivingListener listener) {
        // In the background this returns without calling the listener.
        if (isBackground) {
            return;
        }
        mOnLivingListener = listener;
        requestPrepare();
        String cloudId = HmcpManager.getInstance().getCloudId();

        mRequestManager.requestStopLiving(cloudId, recordToken, listener);
    }

    public void switchResolutionId(String resolutionId, boolean isRotate) {
        setResolutionList(null, resolutionId, isRotate);
    }

    // Starts playback once the connection is ready and the game is not over
    public void syncSpeedVsPlay() {
        // State 3 is reported even when playback does not start.
        CloudStateSend(3);
        curCloudServiceState = 3;
        LogUtils.i(TAG, mIsFirstGetCloudService + ":" + mPlayerState + "--------------- = syncSpeedVsPlay = " + mBitRate
                + "=curConnectState=" + curConnectState);
        // Playback starts only from connect state 1 and not after the game is over (state 5).
        // Setting state 3 afterwards keeps a second call from starting again.
        if (curConnectState != 1) {
            return;
        }
        if (mPlayerState == 5) {
            return;
        }
        start2Play();
        curConnectState = 3;
    }

    public void turnOffVideo() {
        turnOffVideo = true;
        showScreenCover();
    }

    public void turnOnVideo() {
        turnOffVideo = false;
        hideScreenCover();
    }

    @Override
    public void updateGameUID(Bundle params, final OnUpdataGameUIDListener listener) {
        if (null != mRequestManager) {
            mRequestManager.updateGameUID(params, new OnUpdataGameUIDListener() {
                @Override
                public void fail(String msg) {
                    if (null != listener) {
                        listener.fail(msg);
                    }
                }

                @Override
                public void success(boolean is_auto_reconnect) {
                    if (null != listener) {
                        listener.success(is_auto_reconnect);
                    }
                    // The stored token is replaced only on success and only with a non-empty
                    // cToken. params must not be null.
                    if (!TextUtils.isEmpty(params.getString("cToken"))) {
                        mToken = params.getString("cToken");
                    }
                }
            });

        } else {
            // Without a request manager, only an error event is recorded and the listener is never
            // called.
            CountlyUtil.recordErrorEvent(TextBuilder.create("updateGameUID() mRequestManager == null : ").append(Log.getStackTraceString(new Throwable())).toString());
        }
    }

    public void startTimer(long millisInFuture, long countDownInterval, int mode, String url) {
        CountDownTimer countDownTimer = null;
        switch (mode) {
            case 0://刷stoken
                // Each mode cancels its previous timer first, so at most one timer of each kind
                // runs. url is used only by mode 2.
                cancelTimer(mRefreshStokenTask);
                countDownTimer = new RefreshStokenTask(millisInFuture, countDownInterval);
                mRefreshStokenTask = (RefreshStokenTask) countDownTimer;
                break;
            case 1:
                cancelTimer(mReconnectAccess);
                countDownTimer = new ReconnectAccess(millisInFuture, countDownInterval);
                mReconnectAccess = (ReconnectAccess) countDownTimer;
                break;
            case 2:

                cancelTimer(mTimeOutTask);
                countDownTimer = new TimeOutTask(millisInFuture, countDownInterval, url);
                mTimeOutTask = (TimeOutTask) countDownTimer;
                break;

            default:
                // An unknown mode starts nothing.
                return;
        }

        countDownTimer.start();
    }

    @Override
    public void stopAndDismiss(Activity activity, int mArchiveMinSeconds) {
        // This is a static field, so the value is shared by every request manager. It is set
        // before release().
        HmcpRequestManager.mArchiveMinSeconds = mArchiveMinSeconds;
        release();
        if (activity != null) activity.finish();
    }

    @Override
    public void waitStreamUrl(String url) {
        // No stream timer is created in the background.
        if (!isBackground) {
            createTimer(url);
        }

    }

    public class RefreshStokenTask extends CountDownTimer {


        public RefreshStokenTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "===RefreshStokenTask implements Runnable====");
            // No refresh happens once the game is over (player state 5 or connect state 5).
            if (mPlayerState == 5 || (curConnectState == 5)) {
                LogUtils.e(TAG, "===game over no refresh ====");
                return;
            }
            if (mRequestManager != null) {
                // The socket is dropped before a new cloud service is requested.
                disconnectSocketIo(true, true, true);
                UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                mRequestManager.getCloudService(0, 1);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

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
        public boolean equals(Object obj) {

            if (obj instanceof FPoint) {
                FPoint other = (FPoint) obj;
                // Equality uses exact float comparison.
                return (x == other.x) && (y == other.y);
            }
            return false;
        }

        @Override
        public String toString() {
            return TextBuilder.create("( x = ").append(x).append(" , y = ").append(y).append(")").toString();
        }
    }


}
