/*
 * Sends friend requests to the server over TCP and decodes the server's replies into beans for a
 * DecodeListener. The requests cover adding, searching by account or nickname, deleting and
 * answering an add request. Every sender builds a protobuf message, wraps it with its descriptor
 * full name via ProtoUtil.getProtoPackage and hands it to RcTcpUtil.sendMsg. Every decoder gives
 * readData a DecodeMsg that parses the payload only when the incoming proto name equals one
 * expected descriptor name; other names are ignored silently. Friend fields are copied into
 * FriendBean or AskAddFriendBean, with the type bit field collapsed to one value by a fixed
 * priority. A confirmed delete also removes the local database row and may reset the current-group
 * preferences.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.AskAddFriendBean;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendManagerController extends BaseController {

    /**
     * This overload leaves the numeric friendAcctid field unset, so only the account string and
     * the occur time go to the server; the overload below also sets friendAcctid.
     */
    public static void addFriends(String friendAccount, int occurTime) {
        PBMessage.AddFriendRequestC addFriendRequestC = PBMessage.AddFriendRequestC.newBuilder()
                .setFriendAccount(friendAccount)
                .setOccurTime(occurTime)
                .build();
        String protoName = PBMessage.AddFriendRequestC.getDescriptor().getFullName();
        byte[] src = addFriendRequestC.toByteArray();
        byte[] data = ProtoUtil.getProtoPackage(protoName, src);
        RcTcpUtil.sendMsg(data);
    }

    public static void addFriends(String friendAccount, int friendAcctid, int occurTime) {
        PBMessage.AddFriendRequestC addFriendRequestC = PBMessage.AddFriendRequestC.newBuilder()
                .setFriendAccount(friendAccount)
                .setFriendAcctid(friendAcctid)
                .setOccurTime(occurTime)
                .build();
        String protoName = PBMessage.AddFriendRequestC.getDescriptor().getFullName();
        byte[] src = addFriendRequestC.toByteArray();
        byte[] data = ProtoUtil.getProtoPackage(protoName, src);
        RcTcpUtil.sendMsg(data);
    }

    /**
     * Decodes an AddFriendResponseS into a FriendBean and reports it to onSuccess when a listener
     * is given. No error path exists here: a reply of another type produces no callback at all.
     */
    public static void addFriendsResponse(final byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int flag, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.AddFriendResponseS.getDescriptor().getFullName())) {
                    PBMessage.AddFriendResponseS as = PBMessage.AddFriendResponseS.newBuilder()
                            .mergeFrom(data)
                            .build();



                    FriendBean friendBean = new FriendBean();
                    friendBean.setFriendAccount(as.getFriendAccount());
                    friendBean.setAcctid(as.getFriendAcctid());
                    friendBean.setNickName(as.getFriendNickName());
                    friendBean.setIcon(as.getFriendIcon());
                    friendBean.setCity(as.getFriendCity());

                    // Collapses the type bit field to one value, checking 0x04 first, then 0x08,
                    // then 0x10. For example, 0x0C gives 0x04, 0x18 gives 0x08, and 0x03, which
                    // has none of those bits, is stored unchanged. Every decoder in this class
                    // uses the same order, so changing it in one place alone would make the beans
                    // disagree.
                    if((as.getFriendType() & 0x04) > 0) {
                        friendBean.setType(0x04);
                    } else if((as.getFriendType() & 0x08) > 0) {
                        friendBean.setType(0x08);
                    } else if((as.getFriendType() & 0x10) > 0) {
                        friendBean.setType(0x10);
                    } else {
                        friendBean.setType(as.getFriendType());
                    }

                    // Here sex is turned into a word: 1 becomes "man" and every other value,
                    // including 0, becomes "female". The other decoders store the number as a
                    // decimal string instead.
                    if(as.getFriendSex() == 1) {
                        friendBean.setSex("man");
                    } else {
                        friendBean.setSex("female");
                    }

                    if (listener != null) {
                        listener.onSuccess(friendBean);
                    }
                }
            }
        });
    }

    /**
     * Searches by account string only. searchFriendsByNickName sets only the nickname field, and
     * its replies are decoded by searchFriendsResponseByNickName as MultipleFriendResponseS rather
     * than SearchFriendResponseS.
     */
    public static void searchFriends(String friendAccount) {
        PBMessage.SearchFriendRequestC sFriendRequestC = PBMessage.SearchFriendRequestC.newBuilder()
                .setFriendAccount(friendAccount)
                .build();
        String protoName = PBMessage.SearchFriendRequestC.getDescriptor().getFullName();
        byte[] src = sFriendRequestC.toByteArray();
        byte[] data = ProtoUtil.getProtoPackage(protoName, src);
        RcTcpUtil.sendMsg(data);
    }

    public static void searchFriendsByNickName(String nickName) {
        PBMessage.SearchFriendRequestC sFriendRequestC = PBMessage.SearchFriendRequestC.newBuilder()
                .setNickName(nickName)
                .build();
        String protoName = PBMessage.SearchFriendRequestC.getDescriptor().getFullName();
        byte[] src = sFriendRequestC.toByteArray();
        byte[] data = ProtoUtil.getProtoPackage(protoName, src);
        RcTcpUtil.sendMsg(data);
    }

    public static void searchFriendsResponse(final byte[] data, final DecodeListener listener) {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int flag, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.SearchFriendResponseS.getDescriptor().getFullName())) {
                    PBMessage.SearchFriendResponseS sfrS = PBMessage.SearchFriendResponseS.newBuilder()
                            .mergeFrom(data)
                            .build();

                    String friendAccount = sfrS.getFriendAccount();
                    String nickName = sfrS.getNickName();
                    String iconName = sfrS.getIconName();
                    String city = sfrS.getCity();
                    int sex = sfrS.getSex();

                    FriendBean fb = new FriendBean();
                    fb.setFriendAccount(friendAccount);
                    fb.setNickName(nickName);
                    fb.setIcon(iconName);
                    fb.setCity(city);
                    fb.setAcctid(sfrS.getFriendAcctid());
                    // Sex is kept as a decimal string, so 1 is stored as "1", unlike the
                    // "man"/"female" words written by addFriendsResponse.
                    fb.setSex("" + sex);

                    if((sfrS.getFriendType() & 0x04) > 0) {
                        fb.setType(0x04);
                    } else if((sfrS.getFriendType() & 0x08) > 0) {
                        fb.setType(0x08);
                    } else if((sfrS.getFriendType() & 0x10) > 0) {
                        fb.setType(0x10);
                    } else {
                        fb.setType(sfrS.getFriendType());
                    }

                    // An empty friend account in the reply counts as no match, and the partly
                    // filled bean goes to onError. The listener is called without a null check, so
                    // callers must pass one.
                    if (!TextUtils.isEmpty(friendAccount)) {
                        listener.onSuccess(fb);
                    } else {
                        listener.onError(fb);
                    }

                }
            }
        });
    }

    public static void searchFriendsResponseByNickName(final byte[] data, final DecodeListener listener) {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int flag, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.MultipleFriendResponseS.getDescriptor().getFullName())) {
                    PBMessage.MultipleFriendResponseS sfrS = PBMessage.MultipleFriendResponseS.newBuilder()
                            .mergeFrom(data)
                            .build();

                    // An empty list goes to onError with the raw MultipleFriendResponseS. A
                    // non-empty list is converted entry by entry in the server's order, using the
                    // same type collapse and decimal-string sex as a single search result.
                    if (sfrS.getFriendListList() != null && sfrS.getFriendListList().size() > 0) {
                        List<PBMessage.SearchFriendResponseS> responseSList = sfrS.getFriendListList();

                        List<FriendBean> friendBeanList = new ArrayList<FriendBean>();
                        for (PBMessage.SearchFriendResponseS item : responseSList) {
                            String friendAccount = item.getFriendAccount();
                            String nickName = item.getNickName();
                            String iconName = item.getIconName();
                            String city = item.getCity();
                            int sex = item.getSex();

                            FriendBean fb = new FriendBean();
                            fb.setAcctid(item.getFriendAcctid());
                            fb.setFriendAccount(friendAccount);
                            fb.setNickName(nickName);
                            fb.setIcon(iconName);
                            fb.setCity(city);
                            fb.setSex("" + sex);

                            if((item.getFriendType() & 0x04) > 0) {
                                fb.setType(0x04);
                            } else if((item.getFriendType() & 0x08) > 0) {
                                fb.setType(0x08);
                            } else if((item.getFriendType() & 0x10) > 0) {
                                fb.setType(0x10);
                            } else {
                                fb.setType(item.getFriendType());
                            }

                            friendBeanList.add(fb);
                        }

                        // The list holds exactly one bean per reply entry, so this holds whenever
                        // the non-empty branch is reached.
                        if (friendBeanList.size() > 0) {
                            listener.onSuccess(friendBeanList);
                        }
                    } else {
                        listener.onError(sfrS);
                    }

                }
            }
        });
    }

    /**
     * 解析服务器发来的添加好友请求
     * @param data
     * @param listener
     */
    public static void friendsRequestResonse(final byte[] data, final DecodeListener listener) {
        // Decodes a request pushed by the server. The asking account, the occur time, the icon,
        // the nickname and the city are copied as received, and sex stays an int. The ask type is
        // collapsed with the same 0x04, 0x08, 0x10 priority as friend types. The listener is
        // called without a null check.
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int flag, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.AskAddFriendRequestS.getDescriptor().getFullName())) {
                    PBMessage.AskAddFriendRequestS sfrS = PBMessage.AskAddFriendRequestS.newBuilder()
                            .mergeFrom(data)
                            .build();

                    AskAddFriendBean addFriendBean = new AskAddFriendBean();
                    addFriendBean.setAskAccount(sfrS.getAskAccount());
                    addFriendBean.setAskAcctid(sfrS.getAskAcctid());
                    addFriendBean.setOccurTime(sfrS.getOccurTime());
                    addFriendBean.setIcon(sfrS.getIcon());
                    addFriendBean.setNickName(sfrS.getNickName());
                    addFriendBean.setCity(sfrS.getCity());
                    addFriendBean.setSex(sfrS.getSex());
                    if((sfrS.getAskType() & 0x04) > 0) {
                        addFriendBean.setType(0x04);
                    } else if((sfrS.getAskType() & 0x08) > 0) {
                        addFriendBean.setType(0x08);
                    } else if((sfrS.getAskType() & 0x10) > 0) {
                        addFriendBean.setType(0x10);
                    } else {
                        addFriendBean.setType(sfrS.getAskType());
                    }

                    listener.onSuccess(addFriendBean);

                }
            }
        });
    }

    /**
     * 请求删除好友
     * @param friendAcctid
     */
    public static void deleteFriendsRequest(int friendAcctid){
        // The same DeleteFriendRequestCS type is used for this request and for the confirmation
        // that deleteFriendsRequestResonse decodes.
        PBMessage.DeleteFriendRequestCS deleteFriendRequestC = PBMessage.DeleteFriendRequestCS.newBuilder()
                .setFriendAcctid(friendAcctid)
                .build();
        String protoName = PBMessage.DeleteFriendRequestCS.getDescriptor().getFullName();
        byte[] src = deleteFriendRequestC.toByteArray();
        byte[] data = ProtoUtil.getProtoPackage(protoName, src);
        RcTcpUtil.sendMsg(data);

    }

    public static void deleteFriendsRequestResonse(final byte[] data, final DecodeListener listener) {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int flag, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.DeleteFriendRequestCS.getDescriptor().getFullName())) {
                    PBMessage.DeleteFriendRequestCS dC = PBMessage.DeleteFriendRequestCS.newBuilder()
                            .mergeFrom(data)
                            .build();

                    // A positive friend account id counts as a confirmed delete: the friend row is
                    // removed by that id, then deleteHomeGroup runs. A zero or negative id goes to
                    // onError with the raw message and leaves the database untouched.
                    if (dC.getFriendAcctid() > 0) {
                        // 从数据库删除
                        try {
                            ManagerFactory.getFriendManager().getDao().deleteById(dC.getFriendAcctid());
                            deleteHomeGroup(dC.getFriendAcctid());
                        } catch (SQLException e) {
                            // A SQLException is only printed, and onSuccess is still called
                            // afterwards. deleteHomeGroup catches its own SQLException, so the
                            // exception can only come from deleteById, in which case
                            // deleteHomeGroup is skipped.
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onSuccess(dC);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(dC);
                        }
                    }
                }
            }
        });
    }

    /** 删除好友时，若该好友拥有家庭，将当前家庭重置为自己的家庭 */
    private static void deleteHomeGroup(int friendAcctid) {
        // Acts only when the local group table holds at least one group whose ownerAcctid is the
        // removed friend. It first sets curGroupId to 0, groupName to the R.string.wodefangwu text
        // and ownerAcctid to 0. It then looks up the current user's group with that exact name. If
        // that group has id 57, curGroupId becomes 57 and ownerAcctid becomes the user's id. If no
        // such group exists, curGroupId stays 0 and groupName becomes empty.
        try{
            Dao<GroupBean, Object> groupDao = ManagerFactory.getGroupManager().getDao();
            List<GroupBean> list_group = groupDao.queryForEq("ownerAcctid",friendAcctid);
            if(list_group!=null && list_group.size()>0){
                PreferenceUtil.putLong("curGroupId", 0);
                PreferenceUtil.putString("groupName", RuicherApplication.getInstance().getString(R.string.wodefangwu));
                PreferenceUtil.putInt("ownerAcctid", 0);
                Map<String,Object> map = new HashMap<String, Object>();
                map.put("groupName",RuicherApplication.getInstance().getString(R.string.wodefangwu));
                // UserManager.user must be non-null here, because its account id selects the
                // user's own group both in the query and in the preference written below.
                map.put("ownerAcctid", UserManager.user.getAcctid());
                List<GroupBean> list = ManagerFactory.getGroupManager().getListByParams(map);
                if(list!=null && list.size()>0){
                    PreferenceUtil.putInt("ownerAcctid", UserManager.user.getAcctid());
                    PreferenceUtil.putLong("curGroupId", list.get(0).getGroupId());
                }else{
                    PreferenceUtil.putLong("curGroupId", 0);
                    PreferenceUtil.putString("groupName", "");
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }


    /**
     * 发送答应添加好友的请求
     *
     * @param askAcctid 邀请方的Id
     * @param answer 答应/拒绝
     */
    public static void sendAnswerAddFriend(int askAcctid, int answer) {
        // The answer value is sent exactly as given; sendAnswerAddFriendResponse decodes the
        // server's reply as an AddFriendResponseS.
        PBMessage.AnswerAddFriendRequestC addFriendRequestC = PBMessage.AnswerAddFriendRequestC.newBuilder()
                .setAskAcctid(askAcctid)
                .setAnswer(answer)
                .build();
        String protoName = PBMessage.AnswerAddFriendRequestC.getDescriptor().getFullName();
        byte[] src = addFriendRequestC.toByteArray();
        byte[] data = ProtoUtil.getProtoPackage(protoName, src);
        RcTcpUtil.sendMsg(data);
    }

    public static void sendAnswerAddFriendResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int flag, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.AddFriendResponseS.getDescriptor().getFullName())) {
                    PBMessage.AddFriendResponseS as = PBMessage.AddFriendResponseS.newBuilder()
                            .mergeFrom(data)
                            .build();

                    FriendBean friendBean = new FriendBean();
                    friendBean.setAcctid(as.getFriendAcctid());
                    friendBean.setCity(as.getFriendCity());
                    friendBean.setFriendAccount(as.getFriendAccount());
                    friendBean.setNickName(as.getFriendNickName());
                    friendBean.setIcon(as.getFriendIcon());
                    // Sex is stored as a decimal string here, although addFriendsResponse decodes
                    // the same message type into "man" or "female".
                    friendBean.setSex(""+as.getFriendSex());
                    if((as.getFriendType() & 0x04) > 0) {
                        friendBean.setType(0x04);
                    } else if((as.getFriendType() & 0x08) > 0) {
                        friendBean.setType(0x08);
                    } else if((as.getFriendType() & 0x10) > 0) {
                        friendBean.setType(0x10);
                    } else {
                        friendBean.setType(as.getFriendType());
                    }

                    // acctid大于0为有效好友
                    if (as.getFriendAcctid() > 0) {
                        if (listener != null) {
                            listener.onSuccess(friendBean);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(as);
                        }
                    }

                }
            }
        });
    }

    /**
     * 解析好友信息更新消息
     * @param data
     * @param listener
     * @throws InvalidProtocolBufferException
     */
    public static void refreshPlayerInfoS(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {
        // Passes the raw RefreshPlayerInfoS to onSuccess without copying it into a bean or the
        // database. A null listener means the update is parsed and dropped.
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int flag, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.RefreshPlayerInfoS.getDescriptor().getFullName())) {

                    PBMessage.RefreshPlayerInfoS as = PBMessage.RefreshPlayerInfoS.newBuilder()
                            .mergeFrom(data)
                            .build();

                    if (listener != null) {
                        listener.onSuccess(as);
                    }

                }
            }
        });
    }


}
