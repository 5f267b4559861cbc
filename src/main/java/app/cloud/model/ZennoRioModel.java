/*
 * Holds the cloud-game session flags and timers that ZennoRioListener reads and changes, and
 * builds and sends JSON info messages to the cloud game through the video view. stopTimer and
 * cancelWaitTimer end the pending and network-unavailable countdowns, while buildConfigInfo
 * gathers device, channel and user switches into a configInfo object that sendInfoMessage sends
 * and reports.
 */
package app.cloud.model;

import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import app.game.model.userinfo.UserInfoStore;
import app.player.ui.GameViewCallback;
import app.cloud.core.base.BaseModel;
import app.net.api.ErrorReporter;
import app.share.ShareTarget;
import app.util.AppUtils;
import e.c.a.a.e_2;
import app.util.LogUtil;
import app.util.PreferenceHelper;
import app.util.AppContext;
import app.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class ZennoRioModel implements BaseModel {

  /** 是否首次开始游戏 */
  public boolean startPending = true;

  /** 是否请求退出 */
  public boolean exitRequested;

  /** 等待计时器 */
  public CountDownTimer pendingTimer;

  /** 用户分享的渠道 */
  public ShareTarget scene;

  /** 网络不可用倒计时 */
  public CountDownTimer waitTimer;

  /**
   * True from the moment the listener starts the network countdown until cancelWaitTimer runs;
   * while it is true, onPlayerError does not escalate.
   */
  public boolean waitTimerActive;

  /** 闪屏时请求过加载提示 */
  public boolean loadingRequested;

  /**
   * SaaS SDK 初始化成功：进入全屏并开始云游戏
   */
  public void requestLoginSuccess(GameViewCallback view, String loginInfo) {
    LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--requestLoginSuccess--");
    view.setFullScreen(true);
  }

  /**
   * 渠道 SDK 登录成功：把登录信息发给云游戏
   */
  public void requestLoginSuccess(HmcpVideoView hmcpVideoView, String loginInfo) {
    sendInfoMessage(hmcpVideoView, loginInfo);
  }

  /**
   * Does nothing when no countdown exists; otherwise cancels it and nulls the field so that status
   * 6 may start a new one, and pushes 0 under net_unavailable_progress only if the active flag was
   * set.
   */
  public final void cancelWaitTimer() {
    if (waitTimer != null) {
      waitTimer.cancel();
      waitTimer = null;

      if (waitTimerActive) {
        waitTimerActive = false;
        e_2.b_2.a.a("net_unavailable_progress", 0);
      }
    }
  }

  /** 停止计时器 */
  public void stopTimer() {
    LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--stopTimer-");
    // pendingTimer is cancelled but kept, unlike waitTimer, which cancelWaitTimer clears.
    if (pendingTimer != null) {
      pendingTimer.cancel();
    }
    cancelWaitTimer();
  }

  /**
   * 构造发送给云游戏的配置信息
   *
   * @return 配置信息 JSON 字符串
   */
  public String buildConfigInfo() {
    Map payMap = new HashMap<>();
    // Whitespace is stripped from the model name; for example manufacturer "Maker" with model " X
    // 10 " gives "Maker-X10", and a null model gives "Maker-".
    payMap.put(
        "model",
        Build.MANUFACTURER
            + "-"
            + (Build.MODEL != null
                ? (Build.MODEL.trim().replaceAll("\\s*", ""))
                : ""));

    payMap.put("systemVersion", Build.VERSION.RELEASE);
    // A stored IMEI in the device_info preferences wins; only an empty stored value falls back to
    // AppUtils.getImei for slot 0, and likewise slot 1 for imei2.
    String imei1 = PreferenceHelper.getInstance("device_info").getString("imei1");
    payMap.put(
        "imei1",
        AppUtils.isEmpty(imei1) ? AppUtils.getImei(AppContext.get(), 0) : imei1);
    String imei2 = PreferenceHelper.getInstance("device_info").getString("imei2");
    payMap.put(
        "imei2",
        AppUtils.isEmpty(imei2) ? AppUtils.getImei(AppContext.get(), 1) : imei2);
    payMap.put("mac", DeviceUtils.getMacAddress());
    String oaid = PreferenceHelper.getInstance("device_info").getString("oaid");

    payMap.put("oaid", oaid);
    payMap.put("androidId", DeviceUtils.getAndroidId());
    payMap.put("channelId", MicroApp.instance.channelId);
    payMap.put("customerId", "14");
    payMap.put("appChannelId", "gmc");
    UserInfo store = UserInfoStore.instance.userInfo;

    // Both switches default to "0" when no user info is loaded; otherwise the stored values are
    // turned into strings.
    payMap.put(
        "isSupportLogin",
        String.valueOf(null == store ? 0 : store.getLocalLoginSwitch()));
    UserInfo userInfoStore = UserInfoStore.instance.userInfo;
    payMap.put(
        "isSupportPay",
        String.valueOf(
            null == userInfoStore ? 0 : userInfoStore.getInGamePaymentSwitch()));

    payMap.put("cid", HmcpManager.getInstance().getCloudId());

    Map config = new HashMap<>();
    // Wrapping under configInfo is what lets sendInfoMessage and the listener's onMessage
    // recognise this payload by substring.
    config.put("configInfo", payMap);

    String configInfo = JSON.toJSONString(config);
    LogUtil.log(Log.DEBUG, "--ZennoRioModel", "configInfo=" + configInfo);
    return configInfo;
  }

  /**
   * 发送消息给云游戏
   *
   * @param msg 发送消息内容
   */
  public void sendInfoMessage(HmcpVideoView hmcpVideoView, String msg) {
    // Null views and empty messages are ignored entirely, with no send and no report; the send
    // result is only logged.
    if (hmcpVideoView != null && !AppUtils.isEmpty(msg)) {
      hmcpVideoView.sendMessage(
          msg,
          MessageType.PAY_TYPE,
          new OnSendMessageListener() {
            @Override
            public void result(boolean isSuccess, String mid) {
              LogUtil.log(Log.DEBUG, "--ZennoRioModel", "sendMessage:" + isSuccess + ", --mid=" + mid);
            }
          });

      // The reported kind is picked by substring, so a message with neither key is sent but not
      // reported.
      if (msg.contains("configInfo")) {
        ErrorReporter.reportEvent(2013, "configInfo", msg);
      } else if (msg.contains("loginInfo")) {
        ErrorReporter.reportEvent(2013, "loginInfo", msg);
      }
    }
  }
}
