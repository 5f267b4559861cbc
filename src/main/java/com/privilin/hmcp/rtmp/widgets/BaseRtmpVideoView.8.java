package com.privilin.hmcp.rtmp.widgets;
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
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.TimeUtil;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Turns type 2 server messages into player state changes, UI callbacks and scene reports, keyed by
 * the payload's "operation" value.
 */
public class BaseRtmpVideoView extends IjkVideoView {

    public static final String TAG = BaseRtmpVideoView.class.getSimpleName();
    public HmcpManager mHmcpManager;
    public String mVideoUrl;

    public OnLivingListener mOnLivingListener;
    public OnContronListener mOnContronListener;

    /**
     * play state连接状态
     */
    public int curConnectState = 0;
    /**
     * 云服务状态
     */
    public int curCloudServiceState = 0;
    /**
     * 等待队列的位置
     */
    public int waitingUsersNum;
    /**
     * 当前网络类型
     */
    public int currentNetType;
    /**
     * Cleared by cases 2, 6 and 7 of handleMessage.
     */
    public boolean isGetCloudServiceSuccess = false;
    /**
     * 提示信息
     */
    public String promptMsg;
    /**
     * 服务器维护
     */
    public boolean SASS_SERVER_MAINTENANCE = false;

    /**
     * Base time in milliseconds for the elapsed seconds reported in stop and timeout scene
     * messages.
     */
    public long startPlayTime;

    /**
     * Set only by a validated exchange-control reply (case 57): true on takeover, false on
     * restore.
     */
    public boolean isExchangeControl = false;

