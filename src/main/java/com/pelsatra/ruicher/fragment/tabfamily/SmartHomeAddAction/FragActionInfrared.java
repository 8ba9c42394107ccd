/*
 * Edits an infrared action as a slash-separated string of eight values, held in the
 * ExecParameterBean passed under the "execParameterBean" argument. onCoreViewCreated either loads
 * that string into the args array or seeds the string from the defaults. It then shows the switch,
 * mode, air-volume and temperature parts. onClick opens one picker per row, each built on first
 * use. Each confirm listener writes one slot of args, updates the row text and visibility, then
 * calls setChooseValue to join args back into the bean, so after every confirm the bean holds the
 * last choice. The bean must be set before any picker is confirmed.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeAddAction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.dialog.PickerViewDialog;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 添加红外向导中的执行项红外遥控
 */
public class FragActionInfrared extends BaseFragment {
    /**
     * Set in onCoreViewCreated and rewritten by setChooseValue after every picker confirm.
     */
    private ExecParameterBean execParameterBean;

    @InjectView(R.id.frag_smart_home_action_infrared_layout_model)
    private RelativeLayout modelPanel;
    @InjectView(R.id.frag_smart_home_action_infrared_layout_airvolume)
    private RelativeLayout airPanel;
    @InjectView(R.id.frag_smart_home_action_infrared_layout_temperature)
    private RelativeLayout temperlPanel;
    @InjectView(R.id.frag_smart_home_action_infrared_model_text)
    private TextView modelText;
    @InjectView(R.id.frag_smart_home_action_infrared_airvolume_text)
    private TextView airText;
    @InjectView(R.id.frag_smart_home_action_infrared_temperature_text)
    private TextView temperText;
    @InjectView(R.id.frag_smart_home_action_infrared_switch_text)
    private TextView switchText;

    /**
     * Each is built on the first click of its row and reused afterwards, so its list is filled and
     * its listener attached only once.
     */
    private PickerViewDialog modelDialog, airDialog, temperDialog,
            switchDialog;
    private List<String> listSwitch = new ArrayList<String>();
    private List<String> listModel = new ArrayList<String>();
    private List<String> listAir = new ArrayList<String>();
    private List<String> listTemper = new ArrayList<String>();

