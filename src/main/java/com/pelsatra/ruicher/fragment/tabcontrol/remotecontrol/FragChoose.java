/*
 * Fragment that guides adding a remote across the pages of a ViewFlipper. Page 0 holds the type
 * buttons, page 1 the brand list, page 2 the model list, and page 3 a panel for choosing among
 * several devices. A type button sets chooseType and calls next(). From page 0, next() gathers
 * channels of device class 31 by MAC and either fills page 3, opens the name dialog for type 5, or
 * loads that type's brands. A brand click loads its models, and a model click sends an add request
 * whose reply comes back through readMsg(Object).
 */
package com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.pedant.SweetAlert.SweetAlertEditDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsViewUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.SelectBrandAdapter;
import com.pelsatra.ruicher.adapter.SelectModelAdapter;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.TabControlManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.RcModelBean;
import com.pelsatra.ruicher.database.model.RcRemoteBean;
import com.pelsatra.ruicher.dialog.RemoteDialog;
import com.pelsatra.ruicher.fragment.tabcontrol.learnkey.FragLearnKey;
import com.pelsatra.ruicher.net.controller.RemoteController;
import com.pelsatra.ruicher.net.controller.UdpController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.udp.UdpMsgListener;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.sortlistview.CharacterParser;
import com.pelsatra.ruicher.view.sortlistview.ClearEditText;
import com.pelsatra.ruicher.view.sortlistview.PinyinComparator;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 遥控设置选择项
 *
 */
public class FragChoose extends BaseFragment {

    /**
     * Brands of the current type, in the same order as listRemoteItems. The brand click handler
     * searches it by name.
     */
    private List<RcRemoteBean> listRemoteBean = null;
    /**
     * Models of the chosen brand. A model row's tag is an index into this list.
     */
    private List<RcModelBean> listModelBean = null;

    /**
     * One list instance, cleared and refilled in place for each type. It is given to the brand
     * adapter and, when the filter is empty, also used as the filtered list.
     */
    private List<String> listRemoteItems = new ArrayList<String>();
    private List<String> listModelItems = new ArrayList<String>();

    private SelectBrandAdapter adapterBrand;
    private SelectModelAdapter adapterModel;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private List<String> filterDateList;

    /**
     * Defaults to 1, matching the type-1 brand list loaded in onCoreViewCreated before any type
     * button is pressed.
     */
    private int chooseType = 1;
    private RcRemoteBean chooseRemoteBean;
    private RcModelBean chooseModelBean;
    /**
     * Device used for learning and add requests. It stays null until next() finds a class-31
     * channel or a page-3 row is tapped.
     */
    private ChannelBean curChannelBean;

    @InjectView(R.id.frag_remote_control_choose_layout_flipper)
    private ViewFlipper layoutFlipper;

    @InjectView(R.id.selectBrandListView)
    private ListView listViewBrand;

    @InjectView(R.id.selectModelListView)
    private ListView listViewModel;

    @InjectView(R.id.filter_edit)
    private ClearEditText cet_search;

