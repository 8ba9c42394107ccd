/*
 * Works out which group is currently selected, using four preference entries as a cache in front
 * of the group table. getCurGroup builds the group straight from preferences when the stored ids
 * agree. Otherwise it searches the table by id and then by the default group name, and writes the
 * group it finds back to preferences so the next call uses the cache.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.GroupBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组管理
 * 
 *
 */
public class GroupManager extends BaseManager<GroupBean> {
    private long curBeanTime = 0;

    public GroupManager(Context context, Class<GroupBean> beanClass) {
        super(context, beanClass);
    }

    /**
     * Fast-path example: curGroupId 7 with groupId 7 builds the group from the stored name and
     * owner without any query, while curGroupId 0, or a mismatch such as 7 and 5, forces the table
     * lookup. The lookup prefers getObjectById, then the first row with that groupId, then the
     * first group named 我的房屋 owned by the logged-in user, with no owner filter when
     * UserManager.user is null. If all of these fail, a bare GroupBean holds only the stored
     * curGroupId.
     */
    public GroupBean getCurGroup() {
        long curGroupId = PreferenceUtil.getLong("curGroupId");
        long groupId_pre = PreferenceUtil.getLong("groupId");
        boolean isSame = curGroupId > 0 && groupId_pre == curGroupId;
        String info = isSame + "groupId=" + groupId_pre + " curGroupId = " + curGroupId;
        GroupBean group = null;
        if (curGroupId > 0 && groupId_pre == curGroupId) {
            // 当前分组信息已缓存在配置中，直接从配置构造
            group = new GroupBean();
            group.setGroupId(PreferenceUtil.getLong("groupId"));
            group.setGroupName(PreferenceUtil.getString("groupName"));
            group.setOwnerAcctid(PreferenceUtil.getInt("ownerAcctid"));

        } else {
            group = new GroupBean();
            Map<String, Object> paramas = new HashMap<>();
            paramas.put("groupId", curGroupId);
            List<GroupBean> list = ManagerFactory.getGroupManager().getListByParams(paramas);
            group = ManagerFactory.getGroupManager().getObjectById(curGroupId);
            if (group == null && list != null && list.size() > 0) {
                group = list.get(0);
                curGroupId = group.getGroupId();
            }
            if (group == null) {
                // 退回到默认的"我的房屋"分组
                Map<String, Object> params = new HashMap<>();
                params.put("groupName", "我的房屋");
                if (UserManager.user != null) {

                    params.put("ownerAcctid", UserManager.user.getAcctid());
                }
                list = ManagerFactory.getGroupManager().getListByParams(params);
                if (list != null && list.size() > 0) {
                    group = list.get(0);
                    curGroupId = group.getGroupId();
                }
            }
            if (group != null) {
                curGroupId = group.getGroupId();
                // Setting curGroupId and groupId to the same value makes the next call take the
                // fast path.
                PreferenceUtil.putLong("curGroupId", group.getGroupId());
                PreferenceUtil.putLong("groupId", group.getGroupId());
                PreferenceUtil.putString("groupName", group.getGroupName());
                PreferenceUtil.putInt("ownerAcctid", group.getOwnerAcctid());
            }
            if (group == null) {
                group = new GroupBean();
                group.setGroupId(PreferenceUtil.getLong("curGroupId"));
            }
        }
        return group;
    }
}
