/*
 * Plain holder for one home row, pairing a GroupBean with separately stored id and name fields; no
 * checks are made.
 */
package com.pelsatra.ruicher.entitys;

import com.pelsatra.ruicher.database.model.GroupBean;

/** One row of the home (group) list. */
public class HomeManagerBean {

    /**
     * setGroup keeps the reference. groupId and home_name are not derived from it, so they can
     * differ from the group's own values.
     */
    private GroupBean group;
    private long groupId;
    private String home_name;
    /**
     * isShare is text, not a boolean.
     */
    private String isShare;
    private String temHomeName;
    private int iv_icon;

    public GroupBean getGroup() {
        return group;
    }

    public void setGroup(GroupBean group) {
        this.group = group;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getHome_name() {
        return home_name;
    }

    public void setHome_name(String home_name) {
        this.home_name = home_name;
    }

    public String getIsShare() {
        return isShare;
    }

    public void setIsShare(String isShare) {
        this.isShare = isShare;
    }

    public String getTemHomeName() {
        return temHomeName;
    }

    public void setTemHomeName(String temHomeName) {
        this.temHomeName = temHomeName;
    }

    public void setIv_icon(int iv_icon) {
        this.iv_icon = iv_icon;
    }
}
