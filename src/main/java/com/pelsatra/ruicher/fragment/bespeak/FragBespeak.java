/*
 * Shows a channel's reservations in two pull-to-refresh lists: unreviewed and reviewed. init asks
 * the server for the list, and readMsg sorts the reply into the two adapters by state. Approve and
 * refuse buttons on list items send review requests; when a review or delete reply succeeds, init
 * is called again so both lists reload. Other buttons open the add, detail or chart screens and
 * pass them the channel set through setChannelBean, which must happen before the view is created
 * because init reads it. Every incoming message goes through readMsg, which tries four response
 * decoders in turn.
 */
package com.pelsatra.ruicher.fragment.bespeak;

import Common.PBMessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.widget.pullview.OnListViewListener;
import com.ixrelix.core.widget.pullview.PullListView;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.BespeakAdapterHas;
import com.pelsatra.ruicher.adapter.BespeakAdapterNot;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.dialog.RcChooseDialogRefuse;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.BespeakController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FragBespeak extends BaseFragment {

    @InjectView(R.id.frag_bespeak_not_check_list)
    private PullListView pullListViewNot;
    @InjectView(R.id.frag_bespeak_has_check_list)
    private PullListView pullListViewHas;

    @InjectView(R.id.frag_bespeak_not_check_text)
    private TextView textNot;
    @InjectView(R.id.frag_bespeak_has_check_text)
    private TextView textHas;

    /**
     * Built in initTitle; its clicks are forwarded to this fragment's onClick, so it shares the
     * same id switch.
     */
    private PopuwindowCustomKey popuwindowCustomKey;
    private ChannelBean channelBean;
    private ControlModel controlModel;

    //已审核列表适配器
    private BespeakAdapterHas bespeakAdapterHas;
    //未审核列表适配器
    private BespeakAdapterNot bespeakAdapterNot;

    /**
     * Backing lists handed to the adapters when they are created; readMsg refills them through the
     * adapters' getList.
     */
    private List<PBMessage.Reservation> listHas = new ArrayList<>();
    private List<PBMessage.Reservation> listNot = new ArrayList<>();

    /**
     * Passed to FragAddBespeak through setRenew when the title's right button opens the add
     * screen.
     */
    private boolean isReNew = false;


    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_bespeak,null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // init sends the list request before initData builds the adapters that the list reply
        // handler in readMsg fills.
        initTitle();
        init();
        initData();
    }

    private void initTitle(){
        setTitle("预约");
        setTitleLeftVisiable(true,getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true,"",getResources().getDrawable(R.mipmap.hardware_title_right));

        popuwindowCustomKey = new PopuwindowCustomKey(mContext,false,true,false,false,true);
        popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener() {
            @Override
            public void onClick(View view) {
                FragBespeak.this.onClick(view);
            }
        });
    }

    private void initData(){
        //初始化适配器
        bespeakAdapterHas = new BespeakAdapterHas(mContext, listHas, this);
        bespeakAdapterNot = new BespeakAdapterNot(mContext,listNot,this);

        //绑定适配器
        pullListViewHas.setAdapter(bespeakAdapterHas);
        pullListViewNot.setAdapter(bespeakAdapterNot);

        //关闭加载更多
        pullListViewHas.setPullLoadEnable(false);
        pullListViewNot.setPullLoadEnable(false);

        //设置向下刷新的回调
        pullListViewHas.setOnListViewListener(new OnListViewListener() {
            @Override
            public void onRefresh() {
                init();
            }

            @Override
            public void onLoadMore() {

            }
        });

        //设置向下刷新的回调
        pullListViewNot.setOnListViewListener(new OnListViewListener() {
            @Override
            public void onRefresh() {
                init();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.app_left:
                onBack();
                break;
            //切换到未审核列表
            case R.id.frag_bespeak_not_check_text:
                changeType(1);
                break;
            //切换到已审核列表
            case R.id.frag_bespeak_has_check_text:
                changeType(2);
                break;
            //图表
            case R.id.frag_bespeak_chart_text:
                // Device classes 232, 235 and 236 open the point-select chart. Any other class, or
                // a null channelBean, opens FragChartBespeak; for example, class 235 takes the
                // first branch.
                if(channelBean!=null&&(channelBean.getDeviceclas()==232||channelBean.getDeviceclas()==236||channelBean.getDeviceclas()==235)){
                    FragChartBespeakPointSelect fragChartBespeakPointSelect = new FragChartBespeakPointSelect();
                    fragChartBespeakPointSelect.setChannelBean(channelBean,controlModel);
                    showFrag(fragChartBespeakPointSelect);
                }else {
                    FragChartBespeak fragChartBespeak = new FragChartBespeak();
                    fragChartBespeak.setChannelBean(channelBean,controlModel);
                    showFrag(fragChartBespeak);
                }
                break;
            //添加预约
            case R.id.app_right:
                FragAddBespeak fragAddBespeak = new FragAddBespeak();
                fragAddBespeak.setChannelBean(channelBean,controlModel);
                fragAddBespeak.setRenew(isReNew);
                showFrag(fragAddBespeak);
                break;
                //显示详情
            case R.id.item_bespeak_panel:
                PBMessage.Reservation reservation = (PBMessage.Reservation) view.getTag();
                FragAddBespeak fragAddBespeak1 = new FragAddBespeak();
                fragAddBespeak1.setChannelBean(channelBean,controlModel);
                fragAddBespeak1.setReservation(reservation);
                showFrag(fragAddBespeak1);
                break;
                //同意
            case R.id.item_bespeak_agree_btn:
                // Approval sends status 2 with no message. The progress dialog is closed by the
                // review reply handler in readMsg.
                showProgressDialog();
                PBMessage.Reservation reservation1 = (PBMessage.Reservation) view.getTag();
                BespeakController.reviewReserveRequest(reservation1.getId(),reservation1.getMac(),
                        reservation1.getChannel(),2,2,null);
                break;
                //拒绝
            case R.id.item_bespeak_refuse_btn:
                final PBMessage.Reservation reservation2 = (PBMessage.Reservation) view.getTag();
                final RcChooseDialogRefuse rcChooseDialogRefuse = new RcChooseDialogRefuse(mContext);
                rcChooseDialogRefuse.show();
                rcChooseDialogRefuse.setTitle("拒绝理由");
                rcChooseDialogRefuse.setListener(new RcChooseDialogRefuse.ChooseBtnListener() {
                    @Override
                    public void onclick(View view, Integer[] cehcks) {
                        // Nothing is sent until a reason is chosen. The message comes from the
                        // clicked view's tag, and the first checked index sets the status.
                        if(rcChooseDialogRefuse.isChooseItem()){
                            rcChooseDialogRefuse.cancel();
                            showProgressDialog();
                            String msg = view.getTag().toString();
                            int status = 3;
                            int pos = cehcks[0];
                            // Index 0 gives 7, 1 gives 8, 2 gives 9 and 3 gives 3, so checks[0] =
                            // 1 sends status 8; any other index keeps the default of 3.
                            switch (pos){
                                case 0:
                                    status = 7;
                                    break;
                                case 1:
                                    status = 8;
                                    break;
                                case 2:
                                    status = 9;
                                    break;
                                case 3:
                                    status = 3;
                                    break;
                            }
                            BespeakController.reviewReserveRequest(reservation2.getId(),reservation2.getMac(),
                                    reservation2.getChannel(),status,2,msg);

                        }else {
                            LsToast.show(mContext.getString(R.string.qingxuanze));
                        }
                    }
                });
                break;
        }
    }

    /**
     * Type 1 shows the unreviewed list and highlights its tab; any other value shows the reviewed
     * list. The hidden list is set to GONE, so only one list shows at a time.
     */
    private void changeType(int type){
        if(type == 1){                                              //切换到未审核列表
            textNot.setTextColor(getResources().getColor(R.color.ruicher));
            textHas.setTextColor(getResources().getColor(R.color.text_color666));
            pullListViewNot.setVisibility(View.VISIBLE);
            pullListViewHas.setVisibility(View.GONE);
        }else {                                                     //切换到已审核列表
            textNot.setTextColor(getResources().getColor(R.color.text_color666));
            textHas.setTextColor(getResources().getColor(R.color.ruicher));
            pullListViewNot.setVisibility(View.GONE);
            pullListViewHas.setVisibility(View.VISIBLE);
        }
    }

    //刷新列表的数据
    public void init() {
        // Asks for the whole list by device MAC and channel number. The reply arrives later
        // through readMsg, which refills both adapters.
        BespeakController.listBespeakRequest(channelBean.getDeviceMac(), channelBean.getChannelNumber());
    }

    @Override
    public void refreshView() {
        super.refreshView();
        init();
    }


    @Override
    public void readMsg(Object object) {
        try {
            // The same message goes through each decoder in order. An exception from any of them
            // skips the rest and is only printed.
            BespeakController.addBespeakResponse(object, new DecodeListener() {
                @Override
                public void onSuccess(Object object) {
                    closeProgressAllDialog();
                    LsToast.show("预约已经提交！");
                    onBack();
                }
                @Override
                public void onError(Object object) {
                    closeProgressAllDialog();
                    LsToast.show("提交出错："+object.toString());
                }
            });

            BespeakController.listBespeakResponse(object, new DecodeListener() {
                @Override
                public void onSuccess(Object object) {
                    closeProgressAllDialog();
                    PBMessage.RefreshDeviceReserveList responseS = (PBMessage.RefreshDeviceReserveList) object;
                    // Both lists are cleared and rebuilt from each reply, so a refresh replaces
                    // the data instead of adding to it.
                    bespeakAdapterHas.getList().clear();
                    bespeakAdapterNot.getList().clear();
                    for (PBMessage.Reservation reservation:responseS.getInfListList()) {
                        // States 2, 3, 7, 8 and 9 count as reviewed, which includes every status
                        // the refuse dialog can send. State 1 counts as unreviewed, and any other
                        // state shows in neither list.
                        if(reservation.getState()==2||reservation.getState()==3||
                                reservation.getState()==7||reservation.getState()==8||
                                reservation.getState()==9){
                            bespeakAdapterHas.getList().add(reservation);
                        }else if(reservation.getState()==1){
                            bespeakAdapterNot.getList().add(reservation);
                        }
                    }
                    // The role number from the reply goes only to the unreviewed adapter.
                    bespeakAdapterNot.setRoleNum(responseS.getRoleNo());
                    // Both lists stop their refresh indicators, because either list's pull can
                    // trigger this shared reply.
                    pullListViewHas.stopRefresh();
                    pullListViewNot.stopRefresh();
                    bespeakAdapterHas.notifyDataSetChanged();
                    bespeakAdapterNot.notifyDataSetChanged();
                }
                @Override
                public void onError(Object object) {
                    closeProgressAllDialog();
                    pullListViewHas.stopRefresh();
                    pullListViewNot.stopRefresh();
                    LsToast.show("提交出错："+object.toString());
                }
            });

            BespeakController.reviewReserveResponse(object, new DecodeListener() {
                @Override
                public void onSuccess(Object object) {
                    closeProgressAllDialog();
                    PBMessage.ReviewReserveCS responseS = (PBMessage.ReviewReserveCS) object;
                    // Reloads the list so the reviewed item moves according to its new state from
                    // the server.
                    init();
                }

                @Override
                public void onError(Object object) {
                    closeProgressAllDialog();
                    LsToast.show(object.toString());
                }
            });

            BespeakController.delReviewReserveResponse(object, new DecodeListener() {
                @Override
                public void onSuccess(Object object) {
                    // Reloads the list after a delete; unlike the other success handlers, it does
                    // not close the progress dialog here.
                    init();
                }

                @Override
                public void onError(Object object) {
                    closeProgressAllDialog();
                    LsToast.show(object.toString());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the fragment is shown, because init and the add and chart screens all
     * use channelBean.
     */
    public void setChannelBean(ChannelBean channelBean, ControlModel controlModel) {
        this.channelBean = channelBean;
        this.controlModel = controlModel;
    }

    public boolean isReNew() {
        return isReNew;
    }

    public void setReNew(boolean reNew) {
        isReNew = reNew;
    }
}
