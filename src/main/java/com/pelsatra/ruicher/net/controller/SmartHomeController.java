/*
 * Builds protobuf requests for smart home parameters, sends them over TCP, and turns the matching
 * replies and pushes into local SmartHomeBean records. A parameter holds a list of start
 * conditions and a list of exec actions. Each request method fills a PBMessage builder, wraps the
 * bytes with ProtoUtil.getProtoPackage under the message's full descriptor name, and hands them to
 * RcTcpUtil.sendMsg. Each response method passes raw bytes to readData with a DecodeMsg callback
 * that acts only when the reported proto name is the one it expects, then updates storage through
 * ManagerFactory.getSmartHomeManager() and reports through the DecodeListener. The push handler
 * also updates the shared maps RuicherConfig.smartHomeMap and MainActivity.smartHomeTime.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static methods, grouped as request and response pairs; each response callback matches
 * on the same message type its request sends (ModifySmartHomeParameterCS, OperationSmartHomeCS,
 * DeleteSmartHomeParameterCS).
 */
public class SmartHomeController extends BaseController {

    /**
     * 发送添加或修改智能家居参数请求
     */
    public static void addOrUpdateSmartHomeRequest(long homeId,long paramId,String name,
                                                   List<StartParameterBean> startParameterBeanList,List<ExecParameterBean> execParameterBeanList){
        // Any exception while building or sending lands in this catch and is shown as a toast with
        // its message; nothing is rethrown, so the caller gets no failure signal. A null start or
        // exec list fails here too, because a for-each loop over null throws NullPointerException.
        try {
           PBMessage.ModifySmartHomeParameterCS.Builder b=PBMessage.ModifySmartHomeParameterCS.newBuilder();
            // Each start condition gets at most one target: the device MAC with its channel when
            // the MAC is non-empty, else paramId when positive, else switchId when positive.
            // Example: MAC "", paramId 0, switchId 7 sends switchId 7 only. If none applies, only
            // the type and string are sent.
            for(StartParameterBean startParameterBean:startParameterBeanList) {
                PBMessage.StartParameter.Builder bs=PBMessage.StartParameter.newBuilder();
                if(!StringUtil.isEmpty(startParameterBean.getDeviceMac())){
                    bs.setDeviceMac(startParameterBean.getDeviceMac());
                    bs.setChannelNumber(startParameterBean.getChannelNumber());
                }else{
                    if(startParameterBean.getParamId()>0){
                        bs.setParamId(startParameterBean.getParamId());
                    }else if(startParameterBean.getSwitchId()>0){
                        bs.setSwitchId(startParameterBean.getSwitchId());
                    }
                }
                // The start type is always copied. A null or empty start string is sent as "",
                // since protobuf-java setters throw NullPointerException on null. This check uses
                // the project's own StringUtil, not the ixrelix one used for the MAC.
                bs.setStartType(startParameterBean.getStartType());
                if(!com.pelsatra.ruicher.util.StringUtil.isEmpty(startParameterBean.getStartString())){
                    bs.setStartString(startParameterBean.getStartString());
                }else{
                    bs.setStartString("");
                }
                PBMessage.StartParameter startParameter= bs.build();
                b.addStartParam(startParameter);
            }
            // Exec actions follow the same rule, with a three-way priority when there is no MAC:
            // infraredId first, then paramId, then switchId, each only when positive.
            for(ExecParameterBean execParameterBean:execParameterBeanList) {
                PBMessage.ExecParameter.Builder be=PBMessage.ExecParameter.newBuilder();
                if(!StringUtil.isEmpty(execParameterBean.getDeviceMac())){
                    be.setDeviceMac(execParameterBean.getDeviceMac());
                    be.setChannelNumber(execParameterBean.getChannelNumber());
                }else{
                    if(execParameterBean.getInfraredId()>0){//红外
                        be.setInfraredId(execParameterBean.getInfraredId());
                    }else if(execParameterBean.getParamId()>0){
                        be.setParamId(execParameterBean.getParamId());
                    }else if(execParameterBean.getSwitchId()>0){
                        be.setSwitchId(execParameterBean.getSwitchId());
                    }
                }
                be.setExecType(execParameterBean.getExecType());
                // A null exec string becomes "" so the protobuf setter does not throw.
                be.setExecString(execParameterBean.getExecString() != null ? execParameterBean.getExecString() : "");
                PBMessage.ExecParameter execParameter= be.build();
                b.addExecParam(execParameter);
            }
            // The top-level ids and name are set after both lists are filled; the order of the add
            // calls keeps the order of the input lists.
            b.setHomeId(homeId);
            b.setParamId(paramId);
            b.setParamName(name);
            PBMessage.ModifySmartHomeParameterCS requestC=b.build();

            // The package carries the message's full descriptor name next to its bytes. The
            // response callbacks in this class compare protoName against those names to pick a
            // parser.
            byte[] data = ProtoUtil.getProtoPackage(
                    PBMessage.ModifySmartHomeParameterCS.getDescriptor().getFullName(),
                    requestC.toByteArray());
            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show("添加失败[" + e.getLocalizedMessage() + "]");
        }
    }

