package com.privilin.hmcp.rtmp.widgets;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.widgets.CountDownTimer;

/**
 * @ClassName: BaseRtmpVideoView
 * @Description: <视频显示控制器>
 */

public class BaseRtmpVideoView extends IjkVideoView {
    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    /**
     * Static, so all views share this one instance.
     */
    public static CloudPlayInfo cloudPlayInfo = new CloudPlayInfo();

    //是否已成功获取云服务
    public boolean isGetCloudServiceSuccess;

    public Handler mHmcpHandler;

    /**
     * 是否已获取控制权
     */
    public boolean isGetContron;

    public int curConnectState;

    /**
     * ws 重连次数
     */
    public int mWsReconnectCount;

    /**
     * @ClassName: TimeOutTask
     * @Description: <超时处理>
     */
    public class TimeOutTask extends CountDownTimer {

        /**
         * Stays empty when the two-argument constructor is used.
         */
        public String rootCause = "";

        public TimeOutTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public TimeOutTask(long millisInFuture, long countDownInterval, String rootCause) {
            super(millisInFuture, countDownInterval);
            this.rootCause = rootCause;
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // The timer may finish after the request manager is gone. In that case it does
            // nothing.
            if (null == mRequestManager) {
                return;
            }

            // Before control is obtained, a timeout asks for cloud service again instead of
            // reporting an error.
            if (!isGetContron) {
                mRequestManager.getReCloudServiceRequestV2();
            } else {
                // Starts as the plain timeout code. If ping-pong is not normal it becomes the
                // other code. When a cloud id is known it is appended after "-", giving
                // "100099009-" followed by the id.
                String cloudErrorCode = "100099009";
                if (!cloudPlayInfo.isPingPongNormal()) {
                    cloudErrorCode = "100099099";
                }

                if (!TextUtils.isEmpty(mRequestManager.getCloudId())) {
                    cloudErrorCode = new StringBuilder(cloudErrorCode).append("-").append(mRequestManager.getCloudId()).toString();
                }

                object = callbackHmcpError(new ErrorInfo().put("errorCode", cloudErrorCode).put("rootCause", rootCause)
                        .put("errorMessage", getResources().getString(R.string.privilin_hmcp_net_timeout)), 23);
                // The error is passed to callbackHmcpError even without a handler. Only the
                // message post is skipped.
                if (null != mHmcpHandler) {
                    Message message = mHmcpHandler.obtainMessage();
                    message.what = 222;
                    message.obj = object.toString();
                    mHmcpHandler.sendMessage(message);
                }

                LogUtils.e(TAG, "imeOutTask extends TimerTask");
            }
        }
    }

    public class RefreshStokenTask extends CountDownTimer {

        public RefreshStokenTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            LogUtils.i(TAG, "===RefreshStokenTask implements Runnable====");
            //游戏已经退出
            if (mPlayerState == 5 || curConnectState == 5) {
                LogUtils.e(TAG, "===game over no refresh ====");
                return;
            }

            if (mRequestManager != null) {
                //断掉目前的
                disconnectSocketIo(true, true, true);
                UiMessageSend(StatusCallbackUtil.getCallbackData(8, ""));
                mRequestManager.getCloudService(0, 1);
            }
        }
    }

    /**
     * @ClassName: ReconnectAccess
     * @Description: 重连ws
     */
    public class ReconnectAccess extends CountDownTimer {

        public ReconnectAccess(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            //游戏已经退出
            if (mPlayerState == 5) {
                LogUtils.e(TAG, "===game over no ReconnectAccess ====");
                return;
            }

            LogUtils.e(TAG, "===ReconnectAccess  run====");
            // State 5 is kept. Any other state is reset to 0 before reconnecting.
            if (curConnectState != 5) {
                curConnectState = 0;
            }

            int cloudServiceFlag = isGetCloudServiceSuccess ? 1 : 0;
            // The count rises even when no request manager exists to reconnect.
            mWsReconnectCount++;
            if (mRequestManager != null) {
                mRequestManager.connect2Access(cloudServiceFlag, true);
            }
        }
    }
}
