package com.privilin.hmcp.rtc.widgets;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.util.concurrent.ConcurrentHashMap;

public class BaseRtcVideoView extends IjkVideoView {
    public static final String TAG = BaseRtcVideoView.class.getSimpleName();
    public String mToken;
    public int curConnectState;
    public boolean isGetCloudServiceSuccess;
    public boolean morePointIsRun;
    public boolean isBackground;
    public Handler mHmcpHandler;

    // 控制轨迹球
    public int mAxisStatus;
    public float moveSpeed; // 轨迹球移动速度
    public PointCoord mTrackBallL;

    public FPoint dpadPoint;

    public static class FPoint {
        public float x, y;

        public FPoint() {
        }

        public FPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object obj) {
            // Coordinates are compared exactly, with no tolerance.
            if (obj instanceof FPoint) {
                return ((FPoint) obj).x == x && ((FPoint) obj).y == y;
            }
            return false;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }


    @Override
    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener) {
        if (mRequestManager != null) {
            mRequestManager.updateGameUID(bundle, new OnUpdataGameUIDListener() {

                @Override
                public void fail(String s) {
                    if (listener != null)
                        listener.fail(s);
                }

                @Override
                public void success(boolean s) {
                    // The token is kept only after a successful update, and only if the bundle
                    // carries a non-empty cToken. Otherwise mToken stays unchanged.
                    if (listener != null)
                        listener.success(s);
                    //取出cToken
                    if (!TextUtils.isEmpty(bundle.getString("cToken"))) {
                        mToken = bundle.getString("cToken");
                    }
                }
            });
        } else {
            // Without a request manager the listener is never called. The failure is only
            // recorded.
            CountlyUtil.recordErrorEvent("updateGameUID() mRequestManager == null : " + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void waitStreamUrl(String ip) {
        // No stream-url timer is started while the view is in the background.
        if (!isBackground) {
            createTimer(ip);
        }
    }

    /**
     * Holds a touch that keeps moving in the direction set by setMoveSp until setIsSend(false) is
     * called. mx and my are the point it restarts from at an edge.
     */
    public class TrackBallRMoveThread extends Thread {
        public float mx;
        public float my;
        public float x, y;
        public boolean isSend = true;
        public float rz;
        public float z;

        public TrackBallRMoveThread(float xpos, float ypos) {
            mx = xpos;
            my = ypos;
            x = mx;
            y = my;
        }

        public void setIsSend(boolean isTrue) {
            isSend = isTrue;
        }


        /**
         * In portrait the stick axes turn a quarter turn: rx = 1, ry = 0 gives z = 0, rz = -1,
         * moving the touch toward smaller y.
         */
        public void setMoveSp(float rx, float ry) {
            if (mOrientation == ScreenOrientation.PORTRAIT) {
                this.z = ry;
                this.rz = -rx;
            } else {
                this.z = rx;
                this.rz = ry;
            }

        }

        @Override
        public void run() {
            super.run();
            mapModeEventMap.put("trackBallRMove", "" + x + y);
            // The loop also stops as soon as morePointIsRun is set. In that case no release is
            // sent and the trackBallRMove entry stays in mapModeEventMap.
            while (isSend) {
                if (morePointIsRun) {
                    break;
                }
                // Each 80 ms tick moves by direction times moveSpeed, clamped to 0..1. After
                // clamping, a coordinate touching either edge counts as out of bounds.
                x = chooseNo(x + z * moveSpeed);
                y = chooseNo(y + rz * moveSpeed);
                // For example, from (0.5, 0.5) with z = 1 and moveSpeed 0.3, x goes to 0.8, then
                // 1.0. At 1.0 the touch is released there, pressed again at (mx, my) and moved one
                // step to 0.8.
                if ((x <= 0 || x >= 1) || (y <= 0 || y >= 1)) {
                    // 到达边界后抬起，回到起点重新按下
                    sendMotionEvent(3, new FPoint(x, y));
                    sendMotionEvent(2, new FPoint(x, y));
                    x = mx;
                    y = my;
                    LogUtils.e("sendMotionEvent", "x<=0||x>=1||y<=0||y>=1:" + x + " , " + y);
                    sendMotionEvent(1, new FPoint(x, y));
                    x = chooseNo(x + z * moveSpeed);
                    y = chooseNo(y + rz * moveSpeed);
                    sendMotionEvent(3, new FPoint(x, y));
                } else {
                    LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
                    sendMotionEvent(3, new FPoint(x, y));
                }
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e("sendMotionEvent", ":" + x + " , " + y);
            if (!morePointIsRun) {
                sendMotionEvent(3, new FPoint(x, y));
                sendMotionEvent(2, new FPoint(x, y));
                mapModeEventMap.remove("trackBallRMove");
            }
        }

        private float chooseNo(float left) {
            return Math.max(Math.min(left, 1f), 0f);
        }
    }

    public ConcurrentHashMap<String, String> mapModeEventMap;
    public boolean isGetContron;

    public class TrackBallTask extends CountDownTimer {

        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Only a trackball in state 2 is released. Resetting mAxisStatus to 0 keeps a later
            // finish from releasing it again.
            if (mAxisStatus == 2) {
                sendMotionEvent(2, mTrackBallL);
                cacheModeMapEvent(2, 0, 0, mTrackBallL);
                mAxisStatus = 0;
            }
        }

    }


    /**
     * While running, it sends a move that walks from coord toward the edge of its radius in the
     * key's direction. The latest point is kept in dpadPoint.
     */
    public class DpadTimer extends CountDownTimer {
        public int i = 0;
        public int keycode;
        public PointCoord coord;

        public DpadTimer(long millisInFuture, long countDownInterval, int keyCode, PointCoord coo) {
            super(millisInFuture, countDownInterval);
            // 竖屏时方向键按屏幕旋转重新映射
            if (BaseRtcVideoView.this.mOrientation == ScreenOrientation.PORTRAIT) {
                // Any other key code leaves keycode at 0 in portrait, so onTick then sends
                // nothing.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        this.keycode = KeyEvent.KEYCODE_DPAD_LEFT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_UP;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        this.keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        this.keycode = KeyEvent.KEYCODE_DPAD_DOWN;
                        break;
                }
            } else {
                this.keycode = keyCode;
            }
            coord = coo;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            i++;
            // The offset grows by a quarter of the radius per tick and stops at the full radius.
            // With coord.x 0.3 and rx 0.1, RIGHT sends 0.325, 0.35, 0.375 and 0.4, then 0.4 on
            // every later tick.
            i = Math.min(i, 4);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    dpadPoint = new FPoint(coord.x, coord.y + (-0.25f * i * coord.ry));
                    sendMotionEvent(3, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    dpadPoint = new FPoint(coord.x + (0.25f * i * coord.rx), coord.y);
                    sendMotionEvent(3, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    dpadPoint = new FPoint(coord.x, coord.y + (0.25f * i * coord.ry));
                    sendMotionEvent(3, dpadPoint);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    dpadPoint = new FPoint(coord.x + (-0.25f * i * coord.rx), coord.y);
                    sendMotionEvent(3, dpadPoint);
                    break;
            }
        }

        @Override
        public void onFinish() {

        }
    }

    public class MorePointThread extends Thread {
        public boolean isDown;
        public long clickTime = 50;
        public int moveTime = 18;
        public PointCoord2 hisPoint;
        public PointCoord coord;

        public MorePointThread(PointCoord coord) {
            this.coord = coord;
        }

        /**
         * Slides the held touch in a straight line from hisPoint to coord over hisPoint.runTime
         * milliseconds. runTime must be nonzero, which run() ensures by replacing 0 with 100.
         */
        private void pointMove(PointCoord2 coord) throws InterruptedException {
            float x = coord.x - hisPoint.x;
            float xb = x / hisPoint.runTime;
            float y = coord.y - hisPoint.y;
            float yb = y / hisPoint.runTime;
            // Steps through the move in moveTime-millisecond slices, xb and yb being the change
            // per millisecond. With runTime 100 the moves land at i = 0, 18, 36, 54, 72 and 90.
            // The next step clamps i to 100 and ends the loop, and pointB then lands exactly on
            // the target.
            for (int i = 0; i < hisPoint.runTime; i = Math.min(i + moveTime, hisPoint.runTime)) {
                FPoint pointA = new FPoint(hisPoint.x + i * xb, hisPoint.y + i * yb);
                sendMotionEvent(3, pointA);
                mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                Thread.sleep(moveTime);
            }
            FPoint pointB = new FPoint(coord.x, coord.y);
            sendMotionEvent(3, pointB);
            mapModeEventMap.put("morePointMove", coord.x + "," + coord.y);

        }

        /**
         * keyType 0 releases and stops. Type 1 presses if needed and drags to the next point,
         * staying down. Type 2 taps in place, down and up clickTime apart, then waits runTime.
         * Type 3 drags to the next point and taps there.
         */
        private void processMorePoint(PointCoord2 coord) throws InterruptedException {
            switch (hisPoint.keyType) {
                case 0: {
                    reMovePoint();
                    break;
                }
                case 1: {
                    if (coord == null) {
                        reMovePoint();
                    } else {
                        if (!isDown) {
                            sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                            mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                            isDown = true;
                        }
                        pointMove(coord);
                    }
                    break;
                }
                case 2: {
                    // A touch still held from an earlier drag is lifted first, clickTime before
                    // the tap.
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
                    Thread.sleep(hisPoint.runTime);
                    break;
                }
                case 3: {
                    if (coord == null) {
                        reMovePoint();
                    } else {
                        if (!isDown) {
                            sendMotionEvent(1, new FPoint(hisPoint.x, hisPoint.y));
                            mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                            isDown = true;
                        }
                        pointMove(coord);
                        // After the drag the touch is lifted and, clickTime later, pressed and
                        // lifted again at the target, leaving nothing held.
                        sendMotionEvent(2, new FPoint(coord.x, coord.y));
                        mapModeEventMap.remove("morePointMove");
                        Thread.sleep(clickTime);
                        sendMotionEvent(1, new FPoint(coord.x, coord.y));
                        mapModeEventMap.put("morePointMove", hisPoint.x + "," + hisPoint.y);
                        Thread.sleep(clickTime);
                        sendMotionEvent(2, new FPoint(coord.x, coord.y));
                        mapModeEventMap.remove("morePointMove");
                        isDown = false;
                    }
                    break;
                }
            }
        }

        private void reMovePoint() {
            if (isDown) {
                sendMotionEvent(2, new FPoint(hisPoint.x, hisPoint.y));
                mapModeEventMap.remove("morePointMove");
            }
            setMorePointIsRun(false);
        }

        @Override
        public void run() {
            super.run();
            try {
                PointCoord2 tempoint = null;
                // Each point's keyType and runTime describe the step from that point to the next
                // one, so a point is only acted on once its successor arrives. The first point
                // just becomes hisPoint.
                for (PointCoord2 tempCounr : coord.pointList
                ) {
                    // A runTime of 0 becomes 100 ms, so pointMove never divides by zero and type 2
                    // still pauses.
                    if (tempCounr.runTime == 0) {
                        tempCounr.runTime = 100;
                    }
                    if (hisPoint != null) {
                        processMorePoint(tempCounr);
                    }
                    hisPoint = tempCounr;
                }
                // The trailing null call closes out the last point: types 0, 1 and 3 release it,
                // and type 2 still taps it. pointList must hold at least one point, since this
                // call reads hisPoint.
                processMorePoint(tempoint);
                setMorePointIsRun(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 服务重连
     */
    public int mWsReconnectCount;

    public class ReconnectAccess extends CountDownTimer {

        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (mPlayerState == 5) {
                LogUtils.e(TAG, "===game over no ReconnectAccess ====");
                return;
            }
            LogUtils.e(TAG, "===ReconnectAccess  run====");
            // A connect state of 5 is kept as is. Any other state drops back to 0 before
            // reconnecting.
            if (curConnectState != 5) {
                curConnectState = 0;
            }

            // reGet is 1 once isGetCloudServiceSuccess is set, else 0. The attempt is counted even
            // when no request manager exists.
            int reGet = isGetCloudServiceSuccess ? 1 : 0;
            mWsReconnectCount++;
            if (mRequestManager != null) {
                mRequestManager.connect2Access(reGet, true);
            }
        }
    }

    /**
     * 刷新token
     */
    public class RefreshStokenTask extends CountDownTimer {

        public RefreshStokenTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "===RefreshStokenTask implements Runnable====");
            // Either state equal to 5 skips the refresh.
            if (mPlayerState == 5 || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
            } else {
                if (mRequestManager != null) {
                    UiMessageSend(8, "");
                    mRequestManager.getCloudService(0, 1);
                }
            }
        }
    }

    /**
     * 获取区域服务器超时
     */
    public class TimeOutTask extends CountDownTimer {
        public String rootCause = "";

        public TimeOutTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeOutTask(long millisInFuture, long countDownInterval, String rc) {
            super(millisInFuture, countDownInterval);
            rootCause = rc;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (mRequestManager == null) {
                return;
            }
            // With control held, the timeout is reported through callbackHmcpError and, if a
            // handler is set, as message 222. Otherwise the cloud service request is retried.
            if (isGetContron) {
                String errorCode = "";
                // One of two fixed codes, picked by the ping-pong state. A "-" and the cloud id
                // are appended when that id is non-empty, as in "100099009-<cloudId>".
                if (!cloudPlayInfo.isPingPongNormal()) {
                    errorCode = "100099099";
                } else {
                    errorCode = "100099009";
                }
                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    errorCode += "-" + mRequestManager.getCloudId();
                }
                object = callbackHmcpError(new ErrorInfo().
                        put("errorCode", errorCode).
                        put("rootCause", rootCause).
                        put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout)
                        ), 23);
                if (mHmcpHandler != null) {
                    Message msg = mHmcpHandler.obtainMessage();
                    msg.what = 222;
                    msg.obj = object.toString();
                    mHmcpHandler.sendMessage(msg);
                }
                LogUtils.e(TAG, "imeOutTask extends TimerTask");
            } else {
                mRequestManager.getReCloudServiceRequestV2();
            }
        }
    }

}