    @InjectView(R.id.many_infrared_panel)
    private LinearLayout manyInfraredPanel;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_remote_control_choose,
                null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false, "", null);

        // Loads brands for type 1, the default chooseType.
        listRemoteBean = ManagerFactory.getRcRemoteManager().getListBarnd(1);
        listRemoteItems.clear();

        for (RcRemoteBean rcRemoteBean : listRemoteBean) {
            listRemoteItems.add(rcRemoteBean.getRemoteName());
        }

        adapterBrand = new SelectBrandAdapter(mContext, listRemoteItems);
        adapterBrand.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // The brand row's tag holds the brand name string; a non-String tag throws and
                    // lands in the catch below.
                    String name = (String) view.getTag();
                    // The part from '(' on is dropped when the tag contains one, as for the
                    // stored names below.
                    int bracket = name.indexOf('(');
                    if (bracket > 0) {
                        name = name.substring(0, bracket);
                    }

                    for (RcRemoteBean rcRemoteBean : listRemoteBean) {
                        int index = rcRemoteBean.getRemoteName().indexOf('(');
                        String tmpName = rcRemoteBean.getRemoteName();
                        // 品牌名字去掉括号部分后再比较
                        if (index > 0 && index <= tmpName.length()) {
                            tmpName = tmpName.substring(0, index);
                        }

                        // The first brand whose trimmed name equals the tapped name is chosen. If
                        // none match, chooseRemoteBean keeps its earlier value, and if it is still
                        // null the next step throws into the catch.
                        if (tmpName.equals(name)) {
                            chooseRemoteBean = rcRemoteBean;
                            break;
                        }
                    }
                    // Type 1 queries models by the trimmed name, while other types use the chosen
                    // bean's full stored name.
                    if(chooseType!= 1) {
                        name = chooseRemoteBean.getRemoteName();
                    }
                    listModelBean = ManagerFactory.getRcModelManager().getListModel(name, chooseType);
                    listModelItems.clear();

                    for (RcModelBean rcModelBean : listModelBean) {
                        String str = rcModelBean.getModelPattern();
                        listModelItems.add(str);
                    }

                    adapterModel = new SelectModelAdapter(mContext, listModelItems);
                    adapterModel.setListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The position tag indexes listModelBean, which lines up with
                            // listModelItems because both are filled in the same loop.
                            int postion = (int) view.getTag();
                            chooseModelBean = listModelBean.get(postion);
                            chooseModel();
                        }
                    });
                    listViewModel.setAdapter(adapterModel);
                    // On page 1, next() simply shows page 2, the model list.
                    next();
                } catch (Exception e) {
                    e.printStackTrace();
                    LsToast.show("品牌数据出错");
                }
            }
        });
        listViewBrand.setAdapter(adapterBrand);

        //给列表加个空尾巴，防止被Fab按钮挡住
        View v = new View(mContext);
        v.setMinimumHeight(LsViewUtil.dip2px(mContext, 120));
        v.setClickable(false);
        // The final false makes the footer non-selectable.
        listViewModel.addFooterView(v, null, false);

        initTitle();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        cet_search = (ClearEditText) view.findViewById(R.id.filter_edit);
        cet_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Refilters the brand list on every keystroke.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据输入框输入字符相关键盘ID的改变而动态匹配过滤搜索
     */
    private void filterData(String filterStr) {
        // A name is kept if its lower-cased text contains the filter, or if getSelling of it
        // starts with the filter. An empty filter restores the full list.
        filterDateList = new ArrayList<String>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = listRemoteItems;
        } else {
            filterDateList.clear();
            for (String string : listRemoteItems) {
                String name = string.toLowerCase();
                filterStr = filterStr.toLowerCase();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(string);
                }
            }
        }
        adapterBrand.updateListView(filterDateList);

    }

    public void sendUdp2Infrared() {
        // Requires curChannelBean to be set; a null one throws here.
        UdpController.send2InfraredLearning(curChannelBean.getDeviceMac(), true,1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_remote_control_choose_model_btn:
                // The learning request goes out to the device before the matching page opens, and
                // that page is given the current device and the chosen brand.
                sendUdp2Infrared();
                FragMatching fragMatching = new FragMatching();
                fragMatching.setCurChannelBean(this.curChannelBean);
                fragMatching.setChooseRemote(this.chooseRemoteBean);
                showFrag(fragMatching);
                break;

            case R.id.app_left:
                onBack();
                break;

            // Each type button stores its code (1, 2, 3, 4 and 6, or 5 for the custom button) and
            // then advances from page 0 through next().
            case R.id.frag_remote_control_choose_type_btn:
                chooseType = 1;
                next();
                break;

            case R.id.frag_remote_control_tv_choose_type_btn:
                chooseType = 2;
                next();
                break;

            case R.id.frag_remote_control_set_top_box_choose_type_btn:
                chooseType = 3;
                next();
                break;

            case R.id.frag_remote_control_iptv_choose_type_btn:
                chooseType = 4;
                next();
                break;
            case R.id.frag_remote_control_projector_choose_type_btn:
                chooseType = 6;
                next();
                break;
            case R.id.frag_remote_control_custom_choose_type_btn:
                chooseType = 5;
                next();
                break;

            default:
                break;
        }
    }

    private void initTitle() {
        // Page 0 also clears the search box and resets the brand list to every item. Page 3 leaves
        // the title unchanged.
        switch (layoutFlipper.getDisplayedChild()) {
            case 0:
                setTitle(mContext.getString(R.string.qingxuanze));
                cet_search.setText("");
                filterData("");
                break;

            case 1:
                setTitle(mContext.getString(R.string.xuanzepinpai));
                break;

            case 2:
                setTitle(mContext.getString(R.string.xuanzexinghao));
                Utils.jpManager(mContext,cet_search,false);
            default:
                break;
        }
    }

    @Override
    public boolean onBack() {
        if (layoutFlipper.getDisplayedChild() == 0) {
            return super.onBack();
        } else {
            // Page 3 is reached straight from page 0, so back returns there directly instead of to
            // page 2.
            if(layoutFlipper.getDisplayedChild() == 3){
                layoutFlipper.setDisplayedChild(0);
                initTitle();
            }else {
                layoutFlipper.showPrevious();
                initTitle();
            }
            // Returning true marks the back press as handled here.
            return true;
        }
    }

    public void next() {
        // From the model page, next() acts like back and returns to the brand page.
        if (layoutFlipper.getDisplayedChild() == 2) {
            onBack();
        } else {
            if (layoutFlipper.getDisplayedChild() == 0) {
                Map<String, ChannelBean> map = new HashMap<>();
                // Collects class-31 channels keyed by MAC, so two channels with one MAC count
                // once. curChannelBean ends up as the last match in list order.
                List<ControlModel> listData = TabControlManager.getControlList();
                for (ControlModel cm : listData) {
                    if (cm.getBean() instanceof ChannelBean) {
                        ChannelBean cb = (ChannelBean) cm.getBean();
                        if (cb.getDeviceclas() == 31) {
                            map.put(cb.getDeviceMac(), cb);
                            curChannelBean = cb;
                        }
                    }
                }
                // Only two or more distinct MACs lead to the chooser page. With none or one, the
                // flow goes straight on, and with none, curChannelBean keeps its previous value.
                if (map.size() > 1) {
                    manyInfraredPanel.removeAllViews();
                    for (String mac : map.keySet()) {
                        ChannelBean channelBean = map.get(mac);
                        TextView tv = new TextView(mContext);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int px = LsViewUtil.dip2px(mContext, 16);
                        params.setMargins(0, px, 0, 0);
                        tv.setTextColor(getResources().getColor(R.color.text_color333));
                        tv.setPadding(px, px, px, px);
                        tv.setBackgroundColor(getResources().getColor(R.color.white));
                        String tvstr = mContext.getString(R.string.chuanganqiqianzhui) + channelBean.getDeviceMac();
                        // Long MACs are shortened to their last six characters; for example,
                        // AABBCCDDEEFF shows as DDEEFF after the prefix.
                        if (channelBean.getDeviceMac().length() > 6) {
                            tvstr = mContext.getString(R.string.chuanganqiqianzhui) + channelBean.getDeviceMac().substring(channelBean.getDeviceMac().length() - 6, channelBean.getDeviceMac().length());
                        }
                        tv.setText(tvstr);
                        tv.setTag(channelBean);
                        tv.setLayoutParams(params);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a device row makes it current, then either opens the
                                // name dialog for type 5 or loads that type's brands and jumps
                                // straight to page 1.
                                curChannelBean = (ChannelBean) v.getTag();
                                if(chooseType == 5) {
                                    addCustomRemote();
                                }else{
                                    listRemoteBean = ManagerFactory.getRcRemoteManager().getListBarnd(chooseType);
                                    listRemoteItems.clear();
                                    for (RcRemoteBean rcRemoteBean : listRemoteBean) {
                                        listRemoteItems.add(rcRemoteBean.getRemoteName());
                                    }
                                    adapterBrand.refreshList(listRemoteItems);
                                    layoutFlipper.setDisplayedChild(1);
                                }
                            }
                        });
                        manyInfraredPanel.addView(tv);
                    }
                    layoutFlipper.setDisplayedChild(3);
                } else {
                    if(chooseType == 5) {
                        addCustomRemote();
                    }else{
                    // Moves from page 0 to page 1 before the brand list for chooseType is loaded
                    // into it.
                    layoutFlipper.showNext();
                    listRemoteBean = ManagerFactory.getRcRemoteManager()
                            .getListBarnd(chooseType);
                    listRemoteItems.clear();

                    for (RcRemoteBean rcRemoteBean : listRemoteBean) {
                        listRemoteItems.add(rcRemoteBean.getRemoteName());
                    }
                    adapterBrand.refreshList(listRemoteItems);
                    }
                }

            } else {
                // From page 1 this shows the model page.
                layoutFlipper.showNext();
            }
        }
        initTitle();

    }

    private void addCustomRemote() {
        // Asks for a name. An empty entry shows a toast and keeps the dialog open. A non-empty one
        // opens the learning page with the current device and the name under key "name".
        final SweetAlertEditDialog changeNameDialog =  new SweetAlertEditDialog(mContext);
        changeNameDialog.setContentText("");
        changeNameDialog.setConfirmText(mContext.getString(R.string.sure));
        changeNameDialog.setCancelText(mContext.getString(R.string.cancel));
        changeNameDialog.setConfirmClickListener(new SweetAlertEditDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertEditDialog sweetAlertDialog) {
                String name = sweetAlertDialog.getContentText();
                if (StringUtil.isEmpty(name)) {
                    LsToast.show(mContext.getString(R.string.qingshurumingcheng));
                } else {
                    FragLearnKey fragLearnKey = new FragLearnKey();
                    fragLearnKey.setCurChannelBean(curChannelBean);
                    Bundle args = new Bundle();
                    args.putString("name",name);
                    fragLearnKey.setArguments(args);
                    showFrag(fragLearnKey);
                    sweetAlertDialog.cancel();
                }
            }
        });
        changeNameDialog.show();
        changeNameDialog.setTitleText(mContext.getString(R.string.shezhiyaokongqimingcheng));
    }

    /**
     * Values of the latest add request, written only in chooseModel.
     */
    private String mac;
    long groupId;
    int infraredType, CodeSn;
    long infraredId;
    int brandSn;

    /**
     * Requires chooseRemoteBean and chooseModelBean, which are set by the brand and model clicks.
     * The dialog's clicked view tag supplies the remote name.
     */
    public void chooseModel() {
        final RemoteDialog dialog = new RemoteDialog(mContext);
        dialog.show();
        dialog.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String name = v.getTag().toString();

                dialog.cancel();
                if (curChannelBean == null) {
                    LsToast.show("没有红外设备");
                    return;
                }
                // The progress dialog stays up until readMsg(Object) gets a reply or an error.
                showProgressDialog();

                mac = curChannelBean.getDeviceMac();
                groupId = ManagerFactory.getGroupManager().getCurGroup().getGroupId();
                infraredType = chooseType;
                brandSn = chooseRemoteBean.getRemoteIndex();
                CodeSn = chooseModelBean.getModelCode();
                // 0 is always sent as the infrared id for a new remote.
                infraredId = 0;
                RemoteController.addRemoteRequest(mac,
                        name,
                        groupId,
                        infraredType,
                        brandSn,
                        CodeSn,
                        infraredId);
            }
        });
    }

    @Override
    public void readMsg(final Object msg) {
        try {
            // Decodes the reply to the add request; success returns to the main fragment. A msg
            // that is not a byte array fails the cast and takes the catch path.
            RemoteController.addRemoteResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    closeProgressAllDialog();
                    showFrag(FragMain.getFragMain());
                }

                @Override
                public void onError(Object o) {
                    closeProgressAllDialog();
                    LsToast.show(o.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressAllDialog();
            LsToast.show(e.getLocalizedMessage());
        }

    }

    @Override
    public void readMsg(Object... msgs) {
        try {
            // Only messages with at least two elements, whose second is an InetSocketAddress, are
            // handled; all others are ignored.
            if (msgs.length >= 2 && msgs[1] instanceof InetSocketAddress) {
                InetSocketAddress address = (InetSocketAddress) msgs[1];
                UdpController.intoLearingResponse(msgs, address, new UdpMsgListener() {
                    @Override
                    public void receiveLearningStatus(String mac, boolean intoLearning) {
                        if (intoLearning) {
                            LsToast.show(mContext.getString(R.string.jinruxuexizuhangtai));
                        } else {
                            LsToast.show(mContext.getString(R.string.tuichuxuexizhuangtai));
                        }
                    }

                    @Override
                    public void LearningContext(String mac, byte[] context) {
                        System.out.println(context);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
