/*
 * Hosts the screen for adding or editing one execution action: a child editor fragment is placed
 * in a frame layout and configures a shared ExecParameterBean. If the arguments carry "data", the
 * screen enters edit mode: defaultFrag picks the editor from the bean's exec type, and the type
 * dialog is blocked. Otherwise chooseAction builds a dialog of device, scene and push rows. The
 * picked index goes to changeFrag, which maps it back to its bean through channelBeanMap. The
 * confirm button runs add, which validates the bean and returns it under "data"; other unhandled
 * clicks are forwarded to the current child editor.
 */
package com.pelsatra.ruicher.fragment.tabfamily;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.BaseBean;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.TabControlManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.dialog.RcChooseDialog;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeAddAction.FragActionCurtains;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeAddAction.FragActionInfrared;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeAddAction.FragActionInfraredCustomkey;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeAddAction.FragActionPush;
import com.pelsatra.ruicher.fragment.tabfamily.SmartHomeAddAction.FragActionSwitch;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 功能：添加或编辑智能家居中的一个执行动作。
 */
public class FragSmartHomeAddAction extends BaseFragment {

    /**
     * Child fragment manager, assigned in onCoreViewCreated; defaultFrag and changeFrag use it, so
     * they can only run after that assignment.
     */
    private FragmentManager fragmentManager;

    @InjectView(R.id.frag_add_action_text)
    private TextView textView;
    /**
     * Built on the first chooseAction call and reused on later calls; its listener reads the label
     * list captured at that first build.
     */
    private RcChooseDialog chooseDialog;
    /**
     * The editor currently in the frame layout; it receives clicks this fragment does not handle,
     * and add inspects it for push text.
     */
    private BaseFragment curFragment;
    /**
     * Dialog row index to the bean behind that row; each key is list.size() taken just before the
     * label is added, so keys line up with label positions, while the push row has no entry.
     */
    private Map<Integer, BaseBean> channelBeanMap = new HashMap<>();
    /**
     * In edit mode this is the bean passed in; otherwise changeFrag creates it. It is placed in
     * each child editor's arguments and is what add returns.
     */
    private ExecParameterBean execParameterBean;
    /**
     * Set only when "data" arguments arrive; it blocks the type dialog, so changeFrag is reached
     * only when not editing.
     */
    private boolean isEdit = false;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_add_action, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // Child manager so the editors nest inside this fragment's own view and lifecycle.
        fragmentManager = getChildFragmentManager();

