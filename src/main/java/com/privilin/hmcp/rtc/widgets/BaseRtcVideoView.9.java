package com.privilin.hmcp.rtc.widgets;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.PauseServicePayload;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.ReportSaasWSMessage;
import com.privilin.hmcp.beans.StateChangePayload;
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Adds handling of server push messages on top of IjkVideoView. Results go out as UI messages,
 * scene states and listener callbacks.
 */
public class BaseRtcVideoView extends IjkVideoView {


    /**
     * Case 5/55 prepares a new stream only when this is 0.
     */
    public int curConnectState; //当前连接状态
    /**
     * Set to true by operation 16. Nothing in this class sets it back to false.
     */
    public boolean SASS_SERVER_MAINTENANCE;
    /**
     * Start time in milliseconds, used to compute play time in seconds for stop and timeout
     * reports.
     */
    public long startPlayTime;

    public HmcpManager mHmcpManager;
    public OnLivingListener mOnLivingListener;
    public OnContronListener mOnContronListener;

    public int currentNetType;

    /**
     * Holds the queue index from the last waiting message.
     */
    public int waitingUsersNum;//等待的用户数


    public int curCloudServiceState;

    public String promptMsg;

    public static final String TAG = BaseRtcVideoView.class.getSimpleName();

    public boolean isGetCloudServiceSuccess;
    /**
     * True after a successful handover of control, and false again once control is restored.
     */
    public boolean isExchangeControl;//是否为交出权限状态





    // 解析服务端推送的消息，type 为 2 时按 operation 分发处理，其余转交给应用
    @Override
    public void handleMessage(String message) {
        // An empty message is reported as event 12230 with code -1000 and goes no further.
        if (TextUtils.isEmpty(message)) {
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", "empty")));
            return;
        }

        // Any exception thrown while parsing or handling a message ends in the catch below. This
        // includes a parse failure, a missing field or a null unboxed to int. The catch logs it
        // and records event 12230 with code -1000, the same code used for an empty message.
        try {
            com.privilin.hmcp.beans.Message msg = JSON.parseObject(message, com.privilin.hmcp.beans.Message.class);

            LogUtils.e(TAG, "handleMessage: " + message);

            // Messages whose type is not 2 are still parsed to read operation for the report. The
            // report uses -1 when the key is absent, and the payload is sent Base64-encoded. The
            // message is then forwarded to the application without being handled here.
            if (msg.type != 2) {

                com.alibaba.fastjson.JSONObject result = JSON.parseObject(msg.payload);
                Integer operation = -1;
                if (result.containsKey("operation")) {
                    operation = result.getInteger("operation");
                }
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("1", "" + operation, StringUtils.encodeToBase64String(msg.payload))));

                forwardMessageToApplication(msg);
                return;
            }

            com.alibaba.fastjson.JSONObject tmp = JSON.parseObject(msg.payload);
            // A type 2 payload without an operation key is dropped silently, with no report.
            if (!tmp.containsKey("operation")) {
                return;
            }
            Integer operation = tmp.getInteger("operation");

            String errorCode = tmp.getString("errorCode");
            String msg2 = tmp.getString("msg");
            String errorMsg = tmp.getString("errorMsg");
            LogUtils.e(TAG, "error code: " + errorCode + "  msg: " + errorMsg);

            CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("2", "" + operation, StringUtils.encodeToBase64String(msg.payload))));

            switch (operation) {
                case 1: //排队中
                    // The wait scene state is sent before the payload is checked. A payload
                    // without data still triggers it but leaves the waiting count and player state
                    // unchanged.
                    SendSceneState.startWait(getContext(), mListener);
                    CommonPayload payload = JSON.parseObject(msg.payload, CommonPayload.class);
                    if (payload == null || payload.data == null) {
                        return;
                    }
                    waitingUsersNum = payload.data.index;
                    String temp = payload.data.timeStr;
                    String waitMsg;
                    // With a time string, the wait prompt is formatted with the queue index, and
                    // the time string is then substituted into it. Without one, only the index is
                    // used.
                    if (!TextUtils.isEmpty(temp)) {
                        waitMsg = StringUtils.replaceString(chooseMsg(errorMsg, getMetaInfoByKey("prompt_wait_man_time", String.valueOf(waitingUsersNum))), temp);
                    } else {
                        waitMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_wait_message", String.valueOf(waitingUsersNum)));
                    }
                    mPlayerState = 4;
                    cleanTimer();
                    object = new JSONObject();
                    object.put("message", waitMsg);
                    object.put("time", payload.data.time);
                    object.put("index", payload.data.index);
                    // The queues key is always set. It holds a fastjson string of the queues when
                    // present, or an empty list otherwise. Cases 6 and 7 do the same.
                    if (payload.data.queues != null) {
                        object.putOpt("queues", JSON.toJSONString(payload.data.queues));
                    } else {
                        object.putOpt("queues", new ArrayList<>());
                    }
                    LogUtils.d(TAG, "OPERATION_INTERVAL_TIME:" + object.toString());
                    UiMessageSend(13, object.toString());
                    break;

                case 6: //进入排队状态
                    SendSceneState.needWait(getContext(), mListener);
                    // The state is 0 while the queue payload is read. A payload without data
                    // returns here and leaves the state at 0. Only a complete payload reaches the
                    // final state 4.
                    mPlayerState = 0;
                    isGetCloudServiceSuccess = false;

                    cleanTimer();
                    CommonPayload queue = JSON.parseObject(msg.payload, CommonPayload.class);
                    if (queue == null || queue.data == null) {
                        return;
                    }
                    String toastStr = getMetaInfoByKey("toast_wait_choose", "" + queue.data.index);
                    object = new JSONObject();
                    object.put("message", toastStr);
                    object.put("time", queue.data.time);
                    object.put("index", queue.data.index);
                    if (queue.data.queues != null) {
                        object.putOpt("queues", JSON.toJSONString(queue.data.queues));
                    } else {
                        object.putOpt("queues", new ArrayList());
                    }
                    LogUtils.d(TAG, "OPERATION_QUEUE:" + object.toString());
                    UiMessageSend(7, object.toString());
                    mPlayerState = 4;
                    break;

                case 7: //超出排队阈值，结束服务
                    mPlayerState = 4;
                    isGetCloudServiceSuccess = false;
                    cleanTimer();
                    CommonPayload queueError = JSON.parseObject(msg.payload, CommonPayload.class);
                    String message1 = chooseMsg(errorMsg, getMetaInfoByKey("toast_wait_tooMany"));
                    object = new JSONObject();
                    object.put("message", message1);
                    if (queueError.data != null && queueError.data.queues != null) {
                        object.putOpt("queues", JSON.toJSONString(queueError.data.queues));
                    } else {
                        object.putOpt("queues", new ArrayList());
                    }
                    UiMessageSend(10, object.toString());
                    // The UI is told about the full queue before the socket is closed.
                    disconnectWebSocket();
                    break;

                case 8:
                    // Sets cloud service state 2 and cancels the stoken refresh task before
                    // stopping playback.
                    curCloudServiceState = 2;
                    CloudStateSend(2);
                    cancelRefreshStokenTask();
                    stopPlay();
                    break;

                case 9:
                    mPlayerState = 4;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"));
                    UiMessageSend(16, promptMsg);
                    sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                    // Cases 9, 10 and 11 clear the current resolution while returning to the wait
                    // scene.
                    mCurResolution = null;
                    break;

                //分配实例，云机申请中
                case 10:
                    LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---10");
                    sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;

                case 11:
                    mPlayerState = 0;
                    UiMessageSend(8, "");
                    sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                    mCurResolution = null;
                    break;

                case 5:
                case 55:
                    mPlayerState = 0;
                    TimeUtil.StreamUrl = System.currentTimeMillis();

                    // This object is built before currentApkType is changed below. When it was 1,
                    // UI message 14 still reports 1, not the 2 it becomes.
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);
                    PlayStreamPayload response = JSON.parseObject(msg.payload, PlayStreamPayload.class);

                    if (isRtcValidate(response)) {
                        cleanTimer();
                    }

                    // For 55, only code 0 counts as success. On failure, the server message is
                    // replaced by the local pin_code_error string, and errorCode goes into the
                    // report.
                    if (operation == 55) {
                        boolean success;
                        String msg1 = msg2;
                        int code = tmp.getInteger("code");
                        if (code == 0) {
                            success = true;
                        } else {
                            success = false;
                            msg1 = getString(R.string.pin_code_error);
                        }
                        if (success) {
                            CountlyUtil.recordEvent("13313");
                        } else {
                            CountlyUtil.recordEvent("13314", errorCode);
                        }
                        getContronResult(success, msg1);
                        curCloudServiceState = 2;
                        CloudStateSend(2);//重新获取到saas
                        // The resolution list is refreshed from the id the server sent back, with
                        // false passed as the last argument.
                        if (response.data != null && response.data.resolutionInfo != null) {
                            setResolutionList(mHmcpManager.getResolutionDatas(), response.data.resolutionInfo.id, false);
                        }
                    }

                    // Sound and video are turned on only while currentApkType is 1. Setting it to
                    // 2 means this block and the first-frame report run once until it is set back
                    // to 1.
                    if (currentApkType == 1) {
                        turnOnSound();
                        turnOnVideo();
                        currentApkType = 2;
                        CountlyUtil.recordEvent("12045");
                        SendSceneState.firstFrameArrival(getContext(), mListener);
                        UiMessageSend(102, "");
                    }
                    if (response != null && response.data != null) {
                        // A new stream is prepared only when curConnectState is 0. In any other
                        // state the payload only refreshes timers and UI.
                        if (curConnectState == 0) {
                            playPreparation(2, response.data);
                        }
                    }
                    UiMessageSend(14, object.toString());
                    break;

                case 18:
                    LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");
                    sendSceneGameRestart();
                    break;

                case 19:
                    LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");
                    sendSceneGameRestart();
                    break;

                case 32:
                    LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    // useTime is whole seconds, truncated. For example, 125,900 ms since
                    // startPlayTime gives 125. Cases 22, 21, 4, 3 and 2 use the same rule.
                    long useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                    String reason = getContext().getString(R.string.privilin_hmcp_scene_instance_err);
                    sendSceneStopMessage(useTime, reason);
                    break;

                case 16:
                    //游戏服务器维护中(维护时间之前）
                    SASS_SERVER_MAINTENANCE = true;
                    StopServicePayload maintenance = JSON.parseObject(msg.payload, StopServicePayload.class);
                    // The maintenance flag and the scene message do not depend on the payload.
                    // Playback stops, and the prompt with the end time is shown, only when the
                    // payload carries data.
                    if (maintenance != null && maintenance.data != null) {
                        String str = chooseMsg(errorMsg, StringUtils.replaceString(getMetaInfoByKey("tips_saas_already_stopped"), maintenance.data.endTimeText));
                        mPlayerState = 4;
                        promptMsg = str;
                        UiMessageSend(19, str);
                        stopPlay();
                    }
                    sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_start));
                    break;

                case 15:
                    //状态：游戏服务器维护中(维护时间点到时)
                    object = new JSONObject();
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                    object.put("errorMessage", promptMsg);
                    UiMessageSend(18, object.toString());
                    // When the player state is already 3, the notice is still sent, but the state
                    // and the scene are left as they are.
                    if (mPlayerState != 3) {
                        mPlayerState = 4;
                        sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                    }
                    break;

                case 14:
                    //游戏服务器即将维护
                    PauseServicePayload payload1 = JSON.parseObject(msg.payload, PauseServicePayload.class);
                    String temp1 = "";
                    if (payload1 != null && payload1.data != null) {
                        temp1 = payload1.data.timeStr;
                    }
                    object = new JSONObject();
                    // In state 3, the player keeps its state and gets a toast built from the time
                    // string, which is empty without data. In any other state, it gets the stop
                    // prompt and moves to 4.
                    if (mPlayerState == 3) {
                        String notifyMsg = getMetaInfoByKey("toast_saas_ready_to_stop", temp1);
                        object.put("errorMessage", notifyMsg);
                        UiMessageSend(17, object.toString());
                    } else {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_saas_to_stop"));
                        object.put("errorMessage", promptMsg);
                        UiMessageSend(17, object.toString());
                        mPlayerState = 4;
                    }
                    sendSceneMaitMessage(getContext().getString(R.string.privilin_hmcp_scene_soon));
                    break;

                case 22:
                    //踢人下线
                    mPlayerState = 5;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("tips_forced_offline_action"));
                    // The error object from callbackHmcpError goes to release as a string. The
                    // codes passed are 24 here and 27 for case 21.
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 24);
                    release(object.toString());
                    useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                    reason = getContext().getString(R.string.privilin_hmcp_scene_token_expire);
                    sendSceneStopMessage(useTime, reason);
                    break;

                case 21:
                    //开启多个游戏沙盒
                    mPlayerState = 5;
                    promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_open_same_game"));
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg), 27);
                    release(object.toString());
                    useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                    reason = getContext().getString(R.string.privilin_hmcp_scene_multi_inst);
                    sendSceneStopMessage(useTime, reason);
                    break;

                case 4:
                    //计时
                    PlayStreamPayloadData newData = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                    if (newData != null) {
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("prompt_game_over"));
                        object = new JSONObject();
                        object.put("errorMessage", promptMsg);
                        object.put("finishByServer", newData.finishByServer);
                        object.put("finishTip", newData.finishTip);
                        // UI message 15 is sent before status and errorCode are added. The UI copy
                        // lacks them, and only the object given to release has them.
                        UiMessageSend(15, object.toString());
                        if (newData.finishByServer) {
                            //【游戏时长结束通知】
                            mPlayerState = 5;

                            object.put("status", 15);
                            object.put("errorCode", errorCode);
                            release(object.toString());
                            useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                            reason = getContext().getString(R.string.privilin_hmcp_scene_time_limit);
                            sendSceneStopMessage(useTime, reason);
                            // Return skips the timeout scene message below. A server-side finish
                            // is reported only as a stop.
                            return;
                        }
                        useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                        sendSceneTimeoutMessage(useTime);
                    }
                    break;

                case 13:
                    LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                    break;

                case 12:
                    LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                    break;
                case 100:
                    LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                    break;
                case 54:
                    CountlyUtil.recordEvent("13315");
                    controlLost(JSON.parseObject(msg.payload, PlayStreamPayload.class));
                    break;
                case 51: {
                    boolean success;
                    // For cases 51, 52 and 53, success means code equals 0.
                    if (tmp.getInteger("code").intValue() == 0) {
                        success = true;
                    } else {
                        success = false;
                    }
                    if (success) {
                        CountlyUtil.recordEvent("13302");
                    } else {
                        CountlyUtil.recordEvent("13303", errorCode);
                    }
                    // Listeners are optional, so a missing listener only skips the callback. The
                    // report is still recorded.
                    if (mOnLivingListener != null) {
                        mOnLivingListener.start(success, errorMsg);
                    }
                    break;
                }
                case 52: {
                    boolean success;
                    if (tmp.getInteger("code").intValue() == 0) {
                        success = true;
                    } else {
                        success = false;
                    }
                    String masterId = "";
                    String pin;
                    if (success) {
                        CountlyUtil.recordEvent("13308");
                        // masterId and pin come from the payload only on success. On failure both
                        // are empty strings.
                        PlayStreamPayloadData data = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                        masterId = data.masterId;
                        pin = data.pin;
                    } else {
                        CountlyUtil.recordEvent("13309", errorCode);
                        pin = "";
                    }
                    if (mOnContronListener != null) {
                        mOnContronListener.pinCodeResult(success, masterId, pin, errorMsg);
                    }
                    break;
                }
                case 53: {
                    boolean success;
                    if (tmp.getInteger("code").intValue() == 0) {
                        success = true;
                    } else {
                        success = false;
                    }
                    if (success) {
                        CountlyUtil.recordEvent("13305");
                    } else {
                        CountlyUtil.recordEvent("13306", errorCode);
                    }
                    if (mOnLivingListener != null) {
                        mOnLivingListener.stop(success, errorMsg);
                    }
                    break;
                }
                case 57:
                    mPlayerState = 0;
                    TimeUtil.StreamUrl = System.currentTimeMillis();
                    object = new JSONObject();
                    object.put("currentNetType", currentNetType);
                    object.put("currentApkType", currentApkType);
                    PlayStreamPayload switchResponse = JSON.parseObject(msg.payload, PlayStreamPayload.class);

                    // Positive validation reads data.restore directly. A false restore means
                    // control was handed over, and true means it was taken back. Only the
                    // taken-back path sets the player state to 3.
                    if (isRtcValidate(switchResponse)) {
                        if (!switchResponse.data.restore) {//交出权限
                            isExchangeControl = true;
                            CountlyUtil.recordEvent("13321");
                            SendSceneState.exchangeControlSuccess(getContext(), mListener);

                        } else {//获取权限成功
                            isExchangeControl = false;
                            CountlyUtil.recordEvent("13323");
                            SendSceneState.exchangeControlRestoreSuccess(getContext(), mListener);
                            mPlayerState = 3;
                        }
                        curCloudServiceState = 2;
                        CloudStateSend(2);//重新获取到saas
                        if (switchResponse.data != null && switchResponse.data.resolutionInfo != null) {
                            setResolutionList(mHmcpManager.getResolutionDatas(), switchResponse.data.resolutionInfo.id, false);
                        }
                        // The current stream and socket are released before playPreparation starts
                        // the new one, so two sessions never run at once.
                        if (switchResponse.data != null) {
                            release(true);
                            disconnectSocketIo(true, true, true);
                            playPreparation(2, switchResponse.data);
                        }
                        UiMessageSend(14, object.toString());
                    } else {
                        if (switchResponse == null || switchResponse.data == null) {
                            CountlyUtil.recordEvent("13317");
                            SendSceneState.exchangeControlOtherFail(getContext(), mListener);
                        } else if (!switchResponse.data.restore) {
                            CountlyUtil.recordEvent("13322");
                            SendSceneState.exchangeControlFail(getContext(), mListener);
                        } else {
                            CountlyUtil.recordEvent("13324");
                            SendSceneState.exchangeControlRestoreFail(getContext(), mListener);
                        }
                        mPlayerState = 3;
                    }
                    break;
                case 58: {
                    StateChangePayload stateChange = JSON.parseObject(msg.payload, StateChangePayload.class);
                    // A payload without data gives an empty reason string.
                    String stateChangeReason = stateChange.data != null ? stateChange.data.stateChangeReason : "";
                    JSONObject stateJson = new JSONObject();
                    stateJson.put("errorCode", errorCode);
                    stateJson.put("errorMsg", errorMsg);
                    stateJson.put("stateChangeReason", stateChangeReason);
                    doStateChangeReason(stateJson.toString());
                    break;
                }

                case 37:
                    //显示播放时间
                    if (isShowTime) {
                        PlayStreamPayloadData newData1 = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                        if (newData1 != null) {
                            object = new JSONObject();
                            object.put("playingTime", newData1.playingTime);
                            UiMessageSend(32, object.toString());
                        }
                    }
                    break;
                case 3:
                    //服务端错误，可直接终止运行游戏
                    LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                    showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);
                    useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                    reason = getContext().getString(R.string.privilin_hmcp_scene_instance_err);
                    sendSceneStopMessage(useTime, reason);
                    break;

                case 2:
                    mPlayerState = 4;
                    isGetCloudServiceSuccess = false;
                    object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", errorMsg), 11);
                    release(object.toString());
                    // State is reset only after release has received the error object.
                    resetState();
                    useTime = (System.currentTimeMillis() - startPlayTime) / 1000;
                    reason = getContext().getString(R.string.privilin_hmcp_scene_no_operation);
                    sendSceneStopMessage(useTime, reason);
                    break;

                case 40:
                    //无操作剩余时间通知
                    newData = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                    if (newData != null) {
                        object = new JSONObject();
                        object.put("noInputRemainingTime", newData.ahead);
                        String temp2 = StringUtils.replaceString(getMetaInfoByKey("toast_reminder_no_input"), "" + newData.ahead);
                        object.put("message", temp2);
                    }
                    UiMessageSend(36, object.toString());
                    break;

                case 35:
                    //显示计费前的倒计时
                    newData = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                    if (newData != null) {
                        object = new JSONObject();
                        object.put("ahead", newData.ahead);
                        object.put("countDown", newData.countDown);
                        object.put("formatter", newData.formatter);
                        UiMessageSend(30, object.toString());
                    }
                    break;

                case 36:
                    //计费失败提示
                    newData = JSON.parseObject(msg.payload, PlayStreamPayload.class).data;
                    // A billing failure tip is shown only when the server sends non-empty text.
                    if (newData != null && !TextUtils.isEmpty(newData.tip)) {
                        object = new JSONObject();
                        object.put("tip", newData.tip);
                        UiMessageSend(31, object.toString());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", e.getMessage())));
        }
    }
}
