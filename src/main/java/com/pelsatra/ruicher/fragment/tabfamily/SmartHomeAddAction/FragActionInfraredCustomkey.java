/*
 * Lets the user pick one custom key of an infrared device as an action. onCoreViewCreated finds
 * the device from the "baseBean" argument, or by the bean's infrared id. It then loads that
 * device's custom keys and shows the name of the key stored in the exec string. The picker built
 * in onClick lists the same keys in the same order and writes the chosen key's index back as
 * "5/<index>" with exec type 1.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeAddAction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.dialog.PickerViewDialog;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 添加红外向导中的执行项红外自定义按键
 */
public class FragActionInfraredCustomkey extends BaseFragment {
    private ExecParameterBean execParameterBean;
    private InfraredBean infraredBean;
    /**
     * Stays empty when no device is found, and the picker then opens with no entries.
     */
    private List<CustomKeyBean> customKeyBeanList = new ArrayList<CustomKeyBean>();

    @InjectView(R.id.frag_smart_home_action_infrared_switch_text)
    private TextView switchText;

    private PickerViewDialog switchDialog;
    private List<String> listSwitch = new ArrayList<String>();

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.frag_smart_home_action_infrared_customkey, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        if (getArguments() != null
                && getArguments().containsKey("execParameterBean")) {
            execParameterBean = (ExecParameterBean) getArguments().get(
                    "execParameterBean");
            if (getArguments().containsKey("baseBean")) {
                infraredBean = (InfraredBean) getArguments()
                        .get("baseBean");
            } else {
                // When no "baseBean" argument is given, the device is looked up by the infrared id
                // stored on the exec bean.
                infraredBean = ManagerFactory
                        .getInfraredManager().getObjectById(
                                execParameterBean.getInfraredId());
            }
            if (infraredBean != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                // Keys are fetched by the device's control id under the "cid" parameter.
                map.put("cid", infraredBean.getControlId());
                customKeyBeanList = ManagerFactory.getCustomKeyManager()
                        .getListByParams(map);

                if (!StringUtil.isEmpty(execParameterBean.getExecString())) {
                    String[] args = execParameterBean.getExecString()
                            .split("/");
                    String arg = "";
                    // Only a two-part string such as "5/12" is matched: the key whose index is 12
                    // supplies the name. With no match, or with any other shape, the text is set
                    // to an empty string.
                    if (args.length == 2) {
                        for (CustomKeyBean customKeyBean : customKeyBeanList) {
                            if (customKeyBean.getIndex() == Integer
                                    .parseInt(args[1])) {
                                // Appends rather than assigns, so several keys sharing one index
                                // show their names run together.
                                arg += customKeyBean.getName();
                            }
                        }
                    }
                    switchText.setText(arg);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_smart_home_action_infrared_layout_switch:
                if (switchDialog == null) {
                    listSwitch.clear();
                    // The list is filled once, on the first click, from the keys loaded in
                    // onCoreViewCreated.
                    for (CustomKeyBean customKeyBean : customKeyBeanList) {
                        listSwitch.add(customKeyBean.getName());
                    }
                    switchDialog = new PickerViewDialog(mContext, listSwitch);
                    switchDialog
                            .setPickerConfirmListener(new PickerViewDialog.PickerConfirmListener() {
                                @Override
                                public void confirm(String text1) {
                                    switchText.setText(text1);
                                    String arg = "5" + "/";
                                    // The picker position lines up with customKeyBeanList because
                                    // listSwitch was filled from it in the same order. For
                                    // example, position 2 holding a key with index 12 gives
                                    // "5/12".
                                    int selectIndex = switchDialog
                                            .getSelectIndex();
                                    // A position outside the list leaves the string as just "5/".
                                    if (selectIndex<customKeyBeanList
                                            .size()) {
                                        arg += customKeyBeanList.get(selectIndex)
                                                .getIndex();
                                    }
                                    // The type is forced to 1 on every confirm, whatever it was
                                    // before.
                                    execParameterBean.setExecType(1);
                                    execParameterBean.setExecString(arg);
                                    switchDialog.cancel();
                                }
                            });
                }
                switchDialog.show();
                break;
        }
    }
}