    /**
     * Slot 1 holds the temperature, slot 2 the air-volume choice (1 to 4), slot 5 the switch ("1"
     * on, "0" off) and slot 7 the mode (1 to 5). The other slots are carried through unchanged.
     * These defaults join to "1/19/1/1/1/0/1/1": 19℃, the first air and mode choices, switch off.
     */
    private String[] args = { "1", "19", "1", "1", "1", "0", "1", "1" };// 红外参数
    private int hasAllValueCount = 0;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.frag_smart_home_action_infrared, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        // Without the bean nothing is loaded and the rows keep their layout defaults.
        if (getArguments() != null
                && getArguments().containsKey("execParameterBean")) {
            execParameterBean = (ExecParameterBean) getArguments().get(
                    "execParameterBean");

            // An existing non-empty string with a positive type is split into args. Otherwise the
            // type becomes 1 and the defaults are joined into the bean, so a new action starts as
            // "1/19/1/1/1/0/1/1".
            if (execParameterBean.getExecType() > 0
                    && !StringUtil.isEmpty(execParameterBean.getExecString())) {
                args = execParameterBean.getExecString().split("/");
            } else {
                execParameterBean.setExecType(1);
                String arg = "";
                for (int i = 0; i < args.length; i++) {
                    arg += args[i];
                    if (i != args.length - 1) {
                        arg += "/";
                    }
                }

                execParameterBean.setExecString(arg);
            }

            // This local array shadows the field and is read back from the bean, so the display
            // covers both the loaded and the seeded case. Later picker edits still go to the
            // field.
            String[] args = execParameterBean.getExecString().split("/");
            // Strings with fewer than eight parts leave every text view untouched, since slot 7
            // would not exist.
            if (args.length > 7) {
                temperText.setText(args[1] + "℃");
                String[] modes = new String[] {
                        mContext.getString(R.string.mode_auto),
                        mContext.getString(R.string.mode_zhileng),
                        mContext.getString(R.string.mode_choushi),
                        mContext.getString(R.string.mode_songfeng),
                        mContext.getString(R.string.mode_zhire) };
                // Mode values are 1-based: "3" picks index 2, the third entry, which matches the
                // order of the mode picker list.
                modelText.setText(modes[Integer.parseInt(args[7]) - 1]);
                String[] air = new String[] {
                        mContext.getString(R.string.mode_auto),
                        mContext.getString(R.string.mode_difeng),
                        mContext.getString(R.string.mode_zhongfeng),
                        mContext.getString(R.string.mode_gaofeng) };
                // Air value "1" maps to index 0, the auto entry, in the same order as the air
                // picker list.
                airText.setText(air[Integer.parseInt(args[2]) - 1]);

                // Only "1" counts as on. Any other value hides the mode, air and temperature rows.
                if (args[5].equals("1")) {
                    switchText.setText(R.string.open);
                    modelPanel.setVisibility(View.VISIBLE);
                    airPanel.setVisibility(View.VISIBLE);
                    temperlPanel.setVisibility(View.VISIBLE);
                } else {
                    switchText.setText(R.string.close);
                    modelPanel.setVisibility(View.GONE);
                    airPanel.setVisibility(View.GONE);
                    temperlPanel.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_smart_home_action_infrared_layout_switch:
                // The picked text is compared against the same open string the list was filled
                // with, so the list and the comparison must use the same resources.
                if (switchDialog == null) {
                    listSwitch.clear();
                    listSwitch.add(getString(R.string.open));
                    listSwitch.add(getString(R.string.close));
                    switchDialog = new PickerViewDialog(mContext, listSwitch);
                    switchDialog
                            .setPickerConfirmListener(new PickerViewDialog.PickerConfirmListener() {
                                @Override
                                public void confirm(String text1) {
                                    switchText.setText(text1);
                                    // Switching off hides the three setting rows but leaves their
                                    // args slots alone, so switching back on keeps the earlier
                                    // mode, air and temperature.
                                    if (text1.equals(getString(R.string.open))) {
                                        args[5] = "1";
                                        modelPanel.setVisibility(View.VISIBLE);
                                        airPanel.setVisibility(View.VISIBLE);
                                        temperlPanel.setVisibility(View.VISIBLE);
                                    } else {
                                        args[5] = "0";
                                        modelPanel.setVisibility(View.GONE);
                                        airPanel.setVisibility(View.GONE);
                                        temperlPanel.setVisibility(View.GONE);
                                    }
                                    setChooseValue();
                                    switchDialog.cancel();
                                }
                            });
                }
                switchDialog.show();
                break;
            case R.id.frag_smart_home_action_infrared_layout_model:
                if (modelDialog == null) {
                    listModel.clear();
                    listModel.add(mContext.getString(R.string.mode_auto));
                    listModel.add(mContext.getString(R.string.mode_zhileng));
                    listModel.add(mContext.getString(R.string.mode_choushi));
                    listModel.add(mContext.getString(R.string.mode_songfeng));
                    listModel.add(mContext.getString(R.string.mode_zhire));
                    modelDialog = new PickerViewDialog(mContext, listModel);
                    modelDialog
                            .setPickerConfirmListener(new PickerViewDialog.PickerConfirmListener() {
                                @Override
                                public void confirm(String text1) {
                                    modelText.setText(text1);

                                    // Turns the picked label back into its 1-based position, the
                                    // inverse of the lookup in onCoreViewCreated. A label matching
                                    // none of the resources leaves args[7] as it was.
                                    if (text1.equals(mContext
                                            .getString(R.string.mode_auto))) {
                                        args[7] = "1";
                                    } else if (text1
                                            .equals(mContext
                                                    .getString(R.string.mode_zhileng))) {
                                        args[7] = "2";
                                    } else if (text1
                                            .equals(mContext
                                                    .getString(R.string.mode_choushi))) {
                                        args[7] = "3";
                                    } else if (text1
                                            .equals(mContext
                                                    .getString(R.string.mode_songfeng))) {
                                        args[7] = "4";
                                    } else if (text1
                                            .equals(mContext
                                                    .getString(R.string.mode_zhire))) {
                                        args[7] = "5";
                                    }
                                    setChooseValue();
                                    modelDialog.cancel();
                                }
                            });
                }
                modelDialog.show();
                break;
            case R.id.frag_smart_home_action_infrared_layout_airvolume:
                if (airDialog == null) {
                    listAir.clear();
                    listAir.add(mContext.getString(R.string.mode_auto));
                    listAir.add(mContext.getString(R.string.mode_difeng));
                    listAir.add(mContext.getString(R.string.mode_zhongfeng));
                    listAir.add(mContext.getString(R.string.mode_gaofeng));
                    airDialog = new PickerViewDialog(mContext, listAir);
                    airDialog
                            .setPickerConfirmListener(new PickerViewDialog.PickerConfirmListener() {
                                @Override
                                public void confirm(String text1) {
                                    airText.setText(text1);

                                    // Same label-to-number mapping for slot 2, from 1 for auto up
                                    // to 4.
                                    if (text1.equals(mContext
                                            .getString(R.string.mode_auto))) {
                                        args[2] = "1";
                                    } else if (text1.equals(mContext
                                            .getString(R.string.mode_difeng))) {
                                        args[2] = "2";
                                    } else if (text1.equals(mContext
                                            .getString(R.string.mode_zhongfeng))) {
                                        args[2] = "3";
                                    } else if (text1.equals(mContext
                                            .getString(R.string.mode_gaofeng))) {
                                        args[2] = "4";
                                    }
                                    setChooseValue();
                                    airDialog.cancel();
                                }
                            });
                }
                airDialog.show();
                break;
            case R.id.frag_smart_home_action_infrared_layout_temperature:
                if (temperDialog == null) {
                    listTemper.clear();
                    // Offers 19℃ through 30℃. The upper bound is exclusive, giving twelve entries
                    // that start at the default of 19.
                    for (int i = 19; i < 31; i++) {
                        listTemper.add(i + "℃");
                    }
                    temperDialog = new PickerViewDialog(mContext, listTemper);
                    temperDialog
                            .setPickerConfirmListener(new PickerViewDialog.PickerConfirmListener() {
                                @Override
                                public void confirm(String text1) {
                                    temperText.setText(text1);
                                    // Strips the unit so the slot holds digits only: "25℃" becomes
                                    // "25". onCoreViewCreated appends the unit again when
                                    // displaying.
                                    args[1] = text1.replace("℃", "");
                                    setChooseValue();
                                    temperDialog.cancel();
                                }
                            });
                }
                temperDialog.show();
                break;
        }
    }

    /**
     * Joins every slot of args with "/" and no trailing separator, then stores the result as the
     * bean's exec string. For example, {"1","25","2","1","1","1","1","3"} becomes
     * "1/25/2/1/1/1/1/3". The exec type is left as onCoreViewCreated set it.
     */
    private void setChooseValue() {
        String arg = "";
        for (int i = 0; i < args.length; i++) {
            arg += args[i];
            if (i != args.length - 1) {
                arg += "/";
            }
        }
        execParameterBean.setExecString(arg);
    }
}
