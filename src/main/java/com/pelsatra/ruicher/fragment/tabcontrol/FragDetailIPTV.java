/*
 * Shows an infrared remote page for an IPTV box and turns each button tap into a code sent through
 * OperateController for infraredBean, which setInfraredBean must supply before the view is
 * created. operate picks the code and translates it through BOX_KEYS when the remote is type 3.
 * The TV power button uses a separately bound TV remote. If none is bound, it offers a chooser of
 * type-2 remotes and sends a bind request, and readMsg applies the server's reply to infraredBean.
 * refreshView reloads the bean from the database.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.TabControlManager;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.dialog.RcChooseDialog;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtil;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilBox;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilIpTv;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.net.controller.RemoteController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Function:IPTV
 */
public class FragDetailIPTV extends BaseFragment {
    /**
     * Must be set before onCoreViewCreated, which reads its name; refreshView replaces it with the
     * stored copy.
     */
    private InfraredBean infraredBean;
    /**
     * Parallel to ids: chooser row i shows stringList.get(i), and ids.get(i) is that remote's
     * control id.
     */
    private List<String> stringList = new ArrayList<>();
    /**
     * Created on the first powerTv call that finds TV remotes and then reused, so later taps show
     * the same list.
     */
    private RcChooseDialog chooseDialog;
    private List<Long> ids = new ArrayList<>();
    @InjectView(R.id.frag_detail_tv_part1)
    private LinearLayout layoutPart1;
    @InjectView(R.id.frag_detail_tv_part2)
    private LinearLayout layoutPart2;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_detail_iptv, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // An empty name falls back to 遥控器 (remote control).
        if (StringUtil.isEmpty(infraredBean.getName())) {
            this.setTitle("遥控器");
        } else {
            this.setTitle(infraredBean.getName());
        }
        this.setTitleLeftVisiable(true, getString(R.string.btn_back),
                getResources().getDrawable(R.drawable.bg_btn_left));
        this.setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
            case R.id.frag_detail_iptv_btn_set:
                FragSetting fragSetting = new FragSetting();
                fragSetting.setInfraredBean(infraredBean);
                showFrag(fragSetting);
                break;
            case R.id.frag_detail_power_btn:
                operate(CodeLibiraryUtilIpTv.power);
                break;
            case R.id.frag_detail_tv_power_btn:
                powerTv();
                break;
            case R.id.frag_detail_menu_btn:
                operate(CodeLibiraryUtilIpTv.chReduce);
                break;
            case R.id.frag_detail_vol_add_btn:
                operate(CodeLibiraryUtilIpTv.volAdd);
                break;
            case R.id.frag_detail_vol_minus_btn:
                operate(CodeLibiraryUtilIpTv.volReduce);
                break;
            case R.id.frag_detail_ch_add_btn:
                operate(CodeLibiraryUtilIpTv.chAdd);
                break;
            case R.id.frag_detail_ch_minus_btn:
                operate(CodeLibiraryUtilIpTv.chReduce);
                break;
            case R.id.frag_detail_tv_part1_num_btn:
                // Swaps the main key panel for the number pad; the part-2 back button swaps them
                // again.
                layoutPart1.setVisibility(View.GONE);
                layoutPart2.setVisibility(View.VISIBLE);
                break;
            case R.id.frag_detail_back_btn:
                operate(CodeLibiraryUtilIpTv.back);
                break;
            case R.id.frag_detail_left_btn:
                operate(CodeLibiraryUtilIpTv.left);
                break;
            case R.id.frag_detail_tv_part11_center:
                operate(CodeLibiraryUtilIpTv.ok);
                break;
            case R.id.frag_detail_up_btn:
                operate(CodeLibiraryUtilIpTv.up);
                break;
            case R.id.frag_detail_down_btn:
                operate(CodeLibiraryUtilIpTv.down);
                break;
            case R.id.frag_detail_right_btn:
                operate(CodeLibiraryUtilIpTv.right);
                break;
            case R.id.frag_detail_num1_btn:
                operate(CodeLibiraryUtilIpTv.num1);
                break;
            case R.id.frag_detail_num2_btn:
                operate(CodeLibiraryUtilIpTv.num2);
                break;
            case R.id.frag_detail_num3_btn:
                operate(CodeLibiraryUtilIpTv.num3);
                break;
            case R.id.frag_detail_num4_btn:
                operate(CodeLibiraryUtilIpTv.num4);
                break;
            case R.id.frag_detail_num5_btn:
                operate(CodeLibiraryUtilIpTv.num5);
                break;
            case R.id.frag_detail_num6_btn:
                operate(CodeLibiraryUtilIpTv.num6);
                break;
            case R.id.frag_detail_num7_btn:
                operate(CodeLibiraryUtilIpTv.num7);
                break;
            case R.id.frag_detail_num8_btn:
                operate(CodeLibiraryUtilIpTv.num8);
                break;
            case R.id.frag_detail_num9_btn:
                operate(CodeLibiraryUtilIpTv.num9);
                break;
            case R.id.frag_detail_num0_btn:
                operate(CodeLibiraryUtilIpTv.num0);
                break;
            case R.id.frag_detail_numMultiple_btn:
                operate(CodeLibiraryUtilIpTv.back);
                break;
            case R.id.frag_detail_tv_part2_back_btn:
                layoutPart1.setVisibility(View.VISIBLE);
                layoutPart2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The same keys by CodeLibiraryUtilIpTv position (key / 2) in a set-top box's CodeLibiraryUtilBox
     * layout; the page has no mute or pause key (0).
     */
    private static final int[] BOX_KEYS = { CodeLibiraryUtilBox.power, 0, CodeLibiraryUtilBox.volAdd,
            CodeLibiraryUtilBox.volReduce, CodeLibiraryUtilBox.chAdd, CodeLibiraryUtilBox.chReduce, CodeLibiraryUtilBox.up,
            CodeLibiraryUtilBox.left, CodeLibiraryUtilBox.sure, CodeLibiraryUtilBox.right, CodeLibiraryUtilBox.down, 0,
            CodeLibiraryUtilBox.num1, CodeLibiraryUtilBox.num2, CodeLibiraryUtilBox.num3, CodeLibiraryUtilBox.num4,
            CodeLibiraryUtilBox.num5, CodeLibiraryUtilBox.num6, CodeLibiraryUtilBox.num7, CodeLibiraryUtilBox.num8,
            CodeLibiraryUtilBox.num9, CodeLibiraryUtilBox.num0, CodeLibiraryUtilBox.back };

