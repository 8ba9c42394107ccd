/*
 * Plain holder for one message-centre row. A single class carries the fields of every row kind,
 * and type tells the kinds apart, so fields a kind does not use stay at null, 0 or false.
 */
package com.pelsatra.ruicher.entitys;

/** One row of the message centre: a friend, a friend request or a reservation (type 1). */
public class MsgCenterItemBean {

    private String account;
    private int channelNum;
    private String content;
    private String extAccount;
    /**
     * friendAcctId is a long and reads 0 until set.
     */
    private long friendAcctId;
    /**
     * A boolean flag that is false until set.
     */
    private boolean friendList;
    private String icon;
    private String imgName;
    /**
     * isOnline is an int, not a boolean, so any value can be stored.
     */
    private int isOnline;
    /**
     * mac is plain text with no format check.
     */
    private String mac;
    /**
     * msg, content and remark are separate text fields; setting one leaves the others as they
     * were.
     */
    private String msg;
    private String nick;
    private String remark;
    /**
     * reservationId reads 0 until set, as do channelNum and timeLong.
     */
    private long reservationId;
    /**
     * The time is kept twice, as text and as a long, and each setter updates only its own field,
     * so a caller must set both to keep them matching.
     */
    private String time;
    private long timeLong;
    private int type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtAccount() {
        return extAccount;
    }

    public void setExtAccount(String extAccount) {
        this.extAccount = extAccount;
    }

    public long getFriendAcctId() {
        return friendAcctId;
    }

    public void setFriendAcctId(long friendAcctId) {
        this.friendAcctId = friendAcctId;
    }

    public boolean isFriendList() {
        return friendList;
    }

    public void setFriendList(boolean friendList) {
        this.friendList = friendList;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getReservationId() {
        return reservationId;
    }

    public void setReservationId(long reservationId) {
        this.reservationId = reservationId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
