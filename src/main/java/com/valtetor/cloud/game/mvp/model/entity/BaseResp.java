/*
 * Wraps a response as a numeric code, a message and a typed result, and its setters return this so
 * calls chain: new BaseResp<String>().setCode(1).setMsg("x") gives code 1 and msg "x", with result
 * still null.
 */
package com.valtetor.cloud.game.mvp.model.entity;

public class BaseResp<T> {
  /** 其他异常错误码 */
  public static final int CODE_OTHER_ERROR = 1;

  public static final int CODE_NETWORK_ERROR = 999;

  public int code;
  public String msg;
  public T result;

  public int getCode() {
    return this.code;
  }

  public String getMsg() {
    return this.msg;
  }

  public T getResult() {
    return this.result;
  }

  public BaseResp<T> setCode(int code) {
    this.code = code;
    return this;
  }

  public BaseResp<T> setMsg(String msg) {
    this.msg = msg;
    return this;
  }

  public BaseResp<T> setResult(T result) {
    this.result = result;
    return this;
  }

  @Override
  public String toString() {
    return "BaseResp{" + "code=" + code + ", msg='" + msg + '\'' + ", result=" + result + '}';
  }
}