        setTitle(getString(R.string.tianjiadongzuo));
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, getString(R.string.btn_title_confirm), null);

        // defaultFrag runs before isEdit is set, which is harmless because defaultFrag never reads
        // isEdit.
        if (getArguments() != null && getArguments().containsKey("data")) {
            execParameterBean = (ExecParameterBean) getArguments().get("data");
            defaultFrag(execParameterBean);
            isEdit = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Title-bar back and confirm and the type row are handled here; any other id goes to the
        // current editor if there is one.
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.frag_smart_home_choose_action:// 选择动作类型
                // An existing action keeps its type; the user gets a toast instead of the dialog.
                if (isEdit) {
                    LsToast.show(mContext.getString(R.string.bunengxiugaileixing));
                } else {
                    chooseAction();
                }
                break;
            case R.id.app_right:// 添加
                add();
                break;
            default:
                if (curFragment != null) {
                    curFragment.onClick(v);
                }
                break;
        }
    }

    /**
     * 弹出选择动作类型的对话框
     */
    private void chooseAction() {
        // Labels are built in order: device controls, then scenes of the current group, then the
        // push row.
        List<String> list = new ArrayList<String>();
        List<ControlModel> listData = TabControlManager.getControlList();
        Map<String, ControlModel> modelMap = new HashMap<>();
        // Controls are deduplicated by getOnlyCode before any other check: the first control with
        // a code wins, and later ones are skipped entirely.
        for (ControlModel controlModel : listData) {
            if (!modelMap.containsKey(controlModel.getOnlyCode())) {
                modelMap.put(controlModel.getOnlyCode(), controlModel);
            } else {
                continue;
            }
            BaseBean baseBean = controlModel.getBean();
            if (baseBean instanceof ChannelBean) {
                ChannelBean channelBean = (ChannelBean) baseBean;
                // 以下设备类型不能作为执行动作
                if (channelBean.getDeviceclas() == 101 || channelBean.getDeviceclas() == 102 || channelBean.getDeviceclas() == 31 || channelBean.getDeviceclas() == 72
                        || channelBean.getDeviceclas() == 71 || channelBean.getDeviceclas() == 41 || channelBean.getDeviceclas() == 151 || channelBean.getDeviceclas() == 171 ||
                        channelBean.getDeviceclas() == 122 || channelBean.getDeviceclas() == 61 || channelBean.getDeviceclas() == 261 || channelBean.getDeviceclas() == 62 ||
                        channelBean.getDeviceclas() == 63 || channelBean.getDeviceclas() == 211 || channelBean.getDeviceclas() == 201 || channelBean.getDeviceclas() == 203 ||
                        channelBean.getDeviceclas() == 202 || channelBean.getDeviceclas() == 221 || channelBean.getDeviceclas() == 231 || channelBean.getDeviceclas() == 232 ||
                        channelBean.getDeviceclas() == 236 || channelBean.getDeviceclas() == 235 || channelBean.getDeviceclas() == 251) {
                    // A channel of a listed device class gets no row and no map entry.
                    continue;
                }
                // Example: with two rows already listed, this channel gets key 2 and its nickname
                // lands at label index 2.
                channelBeanMap.put(list.size(), channelBean);
                list.add(channelBean.getChannelNickName());
            } else if (baseBean instanceof InfraredBean) {
                InfraredBean infraredBean = (InfraredBean) baseBean;
                // Infrared type 1 is always listed, type 5 only when it has custom keys, and any
                // other type is omitted.
                if (infraredBean.getType() == 1) {
                    channelBeanMap.put(list.size(), infraredBean);
                    list.add(infraredBean.getName());
                } else if (infraredBean.getType() == 5) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("cid", infraredBean.getControlId());
                    // Custom keys are looked up by "cid" equal to the controlId and ordered by
                    // "index"; only whether any exist matters here.
                    List<CustomKeyBean> customKeyBeanList = ManagerFactory.getCustomKeyManager().getListByParams(map, "index", true);
                    // A null or empty key list means the type 5 remote has nothing to trigger, so
                    // it is skipped.
                    if (customKeyBeanList == null || customKeyBeanList.size() <= 0) {
                        continue;
                    }
                    channelBeanMap.put(list.size(), infraredBean);
                    list.add(infraredBean.getName());
                } else {
                    continue;
                }
            } else if (baseBean instanceof TouchSwitchBean) {
                TouchSwitchBean touchSwitchBean = (TouchSwitchBean) baseBean;
                // Touch switches are listed without any filtering.
                channelBeanMap.put(list.size(), touchSwitchBean);
                list.add(touchSwitchBean.getName());
            }
        }

        GroupBean groupBean = ManagerFactory.getGroupManager().getCurGroup();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupId", groupBean.getGroupId());

        // Scenes are queried with groupId as the only filter.
        List<SmartHomeBean> listSmartHome = ManagerFactory.getSmartHomeManager().getListByParams(map);
        List<SmartHomeBean> listTmp = new ArrayList<SmartHomeBean>();
        // Deduplicates by parameterId, keeping the first occurrence, with a linear scan of the
        // kept list per scene; the name is localized before the check.
        for (SmartHomeBean smartHomeBean : listSmartHome) {
            // 将默认名称替换为本地化文字
            if (smartHomeBean.getParameterName().equals("家庭保镖")) {
                smartHomeBean.setParameterName(mContext.getString(R.string.jiatingbaobiao));
            }
            boolean has = false;
            for (SmartHomeBean sm : listTmp) {
                if (smartHomeBean.getParameterId() == sm.getParameterId()) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                listTmp.add(smartHomeBean);
            }
        }
        // Scene keys continue from the device rows because list.size() keeps growing.
        for (SmartHomeBean smartHomeBean : listTmp) {
            channelBeanMap.put(list.size(), smartHomeBean);
            list.add(smartHomeBean.getParameterName());
        }
        // Every earlier row in this pass got a map entry, so the push row's index equals the
        // entries added, which changeFrag detects as pos == channelBeanMap.size().
        list.add(mContext.getString(R.string.tuisong));
        if (chooseDialog == null) {
            chooseDialog = new RcChooseDialog(mContext, list);
            chooseDialog.setTitle(mContext.getString(R.string.xuanzeleixing));
            chooseDialog.setListener(new RcChooseDialog.ChooseBtnListener() {
                @Override
                public void onclick(View v, Integer[] cehcks) {
                    // With nothing checked, the dialog stays open and a toast repeats the prompt;
                    // otherwise only the first checked index, cehcks[0], is used.
                    if (chooseDialog.isChooseItem()) {
                        textView.setText(list.get(cehcks[0]) + " ＞");
                        changeFrag(cehcks[0]);
                        chooseDialog.cancel();
                    } else {
                        LsToast.show(mContext.getString(R.string.xuanzeleixing));
                    }
                }
            });
        }
        chooseDialog.show();
    }

    /**
     * Edit-mode editor choice by exec type: 1 is infrared, where an execString that splits on "/"
     * into exactly two parts (e.g. "a/b") gets the custom-key editor and any other count gets the
     * plain one. 2, 3, 6 and 8 are switches, 7 is curtains and 5 is push. 4 sets no editor, and
     * any other value leaves curFragment unchanged.
     */
    private void defaultFrag(ExecParameterBean execParameterBean) {
        FragmentTransaction transation = fragmentManager.beginTransaction();
        switch (execParameterBean.getExecType()) {
            case 1:
                String[] args = execParameterBean.getExecString().split("/");
                LogUtils.e(TAG, "args = " + execParameterBean.getExecString());
                if (args.length == 2) {
                    curFragment = new FragActionInfraredCustomkey();
                } else {
                    curFragment = new FragActionInfrared();
                }
                break;
            case 2:
            case 3:
            case 6:
            case 8:
                curFragment = new FragActionSwitch();
                break;
            case 4:
                curFragment = null;
                break;
            case 7:
                curFragment = new FragActionCurtains();
                break;
            case 5:
                curFragment = new FragActionPush();
                break;
            default:
                break;
        }

        // The transaction is committed only when an editor was chosen; unlike changeFrag, the
        // editor gets no "baseBean" argument, only the action itself.
        if (curFragment != null) {
            // String concatenation turns a null name into the text "null".
            textView.setText(execParameterBean.getName() + "");
            Bundle bundle = new Bundle();
            bundle.putSerializable("execParameterBean", execParameterBean);
            curFragment.setArguments(bundle);
            transation.replace(R.id.frag_add_action_frame_layout, curFragment);
            transation.commit();
        }


    }

    /**
     * 切换Fragment
     *
     * @param pos 选中项在列表中的位置
     **/
    private void changeFrag(int pos) {
        // Outside edit mode, each selection starts from a fresh bean with paramId 0L, so nothing
        // from an earlier pick carries over.
        if (execParameterBean == null || !isEdit) {
            execParameterBean = new ExecParameterBean();
            execParameterBean.setParamId(0L);
        }
        FragmentTransaction transation = fragmentManager.beginTransaction();

        if (channelBeanMap.containsKey(pos)) {
            BaseBean baseBean = channelBeanMap.get(pos);
            if (baseBean instanceof ChannelBean) {
                ChannelBean channelBean = (ChannelBean) baseBean;
                // The name is set for every channel, even a class that gets no editor below.
                execParameterBean.setName(channelBean.getChannelNickName());
                switch (channelBean.getDeviceclas()) {
                    case 22:
                    case 141:
                    case 11:
                    case 161:
                    case 81:
                    case 91:
                        execParameterBean.setDeviceMac(channelBean.getDeviceMac());
                        execParameterBean.setChannelNumber(channelBean.getChannelNumber());
                        curFragment = new FragActionSwitch();
                        break;
                    case 181:
                        execParameterBean.setDeviceMac(channelBean.getDeviceMac());
                        execParameterBean.setChannelNumber(channelBean.getChannelNumber());
                        curFragment = new FragActionCurtains();
                        break;
                    default:
                        // Other classes get no editor; curFragment becomes null, so later clicks
                        // are no longer forwarded to any editor.
                        curFragment = null;
                        break;
                }
            } else if (baseBean instanceof InfraredBean) {
                InfraredBean infraredBean = (InfraredBean) baseBean;
                // Only types 1 and 5 reach here from the dialog; type 5 opens the custom-key
                // editor and anything else the plain infrared editor.
                if (infraredBean.getType() == 5) {
                    execParameterBean.setName(infraredBean.getName());
                    execParameterBean.setInfraredId(infraredBean.getControlId());
                    curFragment = new FragActionInfraredCustomkey();
                } else {
                    execParameterBean.setName(infraredBean.getName());
                    execParameterBean.setInfraredId(infraredBean.getControlId());
                    curFragment = new FragActionInfrared();
                }
            } else if (baseBean instanceof SmartHomeBean) {
                SmartHomeBean smartHomeBean = (SmartHomeBean) baseBean;
                execParameterBean.setName(smartHomeBean.getParameterName());
                // For scenes paramId carries the scene's parameterId, and for touch switches the
                // switchId.
                execParameterBean.setParamId(smartHomeBean.getParameterId());
                curFragment = new FragActionSwitch();
            } else if (baseBean instanceof TouchSwitchBean) {
                TouchSwitchBean touchSwitchBean = (TouchSwitchBean) baseBean;
                execParameterBean.setName(touchSwitchBean.getName());
                execParameterBean.setParamId(touchSwitchBean.getSwitchId());
                curFragment = new FragActionSwitch();
            }
            if (curFragment != null) {
                Bundle bundle = new Bundle();
                // The editor gets both the source bean and the action; execType is not set on this
                // path, so add rejects the bean unless it becomes greater than 0.
                bundle.putSerializable("baseBean", baseBean);
                bundle.putSerializable("execParameterBean", execParameterBean);
                curFragment.setArguments(bundle);
                transation.replace(R.id.frag_add_action_frame_layout, curFragment);
            }
        } else if (pos == channelBeanMap.size()) {
            // 最后一项为推送
            curFragment = new FragActionPush();
            if (curFragment != null) {
                // Type 5 is the value defaultFrag maps back to the push editor when the action is
                // edited later.
                execParameterBean.setExecType(5);
                execParameterBean.setName(mContext.getString(R.string.tuisong));
                Bundle bundle = new Bundle();
                bundle.putSerializable("execParameterBean", execParameterBean);
                curFragment.setArguments(bundle);
                transation.replace(R.id.frag_add_action_frame_layout, curFragment);
            }
        } else if (curFragment != null) {
            // An index that is neither mapped nor the push row hides the current editor instead of
            // replacing it.
            transation.hide(curFragment);
        }

        // Committed even when nothing was queued.
        transation.commit();
    }

    /**
     * 添加
     */
    private void add() {
        // A bean that is missing or has a non-positive exec type means no action was configured
        // yet.
        if (execParameterBean == null || execParameterBean.getExecType() <= 0) {
            LsToast.show(mContext
                    .getString(R.string.xuanzecanshu));
            return;
        }

        // Push requires non-empty text of at most 100 characters, e.g. 101 characters are
        // rejected, and it is stored as "1/" followed by the text.
        if (curFragment instanceof FragActionPush) {
            FragActionPush fragment = (FragActionPush) curFragment;
            if (fragment.getEditText() == null || fragment.getEditText().getText() == null
                    || StringUtil.isEmpty(fragment.getEditText().getText().toString())) {
                LsToast.show(mContext
                        .getString(R.string.xuanzecanshu));
                return;
            }
            // length() counts UTF-16 code units, so characters outside the Basic Multilingual
            // Plane use two of the 100.
            if(fragment.getEditText().getText().toString().length()>100){
                LsToast.show(mContext
                        .getString(R.string.tuisongzishubudechaoguo));
                return;
            }
            execParameterBean.setExecString("1/" + fragment.getEditText().getText().toString());
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", execParameterBean);
        // The result goes back under "data", the same key onCoreViewCreated reads, so reopening
        // with it enters edit mode.
        back2LastFrag(bundle);
    }

}
