/*
 * Holds one message in plain mutable fields, each with a getter and setter and no logic. Nothing
 * checks a value or ties one field to another; which fields are set, and to what, is up to the
 * code that fills the bean.
 */
package com.zaldelia.ixtafen.custom.canvas.model;

/**
 * One received message, a row of tb_msg_info (MsgSQLHelper). type is one of "user_comment",
 * "user_reply", "user_like", "user_star", "user_follow" and "sys_report".
 */
public class MsgBean {
    /**
     * Like every String field here, it stays null until its setter is called.
     */
    private String key;
    private String loginUid;
    private String type;
    private String name;
    private String targetUid;
    private String targetPid;
    private String imageId;
    private String targetCid;
    private String comment;
    /**
     * Starts at 0 on a new bean; nothing here gives it a unit or a range.
     */
    private long receiveTime;
    /**
     * A primitive, so it starts false; it stays independent of reason and info, which nothing here
     * requires to be set.
     */
    private boolean hide;
    private String reason;
    private String info;
    /**
     * Starts false on a new bean; only setRead changes it.
     */
    private boolean read;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLoginUid() {
        return loginUid;
    }

    public void setLoginUid(String loginUid) {
        this.loginUid = loginUid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }

    public String getTargetPid() {
        return targetPid;
    }

    public void setTargetPid(String targetPid) {
        this.targetPid = targetPid;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getTargetCid() {
        return targetCid;
    }

    public void setTargetCid(String targetCid) {
        this.targetCid = targetCid;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
