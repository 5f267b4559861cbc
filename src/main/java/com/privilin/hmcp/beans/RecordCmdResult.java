/*
 * Cloud recording command held as a plain bean: an int command code with parm and msg as text, and
 * no validation when any of them is set.
 */
package com.privilin.hmcp.beans;

/**
 * <p>云端录音指令：cmd 0 准备, 1 开始, 2 停止, 3 出错</p>
 */
public class RecordCmdResult {
    private int cmd;
    private String parm;
    private String msg;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getParm() {
        return parm;
    }

    public void setParm(String parm) {
        this.parm = parm;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