    /**
     * Sends one IPTV key code through this remote; a set-top box (type 3) sends its own code of that key.
     */
    private void operate(int key) {
        // key / 2 is integer division, so only codes 0 to 45 fall inside the 23 entries; remotes
        // of other types send the code unchanged.
        OperateController.operateTvRequest(infraredBean, infraredBean.getType() == 3 ? BOX_KEYS[key / 2] : key);
    }

    private void powerTv() {
        // getBindTV holds the control id of the bound TV remote; if it resolves to a stored
        // remote, power goes to that remote with the generic code.
        long id = infraredBean.getBindTV();
        InfraredBean infraredBeanIPTV = ManagerFactory.getInfraredManager().getObjectById(id);
        if (infraredBeanIPTV != null) {
            OperateController.operateTvRequest(infraredBeanIPTV, CodeLibiraryUtil.power);
        } else {
            // The list is gathered only while no dialog exists. With no type-2 remote it returns
            // before creating one, so the next tap searches again.
            if (chooseDialog == null) {
                stringList.clear();
                ids.clear();
                // 数据加载
                List<ControlModel> controlModelList = TabControlManager.getControlList();
                for (ControlModel controlModel : controlModelList) {
                    if (controlModel.getBean() instanceof InfraredBean) {
                        InfraredBean bean = (InfraredBean) controlModel.getBean();
                        if (bean.getType() == 2) {
                            stringList.add(bean.getName());
                            ids.add(bean.getControlId());
                        }
                    }
                }
                if (stringList.size() == 0) {
                    LsToast.show("请添加电视遥控器后再绑定！");
                    return;
                }
                chooseDialog = new RcChooseDialog(mContext, stringList);
                chooseDialog.setListener(new RcChooseDialog.ChooseBtnListener() {
                    @Override
                    public void onclick(View v, Integer[] cehcks) {
                        if (chooseDialog.isChooseItem()) {
                            // cehcks[0] is the chosen row index; the bound check keeps it inside
                            // ids before that id is sent.
                            if (cehcks[0] < ids.size()) {
                                long id = ids.get(cehcks[0]);
                                // The progress dialog stays open until readMsg handles the bind
                                // reply.
                                showProgressDialog();
                                RemoteController.modifyInfrareBindTvRequest(infraredBean.getControlId(), id);
                            }
                        } else {
                            LsToast.show(mContext.getString(R.string.qingxuanze));
                        }
                    }
                });
            }
            chooseDialog.show();
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Re-reads the remote by its control id, so later taps use a name or binding saved
        // elsewhere.
        long id = infraredBean.getControlId();
        infraredBean = ManagerFactory.getInfraredManager().getObjectById(id);
    }

    /**
     * function:接收消息
     */
    @Override
    public void readMsg(final Object msg) {
        try {
            // Every incoming message is decoded as a bind reply; a message that isn't a byte[]
            // throws ClassCastException, which the catch only logs.
            RemoteController.modifyInfrareBindTvReponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    closeProgressAllDialog();
                    // Stores the bound id on the in-memory bean, so the next TV power tap looks up
                    // that remote.
                    infraredBean.setBindTV((Long) o);
                    if (chooseDialog != null) {
                        // Cancelling closes the chooser, but it stays cached for another bind.
                        if (chooseDialog.isShowing()) {
                            chooseDialog.cancel();
                        }
                    }
                }

                @Override
                public void onError(Object o) {
                    closeProgressAllDialog();
                    LsToast.show(o.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public InfraredBean getInfraredBean() {
        return infraredBean;
    }

    public void setInfraredBean(InfraredBean infraredBean) {
        this.infraredBean = infraredBean;
    }
}