    @Override
    public void handleMessage(String msg) {
        // A null or empty message is recorded under the same event and code as a parse failure in
        // the catch below.
        if (TextUtils.isEmpty(msg)) {
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", "empty")));
            return;
        }
        try {
            // A message that parses to null throws on the next field access and is handled by the
            // catch below.
            final com.privilin.hmcp.beans.Message parseMsg = JSON.parseObject(msg, com.privilin.hmcp.beans.Message.class);
            LogUtils.e(TAG, "handleMessage: " + msg);
            Integer operation = -1;
            String errorCode = "";
            String errorMsg = "";
            // Messages of any type other than 2 are only recorded and forwarded to the
            // application, with operation reported as -1 when absent. They never change player
            // state here.
            if (parseMsg.type != 2) {
                final com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(parseMsg.payload);
                operation = -1;
                if (jsonObject.containsKey("operation")) {
                    operation = jsonObject.getInteger("operation");
                }
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage("1", String.valueOf(operation),
                        StringUtils.encodeToBase64String(parseMsg.payload))));
                forwardMessageToApplication(parseMsg);
            } else {
                final String payload = parseMsg.payload;
                final com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(payload);
                // A type 2 message without an operation is dropped silently, before any event is
                // recorded.
                if (!jsonObject.containsKey("operation")) {
                    return;
                }
                // getInteger yields an Integer that the switch below unboxes, so an "operation"
                // key holding null throws here and ends in the catch at the bottom instead of
                // reaching the default branch.
                operation = jsonObject.getInteger("operation");
                errorCode = jsonObject.getString("errorCode");
                String msgs = jsonObject.getString("msg");
                errorMsg = jsonObject.getString("errorMsg");
                LogUtils.e(TAG, "error code: " + errorCode + "  msg: " + errorMsg);
                CountlyUtil.recordEvent("12054", JsonUtil.toJsonString(new ReportSaasWSMessage(parseMsg.type + "", operation + "",
                        StringUtils.encodeToBase64String(parseMsg.payload))));
                // Nothing follows this switch inside the try, so break and return behave the same
                // in every branch today. Code added after the switch would run only for the
                // branches that break.
                switch (operation) {
                    //等待
                    case 1: {

                        SendSceneState.startWait(getContext(), mListener);
                        final CommonPayload memberPayload = JSON.parseObject(payload, CommonPayload.class);
                        if (memberPayload == null || memberPayload.data == null) {
                            return;
                        }
                        // waitingUsersNum takes the queue index from the payload and fills the
                        // wait prompt.
                        waitingUsersNum = memberPayload.data.index;
                        String promptMessage = "";
                        String tips = "";
                        // A non-empty timeStr selects the timed prompt, whose placeholder is then
                        // filled with timeStr. Without it, the prompt carries only the queue
                        // index.
                        if (!TextUtils.isEmpty(memberPayload.data.timeStr)) {
                            promptMessage = getMetaInfoByKey("prompt_wait_man_time",
                                    String.valueOf(waitingUsersNum));
                            tips = StringUtils.replaceString(chooseMsg(errorMsg, promptMessage), memberPayload.data.timeStr);
                        } else {
                            promptMessage = getMetaInfoByKey("prompt_wait_message",
                                    String.valueOf(waitingUsersNum));
                            tips = chooseMsg(errorMsg, promptMessage);
                        }
                        mPlayerState = 4;
                        cleanTimer ();
                        // The field object is replaced here, so later branches that reuse it see
                        // this queue data.
                        object = new JSONObject();
                        object.put("time", memberPayload.data.time);
                        object.put("index", memberPayload.data.index);
                        object.put("message", tips);
                        object.put("index", memberPayload.data.index);
                        object.put("time", memberPayload.data.time);
                        object.put("timeStr", memberPayload.data.timeStr);
                        if (memberPayload.data.queues != null) {
                            object.putOpt("queues", JSON.toJSONString(memberPayload.data.queues));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_INTERVAL_TIME:" + object.toString());
                        UiMessageSend(StatusCallbackUtil.getCallbackData(13,
                                object.toString()));
                        break;
                    }

                    //无操作
                    case 2: {
                        mPlayerState = 4;
                        isGetCloudServiceSuccess = false;
                        // The error object built for callback 11 is kept in the field and its text
                        // is passed to release before resetState runs.
                        release((object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode)
                                .put("errorMessage", errorMsg), 11)).toString());
                        resetState();
                        // Elapsed play time in whole seconds, truncated by integer division. For
                        // example, 65,900 ms since startPlayTime gives 65. The same formula feeds
                        // every stop scene message below.
                        final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                        String desc = getContext().getString(R.string.privilin_hmcp_scene_no_operation);
                        sendSceneStopMessage(time, desc);
                        return;
                    }

                    //排队超过限制
                    case 7: {
                        mPlayerState = 4;
                        isGetCloudServiceSuccess = false;
                        cleanTimer ();
                        final CommonPayload commonPayload = JSON.parseObject(payload, CommonPayload.class);
                        String promptMessage = getMetaInfoByKey("toast_wait_tooMany");
                        promptMessage = chooseMsg(errorMsg, promptMessage);
                        object = new JSONObject();
                        object.put("message", promptMessage);
                        // The queue list goes out as a JSON string when present and as an empty
                        // list otherwise, so the "queues" key is always set.
                        if (commonPayload.data != null && commonPayload.data.queues != null) {
                            object.putOpt("queues", JSON.toJSONString(commonPayload.data.queues));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        UiMessageSend(StatusCallbackUtil.getCallbackData(10,
                                object.toString()));
                        // The queue-limit callback 10 is sent before the socket is closed, so the
                        // UI receives the reason first.
                        disconnectWebSocket();
                        break;
                    }

                    //云游戏错误
                    case 3: {
                        LogUtils.d(TAG, "==OPERATION_HMCP_ERROR===");
                        // Cases 3 and 32 share the same retry prompt key and the same
                        // instance-error scene text.
                        showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);

                        final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                        String desc = getContext().getString(R.string.privilin_hmcp_scene_instance_err);
                        sendSceneStopMessage(time, desc);
                        return;
                    }

                    //排队中
                    case 6: {
                        SendSceneState.needWait(getContext(), mListener);
                        mPlayerState = 0;
                        isGetCloudServiceSuccess = false;
                        cleanTimer ();
                        final CommonPayload commonPayload = JSON.parseObject(payload, CommonPayload.class);
                        if (commonPayload == null || commonPayload.data == null) {
                            return;
                        }
                        String promptMessage = getMetaInfoByKey("toast_wait_choose",
                                String.valueOf(commonPayload.data.index));
                        object = new JSONObject();
                        object.put("message", promptMessage);
                        object.put("time", commonPayload.data.time);
                        object.put("index", commonPayload.data.index);
                        if (commonPayload.data != null && commonPayload.data.queues != null) {
                            object.putOpt("queues", JSON.toJSONString(commonPayload.data.queues));
                        } else {
                            object.putOpt("queues", new ArrayList<>());
                        }
                        LogUtils.d(TAG, "OPERATION_QUEUE:" + object.toString());
                        UiMessageSend(StatusCallbackUtil.getCallbackData(7,
                                object.toString()));
                        // mPlayerState stays 0 while the queue callback is built and becomes 4
                        // only after callback 7 is sent. When the payload has no data, the method
                        // returns with the state left at 0.
                        mPlayerState = 4;
                        break;
                    }

                    //游戏存档
                    case 32: {
                        LogUtils.d(TAG, "==OPERATION_GAME_ARCHIVING===");
                        showRetryPrompt("prompt_hmcp_error", errorCode, errorMsg);

                        final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                        String desc = getContext().getString(R.string.privilin_hmcp_scene_instance_err);
                        sendSceneStopMessage(time, desc);
                        return;
                    }

                    //关闭
                    case 4: {
                        final PlayStreamPayload payloadClass = JSON.parseObject(payload, PlayStreamPayload.class);
                        final PlayStreamPayloadData data = payloadClass.data;
                        // With no data in the payload, a close message produces no callback, no
                        // release and no scene message.
                        if (data != null) {
                            promptMsg = getMetaInfoByKey("prompt_game_over");
                            promptMsg = chooseMsg(errorMsg, promptMsg);
                            object = new JSONObject();
                            object.put("errorMessage", promptMsg);
                            object.put("finishByServer", data.finishByServer);
                            object.put("finishTip", data.finishTip);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(15,
                                    object.toString()));
                            // Callback 15 has already been sent above without "status" and
                            // "errorCode". Those keys are added only for the release path. When
                            // the server did not end the session, the player keeps running and
                            // only a timeout scene message is sent.
                            if (data.finishByServer) {
                                mPlayerState = 5;
                                object.put("status", 15);
                                object.put("errorCode", errorCode);
                                release(object.toString());
                                final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                                String desc = getContext().getString(R.string.privilin_hmcp_scene_time_limit);
                                sendSceneStopMessage(time, desc);
                                return;
                            } else {
                                sendSceneTimeoutMessage((System.currentTimeMillis() - startPlayTime) / 1000);
                            }
                        }
                        return;
                    }
                    //游戏断开异常
                    case 18: {
                        LogUtils.d(TAG, "==OPERATION_GAME_CRASH===");
                        sendSceneGameRestart();
                        return;
                    }
                    //游戏已重新启动
                    case 19: {
                        LogUtils.d(TAG, "==OPERATION_GAME_RESTART===");
                        sendSceneGameRestart();
                        return;
                    }
                    //多个云游戏同时开启
                    case 21: {
                        mPlayerState = 5;
                        promptMsg = chooseMsg(errorMsg,
                                getMetaInfoByKey("toast_open_same_game"));
                        release(object.toString());
                        callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg),
                                27);
                        final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                        String desc = getContext().getString(R.string.privilin_hmcp_scene_multi_inst);
                        sendSceneStopMessage(time, desc);
                        return;
                    }
                    //token过期
                    case 22: {
                        mPlayerState = 5;
                        promptMsg = chooseMsg(errorMsg,
                                getMetaInfoByKey("tips_forced_offline_action"));
                        // The error object built for callback 24 is kept in the field and its text
                        // is passed to release.
                        release((object = callbackHmcpError(new ErrorInfo().put("errorCode", errorCode).put("errorMessage", promptMsg),
                                24)).toString());
                        final long time = (System.currentTimeMillis() - startPlayTime) / 1000;
                        String desc = getContext().getString(R.string.privilin_hmcp_scene_token_expire);
                        sendSceneStopMessage(time, desc);
                        return;
                    }
                    //生成实例测试流程
                    case 9: {
                        mPlayerState = 4;
                        promptMsg = chooseMsg(errorMsg, getMetaInfoByKey("toast_instance_apply"));
                        UiMessageSend(StatusCallbackUtil.getCallbackData(16,
                                promptMsg));
                        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                        // mCurResolution is cleared in cases 9, 10 and 11 while an instance is
                        // being prepared.
                        mCurResolution = null;
                        return;
                    }
                    //生成实例测试流程
                    case 10: {
                        LogUtils.d(TAG, "timeframe--OPERATION_INSTANCE_INITIATING---10");
                        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                        mCurResolution = null;
                        return;
                    }
                    case 11: {
                        mPlayerState = 0;
                        UiMessageSend(StatusCallbackUtil.getCallbackData(8,
                                ""));
                        sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
                        mCurResolution = null;
                        return;
                    }
                    //分辨率切换
                    case 12: {

                        LogUtils.e(TAG, "timeframe===================OPERATION_SWITCHING_RESOLUTION===============");
                        return;
                    }
                    //暂停服务
                    case 14: {
                        final PauseServicePayload memberPayload = JSON.parseObject(payload, PauseServicePayload.class);
                        String timeStr = "";
                        if (memberPayload != null && memberPayload.data != null) {
                            timeStr = memberPayload.data.timeStr;
                        }
                        object = new JSONObject();
                        // In state 3 the player keeps its state and gets the announcement built
                        // from timeStr. In any other state it gets the stop tip and moves to 4.
                        // Both paths send callback 17. timeStr stays "" when the payload has no
                        // data.
                        if (mPlayerState == 3) {
                            String promptAnnouncement = getMetaInfoByKey("toast_saas_ready_to_stop",
                                    timeStr);
                            object.put("errorMessage", promptAnnouncement);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(17,
                                    object.toString()));
                        } else {
                            promptMsg = chooseMsg(errorMsg,
                                    getMetaInfoByKey("tips_saas_to_stop"));
                            object.put("errorMessage", promptMsg);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(17,
                                    object.toString()));
                            mPlayerState = 4;
                        }
                        String des = getContext().getString(R.string.privilin_hmcp_scene_soon);
                        sendSceneMaitMessage(des);
                        return;
                    }
                    //即将结束  提示，非强制操作
                    case 15: {
                        promptMsg = chooseMsg(errorMsg,
                                getMetaInfoByKey("tips_saas_to_stop"));
                        object = new JSONObject();
                        object.put("errorMessage", promptMsg);
                        UiMessageSend(StatusCallbackUtil.getCallbackData(18,
                                object.toString()));
                        // Callback 18 is always sent. The state change to 4 and the maintenance
                        // scene message happen only when the player is not in state 3.
                        if(mPlayerState != 3){
                            mPlayerState = 4;
                            String des = getContext().getString(R.string.privilin_hmcp_scene_soon);
                            sendSceneMaitMessage(des);

                        }
                        return;
                    }
                    //服务已经终止   提示
                    case 16: {
                        // The maintenance flag is set even when the payload has no data. In that
                        // case stopPlay and callback 19 are skipped, but the scene message below
                        // is still sent.
                        SASS_SERVER_MAINTENANCE = true;
                        final StopServicePayload stopServicePayload = JSON.parseObject(payload, StopServicePayload.class);
                        if (stopServicePayload != null && stopServicePayload.data != null) {
                            String promptAnnouncement = getMetaInfoByKey("tips_saas_already_stopped");
                            promptMsg = StringUtils.replaceString(promptAnnouncement,
                                    stopServicePayload.data.endTimeText);
                            promptMsg = chooseMsg(errorMsg, promptMsg);
                            mPlayerState = 4;
                            UiMessageSend(StatusCallbackUtil.getCallbackData(
                                    19,
                                    promptMsg));
                            stopPlay();
                        }
                        String des = getContext().getString(R.string.privilin_hmcp_scene_start);
                        sendSceneMaitMessage(des);
                        return;
                    }
                    //唤醒saas
                    case 13: {
                        LogUtils.i(TAG, "===================OPERATION_RESUME_SAAS_SERVER===============");
                        return;
                    }
                    //进入操作状态
                    case 8: {
                        // Moving into the operating state cancels the token refresh task and stops
                        // the current play after announcing cloud state 2.
                        curCloudServiceState = 2;
                        CloudStateSend(curCloudServiceState);
                        cancelRefreshStokenTask();
                        stopPlay();
                        return;
                    }

                    //超过无操作指定时间，提醒用户,如超时将断开连接
                    case 40: {
                        final PlayStreamPayload payloadClass = JSON.parseObject(payload, PlayStreamPayload.class);
                        final PlayStreamPayloadData data = payloadClass.data;
                        if (data != null) {
                            object = new JSONObject();
                            // The remaining no-input time is sent both as a raw number and
                            // substituted into the reminder template.
                            object.put("noInputRemainingTime", data.ahead);
                            String reminderNoInput = getMetaInfoByKey("toast_reminder_no_input");
                            reminderNoInput = StringUtils.replaceString(reminderNoInput, data.ahead + "");
                            object.put("message", reminderNoInput);
                        }
                        UiMessageSend(StatusCallbackUtil.getCallbackData(
                                36,
                                object.toString()));
                        return;
                    }

                    //自动点开倒计时引导游戏内按钮
                    case 35: {
                        // The parse result is dereferenced directly, so a payload that parses to
                        // null ends in the catch rather than being ignored.
                        final PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                        if (data != null) {
                            object = new JSONObject();
                            object.put("ahead", data.ahead);
                            object.put("countDown", data.countDown);
                            object.put("formatter", data.formatter);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(
                                    30,
                                    object.toString()));
                        }
                        return;
                    }

                    //自动点开倒计时引导游戏内按钮
                    case 36: {
                        final PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                        if (data != null) {
                            // An empty tip is dropped without a callback.
                            if (TextUtils.isEmpty(data.tip)) {
                                return;
                            }
                            object = new JSONObject();
                            object.put("tip", data.tip);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(
                                    31,
                                    object.toString()));
                        }
                        return;
                    }
                    //游戏时长
                    case 37: {
                        // Play-time updates are forwarded only while isShowTime is set. Otherwise
                        // they are discarded.
                        if (isShowTime) {
                            final PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                            if (data != null) {
                                object = new JSONObject();
                                object.put("playingTime", data.playingTime);
                                UiMessageSend(StatusCallbackUtil.getCallbackData(
                                        32,
                                        object.toString()));
                            }
                        }
                        return;
                    }
                    //云端控 视频播放
                    case 5:
                    case 55: {
                        mPlayerState = 0;
                        // The stream timestamp is taken before any preparation, on every 5/55
                        // message.
                        TimeUtil.StreamUrl = System.currentTimeMillis();
                        cleanTimer ();
                        object = new JSONObject();
                        object.put("currentNetType", currentNetType);
                        object.put("currentApkType", currentApkType);
                        PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                        if (operation == 55) {
                            // A "code" of 0 means the pin was accepted. A missing "code" unboxes
                            // null and ends in the catch. On failure, the server "msg" is replaced
                            // by the local pin_code_error string before it is passed on.
                            boolean pinCode = jsonObject.getInteger("code") == 0 ? true : false;
                            if (pinCode) {
                                CountlyUtil.recordEvent("13313");
                            } else {
                                CountlyUtil.recordEvent("13314", errorCode);
                                msgs = getString(R.string.pin_code_error);
                            }
                            getContronResult(pinCode, msgs);
                            curCloudServiceState = 2;
                            CloudStateSend(curCloudServiceState);
                            if (playStreamPayload.data != null && playStreamPayload.data.resolutionInfo != null) {
                                setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id,
                                        false);
                            }
                        }
                        // currentApkType 1 marks the first stream message. Sound and video are
                        // switched on, the 102 callback fires, and the type moves to 2 so later
                        // 5/55 messages skip this block.
                        if (currentApkType == 1) {
                            turnOnSound();
                            turnOnVideo();
                            currentApkType = 2;
                            CountlyUtil.recordEvent("12045");
                            SendSceneState.firstFrameArrival(getContext(), mListener);
                            UiMessageSend(StatusCallbackUtil.getCallbackData(
                                    102, ""));
                        }
                        if (playStreamPayload != null && playStreamPayload.data != null) {
                            // A new stream is prepared only while curConnectState is 0. Callback
                            // 14 below is still sent when it is not.
                            if (curConnectState == 0) {
                                playPreparation(2, playStreamPayload.data);
                            }
                        }
                        UiMessageSend(StatusCallbackUtil.getCallbackData(
                                14, object.toString()));
                        break;
                    }

                    case 58: {
                        final StateChangePayload stateChangePayload = JSON.parseObject(payload, StateChangePayload.class);
                        String stateChangeReason = "";
                        if (stateChangePayload.data != null) {
                            stateChangeReason = stateChangePayload.data.stateChangeReason;
                        }
                        // This local object shadows the field of the same name, so a state-change
                        // message leaves the field untouched for later branches.
                        JSONObject object = new JSONObject();
                        object.put("errorCode", errorCode);
                        object.put("errorMsg", errorMsg);
                        object.put("stateChangeReason", stateChangeReason);
                        doStateChangeReason(object.toString());
                        return;
                    }
                    /**
                     * 开启 云控 视频回复结果
                     */
                    case 57: {
                        mPlayerState = 0;
                        // The stream timestamp is recorded before validation, so it is updated
                        // even when the reply fails.
                        TimeUtil.StreamUrl = System.currentTimeMillis();
                        object = new JSONObject();
                        object.put("currentNetType", currentNetType);
                        object.put("currentApkType", currentApkType);
                        PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                        boolean validate = isRtmpValidate(playStreamPayload);
                        // On a failed validation the method returns early. No callback 14 is sent
                        // and mPlayerState is left at 3, whether or not a restore was requested.
                        if (validate) {
                            //操作成功
                            if (!playStreamPayload.data.restore) {
                                isExchangeControl = true;
                                CountlyUtil.recordEvent("13321");
                                SendSceneState.exchangeControlSuccess(getContext(), mListener);
                            } else {
                                isExchangeControl = false;
                                CountlyUtil.recordEvent("13323");
                                SendSceneState.exchangeControlRestoreSuccess(getContext(), mListener);
                                mPlayerState = 3;
                            }
                            curCloudServiceState = 2;
                            CloudStateSend(curCloudServiceState);
                            if (playStreamPayload.data != null && playStreamPayload.data.resolutionInfo != null) {
                                setResolutionList(mHmcpManager.getResolutionDatas(), playStreamPayload.data.resolutionInfo.id,
                                        false);
                            }

                            // The running stream is released and the socket connections are
                            // dropped before playPreparation is called with the new data.
                            // Reordering these would prepare the new stream while the old one is
                            // still attached.
                            if (playStreamPayload.data != null) {
                                release(true);
                                disconnectSocketIo(true, true, true);

                                playPreparation(2, playStreamPayload.data);
                            }


                        } else {
                            if (playStreamPayload != null && playStreamPayload.data != null) {
                                if (!playStreamPayload.data.restore) {
                                    CountlyUtil.recordEvent("13322");
                                    SendSceneState.exchangeControlFail(getContext(), mListener);
                                } else {
                                    CountlyUtil.recordEvent("13324");
                                    SendSceneState.exchangeControlRestoreFail(getContext(), mListener);
                                }
                            } else {
                                //其他错误
                                CountlyUtil.recordEvent("13317");
                                SendSceneState.exchangeControlOtherFail(getContext(), mListener);
                            }

                            mPlayerState = 3;
                            return;
                        }

                        UiMessageSend(StatusCallbackUtil.getCallbackData(
                                14, object.toString()));
                        break;
                    }
                    case 100: {
                        LogUtils.e(TAG, "===================OPERATION_DEBUG_SWITCH===============");
                        return;
                    }

                    //网络检测
                    case 45: {
                        // Network checks run only once a video URL is known. Missing payload data
                        // falls back to zero counts and an empty host.
                        if (TextUtils.isEmpty(mVideoUrl)) {
                            return;
                        }
                        final PlayStreamPayloadData data = JSON.parseObject(payload, PlayStreamPayload.class).data;
                        int traceTime = 0;
                        int tracePack = 0;
                        int pingTime = 0;
                        String mConnIP = "";
                        if (data != null) {
                            traceTime = data.traceTimes;
                            mConnIP = data.host;
                            pingTime = data.pingTimes;
                            tracePack = data.pingSize;
                        }

                        final String finalMConnIP = mConnIP;
                        final int finalPingTime = pingTime;
                        final int finalTracePack = tracePack;
                        // The ping targets the host from the payload, while the trace route
                        // targets mVideoUrl.
                        HmcpManager.getInstance().doNetPing(finalMConnIP, finalPingTime, finalTracePack, null);
                        HmcpManager.getInstance().doTraceRoute(mAppContext, mVideoUrl, traceTime, null);
                        return;
                    }
                    case 54: {
                        CountlyUtil.recordEvent("13315");
                        // Event 13315 is recorded before the payload is parsed, so a parse failure
                        // still counts as a lost control.
                        controlLost(JSON.parseObject(payload, PlayStreamPayload.class));
                        return;
                    }

                    case 51: {
                        // Cases 51, 52, 53 and 55 treat a "code" of 0 as success. The failure
                        // events also carry errorCode.
                        boolean success = jsonObject.getInteger("code") == 0 ? true : false;
                        if (success) {
                            CountlyUtil.recordEvent("13302");
                        } else {
                            CountlyUtil.recordEvent("13303", errorCode);
                        }
                        // The listener is optional. Without one, only the event is recorded.
                        if (mOnLivingListener != null) {
                            mOnLivingListener.start(success, errorMsg);
                        }
                        break;
                    }

                    case 53: {
                        boolean success = jsonObject.getInteger("code") == 0 ? true : false;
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

                    case 52: {
                        boolean success = jsonObject.getInteger("code") == 0 ? true : false;
                        String masterId = "", pinCode = "";
                        if (success) {
                            CountlyUtil.recordEvent("13308");
                            // Only the success path reads masterId and pin from the payload. On
                            // failure the listener receives empty strings for both.
                            PlayStreamPayload playStreamPayload = JSON.parseObject(payload, PlayStreamPayload.class);
                            final PlayStreamPayloadData playStreamPayloadData = playStreamPayload.data;
                            masterId = playStreamPayloadData.masterId;
                            pinCode = playStreamPayloadData.pin;
                        } else {
                            CountlyUtil.recordEvent("13309", errorCode);
                        }

                        if (mOnContronListener != null) {
                            mOnContronListener.pinCodeResult(success, masterId, pinCode, errorMsg);
                        }
                        break;
                    }

                    default: {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or from a branch is logged and recorded under event 12230
            // with code -1000. It is never rethrown, so a failing message leaves whatever state
            // changes were already made.
            LogUtils.e(TAG, e.getLocalizedMessage());
            CountlyUtil.recordEvent("12230", JsonUtil.toJsonString(new ReportBaseError("-1000", e.getMessage())));
        }
    }


}
