/*
 * Plain holder filled by setters and read by getters, with no checks or logic; ints and longs read
 * 0 and strings read null until set.
 */
package com.pelsatra.ruicher.entitys;

/** One row of the family member list. */
public class FamilyItemBean {

    /**
     * acctid is a long but friendAcctid is an int, so copying one into the other needs a cast and
     * can lose high bits.
     */
    private long acctid;
    private int friendAcctid;
    private int isShowAddFriend;
    /**
     * iv_icon is a String here, while NoAddHardBean and HomeManagerBean store iv_icon as an int.
     */
    private String iv_icon;
    /**
     * An int rather than a boolean, so any value can be stored; no range is enforced.
     */
    private int iv_select;
    private String tv_account;
    private String tv_name;
    private int type;

    public long getAcctid() {
        return acctid;
    }

    public void setAcctid(long acctid) {
        this.acctid = acctid;
    }

    public int getFriendAcctid() {
        return friendAcctid;
    }

    public void setFriendAcctid(int friendAcctid) {
        this.friendAcctid = friendAcctid;
    }

    public int getIsShowAddFriend() {
        return isShowAddFriend;
    }

    public void setIsShowAddFriend(int isShowAddFriend) {
        this.isShowAddFriend = isShowAddFriend;
    }

    public String getIv_icon() {
        return iv_icon;
    }

    public void setIv_icon(String iv_icon) {
        this.iv_icon = iv_icon;
    }

    public int getIv_select() {
        return iv_select;
    }

    public void setIv_select(int iv_select) {
        this.iv_select = iv_select;
    }

    public String getTv_account() {
        return tv_account;
    }

    public void setTv_account(String tv_account) {
        this.tv_account = tv_account;
    }

    public String getTv_name() {
        return tv_name;
    }

    public void setTv_name(String tv_name) {
        this.tv_name = tv_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