    /**
     * 处理添加或修改智能家居响应
     */
    public static void addOrUpdateSmartHomeResponse(Object data, final DecodeListener listener){
        // The data must be a byte[]; any other type throws ClassCastException here, before the
        // listener is ever called.
        readData((byte[]) data, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] data, int openFlag, String protoName) throws com.google.protobuf.InvalidProtocolBufferException {

                // Replies under any other proto name are ignored, and the listener is not called
                // for them.
                if(protoName.equals(PBMessage.ModifySmartHomeParameterCS.getDescriptor().getFullName())){
                    try {
                        // mergeFrom throws InvalidProtocolBufferException on malformed bytes; the
                        // catch below reports it through onError.
                        PBMessage.ModifySmartHomeParameterCS.Builder b = PBMessage.ModifySmartHomeParameterCS.newBuilder().mergeFrom(data);
                        PBMessage.ModifySmartHomeParameterCS responseS = b.build();

                        // The first local record with this parameterId is reused, so its other
                        // stored fields carry over. When there is none, a new bean is tagged with
                        // the current user's acctid, which needs UserManager.user to be non-null.
                        Map<String, Object> map = new HashMap<>();
                        map.put("parameterId",responseS.getParamId());
                        List<SmartHomeBean> list = ManagerFactory.getSmartHomeManager().getListByParams(map);

                        SmartHomeBean smartHomeBean ;
                        if(list!=null && list.size()>0){
                            smartHomeBean = list.get(0);
                        }else{
                            smartHomeBean= new SmartHomeBean();
                            smartHomeBean.setParamAcctid(UserManager.user.getAcctid());
                        }
                        smartHomeBean.setHomeId(responseS.getHomeId());
                        smartHomeBean.setParameterId(responseS.getParamId());
                        // Only fields present on the wire (the has* checks) are copied, so absent
                        // ids keep the bean's defaults. The start type and string are always
                        // copied.
                        List<StartParameterBean> startParameterBeanList = new ArrayList<>();
                        for(PBMessage.StartParameter startParameter:responseS.getStartParamList()){
                            StartParameterBean startParameterBean = new StartParameterBean();
                            if(startParameter.hasDeviceMac()){
                                startParameterBean.setDeviceMac(startParameter.getDeviceMac());
                            }
                            if(startParameter.hasChannelNumber()){
                                startParameterBean.setChannelNumber(startParameter.getChannelNumber());
                            }
                            if(startParameter.hasParamId()){
                                startParameterBean.setParamId(startParameter.getParamId());
                            }
                            if(startParameter.hasSwitchId()){
                                startParameterBean.setSwitchId(startParameter.getSwitchId());
                            }
                            startParameterBean.setStartType(startParameter.getStartType());
                            startParameterBean.setStartString(startParameter.getStartString());
                            startParameterBeanList.add(startParameterBean);
                        }
                        List<ExecParameterBean> execParameterBeanList = new ArrayList<>();
                        for(PBMessage.ExecParameter execParameter:responseS.getExecParamList()){
                            ExecParameterBean execParameterBean = new ExecParameterBean();
                            if(execParameter.hasDeviceMac()){
                                execParameterBean.setDeviceMac(execParameter.getDeviceMac());
                            }
                            if(execParameter.hasChannelNumber()){
                                execParameterBean.setChannelNumber(execParameter.getChannelNumber());
                            }
                            if(execParameter.hasInfraredId()){
                                execParameterBean.setInfraredId(execParameter.getInfraredId());
                            }
                            if(execParameter.hasParamId()){
                                execParameterBean.setParamId(execParameter.getParamId());
                            }
                            if(execParameter.hasSwitchId()){
                                execParameterBean.setSwitchId(execParameter.getSwitchId());
                            }
                            execParameterBean.setExecType(execParameter.getExecType());
                            execParameterBean.setExecString(execParameter.getExecString());
                            execParameterBeanList.add(execParameterBean);
                        }
                        // Both lists are stored as JSON strings built from the same bean types the
                        // request method takes.
                        smartHomeBean.setStartParameter(GsonKit.toJson(startParameterBeanList));
                        smartHomeBean.setExecParameter(GsonKit.toJson(execParameterBeanList));
                        smartHomeBean.setParameterName(responseS.getParamName());

                        // 添加智能家居到组
                        GroupBean groupBean =  ManagerFactory.getGroupManager().getCurGroup();
                        // The record joins the group returned by getCurGroup(), which has to be
                        // non-null here.
                        smartHomeBean.setGroupId(groupBean.getGroupId());

                        // 本地缓存
                        Map<String, Object> map2 = new HashMap<>();
                        // A second lookup by the same parameterId decides the write. If a row
                        // exists, its id is copied so update overwrites that row; otherwise
                        // addOrUpdate stores the bean.
                        map2.put("parameterId",smartHomeBean.getParameterId());
                        List<SmartHomeBean> smartHomeBeanList = ManagerFactory.getSmartHomeManager().getListByParams(map2);
                        if(smartHomeBeanList!=null && smartHomeBeanList.size()>0){
                            //数据库里有，用ID进行复写
                            smartHomeBean.setId(smartHomeBeanList.get(0).getId());
                            ManagerFactory.getSmartHomeManager().update(smartHomeBean);
                        }else{
                            ManagerFactory.getSmartHomeManager().addOrUpdate(smartHomeBean);
                        }
                        // Success carries no payload; callers get an empty string.
                        listener.onSuccess("");

                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        e.printStackTrace();
                        // Only parse failures are caught here. Exceptions from the manager calls
                        // propagate out of decodeProtoData.
                        listener.onError(e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * 处理其它用户添加智能家居后推送的信息，同步本地智能家居列表
     */
    public static void otherAddSmartHome(Object data, final DecodeListener listener){
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int openFlag, String protoName) throws com.google.protobuf.InvalidProtocolBufferException {
                // Handles a SmartHome message describing every parameter of one home, and rebuilds
                // the local records for that home from it.
                if(protoName.equals(PBMessage.SmartHome.getDescriptor().getFullName())){
                    try {
                        PBMessage.SmartHome.Builder b = PBMessage.SmartHome.newBuilder().mergeFrom(data);
                        PBMessage.SmartHome responseS = b.build();

                        // 更新已记录的开关状态
                        for (PBMessage.SmartHomeParameter parameter : responseS.getParameterList()) {
                            // Only parameter ids already in smartHomeMap are updated, so this loop
                            // never adds new keys. The value is true when isClose is 2, the same
                            // encoding switchSmartHomeRequest uses for true. Example: isClose 2
                            // stores true, 1 stores false.
                            if(RuicherConfig.smartHomeMap.containsKey(parameter.getParameterId())) {
                                RuicherConfig.smartHomeMap.put(parameter.getParameterId(), (parameter.getIsClose() == 2));
                            }
                        }
                        // The listener gets onSuccess(null) here, before the local records are
                        // rebuilt, and onSuccess("") again after the loop.
                        listener.onSuccess(null);
                        long homeId = responseS.getHomeId();
                        long groupId =0;
                        Map<String, Object> map = new HashMap<>();
                        map.put("homeId",homeId);
                        // Every stored record for this homeId is deleted one at a time. A failing
                        // delete is only logged, and the loop moves on to the next record.
                        List<SmartHomeBean> list = ManagerFactory.getSmartHomeManager().getListByParams(map);

                        for(SmartHomeBean smartHomeBean :list){
                            try {
                                ManagerFactory.getSmartHomeManager().del(smartHomeBean);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // The group id is read from the first of the records just deleted (the
                        // in-memory list still holds them), so the rebuilt records keep their
                        // group. It stays 0 when the home had no records.
                        if(list!=null && list.size()>0){ //取出之前的分组id
                            groupId = list.get(0).getGroupId();
                        }

                        // 重新加载智能家居，保持一致性
                        for (PBMessage.SmartHomeParameter parameter : responseS.getParameterList()) {
                            // Each parameter becomes a fresh bean carrying the homeId, the
                            // preserved groupId, and the name, owner acctid and isClose state from
                            // the push.
                            SmartHomeBean smartHomeBean = new SmartHomeBean();
                            smartHomeBean.setHomeId(homeId);
                            smartHomeBean.setGroupId(groupId);
                            smartHomeBean.setParameterId(parameter.getParameterId());
                            smartHomeBean.setParameterName(parameter.getParameterName());
                            smartHomeBean.setParamAcctid(parameter.getParamAcctid());
                            smartHomeBean.setIsClose(parameter.getIsClose());
                            if (parameter.hasExecTime()) {
                                smartHomeBean.setExecTime(parameter.getExecTime());
                            }
                            // A countdown on the wire is stored on the bean and in
                            // MainActivity.smartHomeTime under the parameterId. Without one, any
                            // earlier entry for that id is removed, so the map only lists
                            // parameters with a current countdown.
                            if (parameter.hasCountdownTime()) { //倒计时，记录到全局
                                smartHomeBean.setCountdownTime(parameter.getCountdownTime());
                                MainActivity.smartHomeTime.put(parameter.getParameterId(), parameter.getCountdownTime());
                            } else {
                                if (MainActivity.smartHomeTime.containsKey(parameter.getParameterId())) {
                                    MainActivity.smartHomeTime.remove(parameter.getParameterId());
                                }
                            }
                            // Same copy as in addOrUpdateSmartHomeResponse: has* guards for ids
                            // and MAC, and the type and string always set.
                            List<StartParameterBean> startParameterBeanList = new ArrayList<>();
                            for (PBMessage.StartParameter startParameter : parameter.getStartParameterList()) {
                                StartParameterBean startParameterBean = new StartParameterBean();
                                if (startParameter.hasDeviceMac()) {
                                    startParameterBean.setDeviceMac(startParameter.getDeviceMac());
                                }
                                if (startParameter.hasChannelNumber()) {
                                    startParameterBean.setChannelNumber(startParameter.getChannelNumber());
                                }
                                if (startParameter.hasParamId()) {
                                    startParameterBean.setParamId(startParameter.getParamId());
                                }
                                if (startParameter.hasSwitchId()) {
                                    startParameterBean.setSwitchId(startParameter.getSwitchId());
                                }
                                startParameterBean.setStartType(startParameter.getStartType());
                                startParameterBean.setStartString(startParameter.getStartString());
                                startParameterBeanList.add(startParameterBean);
                            }
                            List<ExecParameterBean> execParameterBeanList = new ArrayList<>();
                            for (PBMessage.ExecParameter execParameter : parameter.getExecParameterList()) {
                                ExecParameterBean execParameterBean = new ExecParameterBean();
                                if (execParameter.hasDeviceMac()) {
                                    execParameterBean.setDeviceMac(execParameter.getDeviceMac());
                                }
                                if (execParameter.hasChannelNumber()) {
                                    execParameterBean.setChannelNumber(execParameter.getChannelNumber());
                                }
                                if (execParameter.hasInfraredId()) {
                                    execParameterBean.setInfraredId(execParameter.getInfraredId());
                                }
                                if (execParameter.hasParamId()) {
                                    execParameterBean.setParamId(execParameter.getParamId());
                                }
                                if (execParameter.hasSwitchId()) {
                                    execParameterBean.setSwitchId(execParameter.getSwitchId());
                                }
                                execParameterBean.setExecType(execParameter.getExecType());
                                execParameterBean.setExecString(execParameter.getExecString());
                                execParameterBeanList.add(execParameterBean);
                            }
                            smartHomeBean.setStartParameter(GsonKit.toJson(startParameterBeanList));
                            smartHomeBean.setExecParameter(GsonKit.toJson(execParameterBeanList));

                            // 本地处理
                            Map<String, Object> map2 = new HashMap<>();
                            // If a row with this parameterId is still found, its id is copied and
                            // the row is overwritten; otherwise the bean is added.
                            map2.put("parameterId", smartHomeBean.getParameterId());
                            List<SmartHomeBean> smartHomeBeanList = ManagerFactory.getSmartHomeManager().getListByParams(map2);
                            if (smartHomeBeanList != null && smartHomeBeanList.size() > 0) {
                                //数据库里有，用ID进行复写
                                smartHomeBean.setId(smartHomeBeanList.get(0).getId());
                                ManagerFactory.getSmartHomeManager().update(smartHomeBean);
                            } else {
                                ManagerFactory.getSmartHomeManager().addOrUpdate(smartHomeBean);
                            }
                        }
                        // Parse failures are reported through onError. An exception from the
                        // manager calls, apart from the guarded deletes, escapes the callback.
                        listener.onSuccess("");
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        e.printStackTrace();
                        listener.onError(e.getLocalizedMessage());
                    }

                }
            }
        });
    }

    /**
     * 发送一般控制智能家居请求
     */
    public static void switchSmartHomeRequest(long homeId,long paramId,boolean state){
        // Builds a control message for one parameter of one home; nothing is stored locally until
        // the reply arrives.
        PBMessage.OperationSmartHomeCS.Builder b=PBMessage.OperationSmartHomeCS.newBuilder();
        b.setHomeId(homeId);
        b.setParamId(paramId);
        // The boolean is encoded as 2 for true and 1 for false, the same values the push handler
        // reads back from isClose.
        b.setState(state?2:1);
        PBMessage.OperationSmartHomeCS requestC=b.build();

        byte[] data = ProtoUtil.getProtoPackage(
                PBMessage.OperationSmartHomeCS.getDescriptor().getFullName(),
                requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * 一般控制智能家居响应
     */
    public static void switchSmartHomeResponse(Object data, final DecodeListener listener){
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int openFlag, String protoName) throws com.google.protobuf.InvalidProtocolBufferException {
                // The reply echoes OperationSmartHomeCS. The state it carries becomes the new
                // isClose of the first local record that matches both homeId and paramId.
                if(protoName.equals(PBMessage.OperationSmartHomeCS.getDescriptor().getFullName())){
                    PBMessage.OperationSmartHomeCS.Builder b=PBMessage.OperationSmartHomeCS.newBuilder().mergeFrom(data);
                    PBMessage.OperationSmartHomeCS responseS=b.build();

                    Map<String, Object> map = new HashMap<>();
                    map.put("homeId",responseS.getHomeId());
                    map.put("parameterId",responseS.getParamId());
                    List<SmartHomeBean> smartHomeBeanList = ManagerFactory.getSmartHomeManager().getListByParams(map);
                    // Only the first match is updated, even if several rows match.
                    if(smartHomeBeanList!=null && smartHomeBeanList.size()>0) {
                        smartHomeBeanList.get(0).setIsClose(responseS.getState());
                        ManagerFactory.getSmartHomeManager().update(smartHomeBeanList.get(0));
                        listener.onSuccess("");
                    }else{
                        // With no matching local record, nothing changes and the listener gets an
                        // error message.
                        listener.onError("没有对应的智能家庭");
                    }
                }
            }
        });
    }

    /**
     * 发送删除智能家居请求
     */
    public static void delSmartHomeRequest(long homeId,long paramId){
        // Sends the home and parameter ids of the entry to remove. The local row stays until the
        // reply is decoded.
        PBMessage.DeleteSmartHomeParameterCS.Builder b=PBMessage.DeleteSmartHomeParameterCS.newBuilder();
        b.setHomeId(homeId);
        b.setParamId(paramId);
        PBMessage.DeleteSmartHomeParameterCS requestC=b.build();

        byte[] data = ProtoUtil.getProtoPackage(
                PBMessage.DeleteSmartHomeParameterCS.getDescriptor().getFullName(),
                requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * 处理删除智能家居响应
     */
    public static void delSmartHomeResponse(Object data, final DecodeListener listener){
        readData((byte[]) data, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] data, int openFlag, String protoName) throws com.google.protobuf.InvalidProtocolBufferException {
                // The reply echoes DeleteSmartHomeParameterCS. Unlike the modify reply, a parse
                // error here is not caught in the callback; it leaves decodeProtoData as declared.
                if(protoName.equals(PBMessage.DeleteSmartHomeParameterCS.getDescriptor().getFullName())){
                    PBMessage.DeleteSmartHomeParameterCS.Builder b=PBMessage.DeleteSmartHomeParameterCS.newBuilder().mergeFrom(data);
                    PBMessage.DeleteSmartHomeParameterCS responseS=b.build();


                    Map<String, Object> map = new HashMap<>();
                    map.put("homeId",responseS.getHomeId());
                    map.put("parameterId",responseS.getParamId());
                    List<SmartHomeBean> smartHomeBeanList = ManagerFactory.getSmartHomeManager().getListByParams(map);
                    // Only the first record matching both ids is deleted; any further matches stay
                    // in storage.
                    if(smartHomeBeanList!=null && smartHomeBeanList.size()>0){
                        SmartHomeBean smartHomeBean = smartHomeBeanList.get(0);

                        ManagerFactory.getSmartHomeManager().del(smartHomeBean);
                        listener.onSuccess("");
                    }else{
                        // When no local record matches, the listener gets an error and storage is
                        // left unchanged.
                        listener.onError("没有对应的智能家庭");
                    }
                }
            }
        });
    }

}
