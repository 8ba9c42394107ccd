/*
 * Edits a time condition made of a start time, an optional stop time and a set of weekdays, and
 * encodes it as the slash-separated string returned by getStartString. The state lives in
 * argsStartTime, argsStopTime, argsCycle and hasStopTime. onCoreViewCreated first marks today,
 * then, when the arguments carry a StartParameterBean whose start type is above zero, parses its
 * start string into those fields and fills the three labels. Clicks on the three rows open picker
 * dialogs that are built on first use and reused, and their confirm callbacks overwrite the same
 * fields and labels. getStartString reads the fields at call time, so it reflects the last
 * confirmed choices.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeCondition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.dialog.Dialog_TwoPickerView;
import com.pelsatra.ruicher.dialog.RcChooseDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.InjectView;

public class FragConditionTime extends BaseFragment {

    @InjectView(R.id.frag_smart_home_condition_start_time_text)
    private TextView startTimeText;
    @InjectView(R.id.frag_smart_home_condition_stop_time_text)
    private TextView stopTimeText;
    @InjectView(R.id.frag_smart_home_condition_cycle_time_text)
    private TextView cycleTimeText;

    private RcChooseDialog chooseDialog;
    private Dialog_TwoPickerView dialogStartTime;
    private Dialog_TwoPickerView dialogStopTime;
    private StartParameterBean startParameterBean;


    /**
     * Day labels indexed 0 to 6 in Calendar.DAY_OF_WEEK order minus one, so index 0 is Sunday. The
     * same index addresses argsCycle and the day flags at positions 5 to 11 of the start string.
     * They are resolved from the application instance when the fragment object is constructed.
     */
    private String[] cycleList = {
            RuicherApplication.getInstance().getString(R.string.zhouri),
            RuicherApplication.getInstance().getString(R.string.zhouyi),
            RuicherApplication.getInstance().getString(R.string.zhouer),
            RuicherApplication.getInstance().getString(R.string.zhousan),
            RuicherApplication.getInstance().getString(R.string.zhousi),
            RuicherApplication.getInstance().getString(R.string.zhouwu),
            RuicherApplication.getInstance().getString(R.string.zhouliu)
    };

    /**
     * One "0"/"1" flag per weekday, indexed like cycleList and written verbatim by getStartString;
     * cycleDialog replaces the whole array rather than editing it.
     */
    private String [] argsCycle = {
            "0",
            "0",
            "0",
            "0",
            "0",
            "0",
            "0",
    };

    /**
     * Hour and minute as strings; getStartString runs Integer.parseInt on both, so any value
     * stored here must be numeric.
     */
    private String[] argsStartTime = {
            "0",
            "0"
    };

    /**
     * Stop hour and minute, written to the output only when hasStopTime is true; otherwise "0/0"
     * is emitted in their place.
     */
    private String[] argsStopTime = {
            "0",
            "0"
    };
    /**
     * Set from field 2 of a parsed start string or by confirming the stop picker; it goes back to
     * false only by parsing a 0 flag or through setHasStopTime.
     */
    private boolean hasStopTime = false;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_condition_time, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives the 0 to 6
        // index into cycleList; the range check keeps any other value from indexing out of bounds.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (today < 0 || today > 6) {
            today = 0;
        }
        // Today is the default, so a new condition starts with one day set; for example, on a
        // Wednesday DAY_OF_WEEK is 4, which gives index 3.
        argsCycle[today] = "1";
        cycleTimeText.setText(cycleList[today]);

        if (getArguments() != null) {
            if (getArguments().containsKey("startParameterBean")) {
                startParameterBean = (StartParameterBean) getArguments().getSerializable("startParameterBean");

                // A start type of zero or below means there is no stored condition, so the today
                // default stays and the time labels keep their inflated text.
                if (startParameterBean.getStartType() > 0) {
                    String startString = startParameterBean.getStartString();
                    String startDsc = "";
                    String cycleDsc = "";
                    int cycleCountDay = 0;
                    // With an empty start string nothing is parsed, cycleCountDay stays 0, and the
                    // start label ends up as "0:0" from the initial array.
                    if (! StringUtil.isEmpty(startString)) {
                        // The expected layout is the one getStartString writes, e.g.
                        // "8/5/1/22/30/1/0/0/0/0/0/0/", and String.split drops the trailing empty
                        // piece, giving 12 fields. Fields past index 11 match no case and are
                        // ignored. A non-numeric value at index 2 or at 5 to 11 makes
                        // Integer.parseInt throw NumberFormatException.
                        String[] argsStart = startString.split("/");
                        for (int i = 0; i < argsStart.length; i++) {
                            switch (i) {
                                case 0:
                                    startDsc += argsStart[i];
                                    argsStartTime[i] = argsStart[i];
                                    break;
                                case 1:
                                    startDsc += ":" + argsStart[i];
                                    argsStartTime[i] = argsStart[i];
                                    break;
                                case 2:
                                    // Field 2 has to be read before fields 3 and 4, because the
                                    // stop time is copied only when this flag is non-zero; split
                                    // keeps the order, so this holds for well-formed strings.
                                    if (Integer.parseInt(argsStart[i]) == 0) {
                                        startDsc += mContext.getString(R.string.wushezhi);
                                        hasStopTime = false;
                                    } else {
                                        hasStopTime = true;
                                    }
                                    break;
                                case 3:
                                    if(hasStopTime) {
                                        startDsc += "—" + argsStart[i];
                                        argsStopTime[0] = argsStart[i];
                                    }
                                    break;
                                case 4:
                                    if (hasStopTime) {
                                        startDsc += ":" + argsStart[i];
                                        argsStopTime[1] = argsStart[i];
                                    }
                                    break;
                                // Fields 5 to 11 map to argsCycle indexes 0 to 6 via i - 5. Each
                                // set flag also appends its day label to cycleDsc and counts
                                // toward cycleCountDay, and any value other than 1 counts as
                                // unset.
                                case 5:
                                    if (Integer.parseInt(argsStart[i]) == 1) {
                                        cycleDsc += mContext.getString(R.string.zhouri);
                                        cycleCountDay ++;
                                        argsCycle[i - 5] = "1";
                                    } else {
                                        argsCycle[i - 5] = "0";
                                    }
                                    break;
                                case 6:
                                    if (Integer.parseInt(argsStart[i]) == 1) {
                                        cycleDsc += mContext.getString(R.string.zhouyi);
                                        cycleCountDay ++;
                                        argsCycle[i - 5] = "1";
                                    } else {
                                        argsCycle[i - 5] = "0";
                                    }
                                    break;
                                case 7:
                                    if (Integer.parseInt(argsStart[i]) == 1) {
                                        cycleDsc += mContext.getString(R.string.zhouer);
                                        cycleCountDay ++;
                                        argsCycle[i - 5] = "1";
                                    } else {
                                        argsCycle[i - 5] = "0";
                                    }
                                    break;
                                case 8:
                                    if (Integer.parseInt(argsStart[i]) == 1) {
                                        cycleDsc += mContext.getString(R.string.zhousan);
                                        cycleCountDay ++;
                                        argsCycle[i - 5] = "1";
                                    } else {
                                        argsCycle[i - 5] = "0";
                                    }
                                    break;
                                case 9:
                                    if (Integer.parseInt(argsStart[i]) == 1) {
                                        cycleDsc += mContext.getString(R.string.zhousi);
                                        cycleCountDay ++;
                                        argsCycle[i - 5] = "1";
                                    } else {
                                        argsCycle[i - 5] = "0";
                                    }
                                    break;
                                case 10:
                                    if (Integer.parseInt(argsStart[i]) == 1) {
                                        cycleDsc += mContext.getString(R.string.zhouwu);
                                        cycleCountDay ++;
                                        argsCycle[i - 5] = "1";
                                    } else {
                                        argsCycle[i - 5] = "0";
                                    }
                                    break;
                                case 11:
                                    if (Integer.parseInt(argsStart[i]) == 1) {
                                        cycleDsc += mContext.getString(R.string.zhouliu);
                                        cycleCountDay ++;
                                        argsCycle[i - 5] = "1";
                                    } else {
                                        argsCycle[i - 5] = "0";
                                    }
                                    break;
                            }
                        }
                    }
                    // For example, all seven flags set gives 7 and a single label standing for
                    // every day, while no flags set gives 0.
                    if (cycleCountDay == 7) {
                        cycleDsc = mContext.getString(R.string.meitian);
                        cycleTimeText.setText(cycleDsc);
                    } else if (cycleCountDay == 0) {
                        // The parse loop may have reset today's flag to "0", so it is set again
                        // here; when nothing was stored, at least one day stays selected.
                        argsCycle[today] = "1";
                        cycleTimeText.setText(cycleList[today]);
                    } else {
                        cycleTimeText.setText(cycleDsc);
                    }
                    // Shows the parsed strings unpadded, e.g. "8:5" for "8/5/...", whereas values
                    // confirmed from the picker are two digits.
                    startTimeText.setText(argsStartTime[0] + ":" + argsStartTime[1]);
                    // Without a stop time the stop label keeps its inflated text.
                    if (hasStopTime) {
                        stopTimeText.setText(argsStopTime[0] + ":" + argsStopTime[1]);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id to the dialog for each row; any other id is ignored.
        switch (v.getId()) {
            case R.id.frag_smart_home_condition_start_time_layout:
                startDialog();
                break;
            case R.id.frag_smart_home_condition_stop_time_layout:
                stopDialog();
                break;
            case R.id.frag_smart_home_condition_cycle_time_layout:
                cycleDialog();
                break;
        }
    }

    /**
     * Builds the start picker once, with zero-padded hours "00" to "23" and minutes "00" to "59",
     * and reuses it on every later click.
     */
    public void startDialog() {
        if (dialogStartTime == null) {
            List<String> hourList = new ArrayList<>();
            List<String> minusList = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    hourList.add("0" + i);
                } else {
                    hourList.add("" + i);
                }
            }

            for (int i = 0; i < 60; i++) {
                if (i < 10) {
                    minusList.add("0" + i);
                } else {
                    minusList.add("" + i);
                }
            }


            dialogStartTime = new Dialog_TwoPickerView(mContext, hourList, minusList);
            dialogStartTime.setPickerConfirmListener(new Dialog_TwoPickerView.TwoPickerConfirmListener() {
                @Override
                public void confirm(String text1, String text2) {
                    // The picker's strings go straight into the label and argsStartTime;
                    // getStartString parses them later, so "08" is written as 8.
                    startTimeText.setText(text1 + ":" + text2);
                    argsStartTime[0] = text1;
                    argsStartTime[1] = text2;
                    dialogStartTime.cancel();
                }

                @Override
                public void cancle() {
                }
            });
        }
        dialogStartTime.show();
    }

    /**
     * Same picker as startDialog, kept as a separate cached instance for the stop time.
     */
    public void stopDialog() {
        if (dialogStopTime == null) {
            List<String> hourList = new ArrayList<>();
            List<String> minusList = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    hourList.add("0" + i);
                } else {
                    hourList.add("" + i);
                }
            }

            for (int i = 0; i < 60; i++) {
                if (i < 10) {
                    minusList.add("0" + i);
                } else {
                    minusList.add("" + i);
                }
            }


            dialogStopTime = new Dialog_TwoPickerView(mContext, hourList, minusList);
            dialogStopTime.setPickerConfirmListener(new Dialog_TwoPickerView.TwoPickerConfirmListener() {
                @Override
                public void confirm(String text1, String text2) {
                    stopTimeText.setText(text1 + ":" + text2);
                    argsStopTime[0] = text1;
                    argsStopTime[1] = text2;
                    // Confirming a stop time makes the output include it; cancelling leaves
                    // hasStopTime unchanged.
                    hasStopTime = true;
                    dialogStopTime.cancel();
                }

                @Override
                public void cancle() {
                }
            });
        }
        dialogStopTime.show();
    }

    /**
     * Multi-select weekday dialog, built once; its default is the today index computed when it was
     * first built, not the current argsCycle.
     */
    public void cycleDialog() {
        if (chooseDialog == null) {
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            if (today < 0 || today > 6) {
                today = 0;
            }

            chooseDialog = new RcChooseDialog(mContext, cycleList);
            chooseDialog.setDefaultValue(today);
            chooseDialog.setMultiple(true);
            chooseDialog.setListener(new RcChooseDialog.ChooseBtnListener() {
                @Override
                public void onclick(View v, Integer[] cehcks) {
                    // When nothing is chosen the dialog stays open and a toast asks for a
                    // selection.
                    if (chooseDialog.isChooseItem()) {
                        String str = "";
                        // A fresh all-zero array, so days unchecked since the last confirm are
                        // cleared before the checked indexes are set.
                        argsCycle = new String[]{
                                "0",
                                "0",
                                "0",
                                "0",
                                "0",
                                "0",
                                "0",
                        };
                        for (int i = 0 ; i < cehcks.length; i++) {
                             // cehcks holds cycleList indexes and null entries are skipped; the
                             // label is the chosen day names joined with no separator, in array
                             // order.
                             if (cehcks[i] != null) {
                                 argsCycle[cehcks[i]] = "1";
                                 str += cycleList[cehcks[i]];
                            }
                        }
                        // all seven days selected
                        if (str.length() > 13) {
                            str = mContext.getString(R.string.meitian);
                        }
                        cycleTimeText.setText(str);
                        chooseDialog.cancel();
                    } else {
                        LsToast.show(mContext.getString(R.string.qingxuanze));
                    }
                }
            });
        }
        chooseDialog.show();
    }


    // Format: startHour/startMinute/hasStop(0|1)/stopHour/stopMinute (0/0 without a stop)/seven day flags (Sunday first)
    public String getStartString() {
        // Example: start "08"/"05", stop 22:30 and only Sunday gives "8/5/1/22/30/1/0/0/0/0/0/0/".
        // Without a stop it gives "8/5/0/0/0/1/0/0/0/0/0/0/". The result always ends with "/".
        String startSting = "";
        // Integer.parseInt drops leading zeros, so a picked "08" is written as 8, and a
        // non-numeric entry throws NumberFormatException.
        for (String str : argsStartTime) {
            startSting += Integer.parseInt(str) + "/";
        }
        if (hasStopTime) {
            startSting += "1/";
            for (String str : argsStopTime) {
                startSting += Integer.parseInt(str) + "/";
            }
        } else {
            // The placeholder flag and stop fields keep the day flags at positions 5 to 11, which
            // onCoreViewCreated relies on when parsing.
            startSting += "0/0/0/";
        }
        for (String str : argsCycle) {
            startSting += str + "/";
        }

        return startSting;
    }

    /**
     * Returns the live array, so a caller's changes show up in getStartString, and the picker
     * callbacks overwrite what a caller holds.
     */
    public String[] getArgsStartTime() {
        return argsStartTime;
    }

    /**
     * Replaces the array that getStartString reads, which writes every entry, so all entries must
     * parse as integers; the start label is not updated.
     */
    public void setArgsStartTime(String[] argsStartTime) {
        this.argsStartTime = argsStartTime;
    }

    public String[] getArgsStopTime() {
        return argsStopTime;
    }

    public void setArgsStopTime(String[] argsStopTime) {
        this.argsStopTime = argsStopTime;
    }

    public boolean isHasStopTime() {
        return hasStopTime;
    }

    /**
     * Only changes what getStartString emits; the stop label is not updated.
     */
    public void setHasStopTime(boolean hasStopTime) {
        this.hasStopTime = hasStopTime;
    }
}
