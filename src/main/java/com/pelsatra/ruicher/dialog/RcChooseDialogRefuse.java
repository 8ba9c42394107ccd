package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择确认对话框
 */
public class RcChooseDialogRefuse extends Dialog implements View.OnClickListener {

    /**
     * Item labels in display order; the last one is "other reason", which shows the free-text box.
     */
    private List<String> listChooseStr; // 选择内容
    private Button yesBtn, noBtn;
    private TextView titleText;
    private EditText editText;
    public ChooseBtnListener listener; // 按钮点击监听
    public ChooseItemListener itemListener;//选项点击监听
    private boolean isMultiple = false;//是否多选,默认为单选
    private LinearLayout itemPanel;//显示选项布局
    /**
     * Positions picked at the last confirm, packed at the front with null in unused slots.
     */
    private Integer[] checks; //返回选择值
    private boolean hasNothingItemTop = false; //第一个是否要设置“无”项,并且是唯一选择项
    private List<ToggleButton> listTogBtn = new ArrayList<>();
    /**
     * No constructor here sets this before initView, so the window is never recentred by it.
     */
    private boolean isTop = false; //是否居中显示

    /**
     * The reasons list is filled before initView because initView builds one row per entry.
     */
    public RcChooseDialogRefuse(Context context) {
        super(context, R.style.progressdialogStyle);
        listChooseStr = new ArrayList<>();
        listChooseStr.add("申请使用时间太长");
        listChooseStr.add("房间设备另有安排");
        listChooseStr.add("补全文字或图片信息");
        listChooseStr.add("其他原因");
        initView();
    }

    /**
     * Wires up the layout views, builds the rows, and then installs the default item listener.
     */
    private void initView() {
        setContentView(R.layout.dialog_choose_refuse);

        Window window = this.getWindow();

        if (isTop) {
            window.setGravity(Gravity.CENTER);
        }

        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        itemPanel = (LinearLayout) findViewById(R.id.choose_item_panel);
        yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
        noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
        titleText = (TextView) findViewById(R.id.dialog_choose_title);
        editText = (EditText) findViewById(R.id.choose_item_msg);

        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);

        initChooseItemView();

        // Shows the message box only while the last item, "other reason", is the one tapped.
        // Replacing this via setItemListener removes that behaviour.
        itemListener = new ChooseItemListener() {
            @Override
            public void onclick(View v, int pos) {
                if (pos == (listChooseStr.size() - 1)) {
                    editText.setVisibility(View.VISIBLE);
                } else {
                    editText.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Rebuilds every row from listChooseStr and drops the old toggles. checks is only allocated
     * when it is still null, so its length follows the first non-empty list.
     */
    public void initChooseItemView() {
        itemPanel.removeAllViews();
        listTogBtn.clear();

        if (listChooseStr != null && listChooseStr.size() > 0) {
            int i = 0;
            for (String text : listChooseStr) {

                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_choose, null);
                TextView textDsc = (TextView) view.findViewById(R.id.item_text);
                final ToggleButton togBtn = (ToggleButton) view.findViewById(R.id.item_check);
                //设置点击事件
                togBtn.setTag(i);
                togBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton curTb = (ToggleButton) v;

                        // The toggle has already flipped before onClick runs. If it is now
                        // unchecked in single-choice mode, the selected item was tapped again. It
                        // is re-checked and the handler returns, so one item always stays
                        // selected.
                        if (!isMultiple) {
                            if (!((ToggleButton) v).isChecked()) {
                                ((ToggleButton) v).setChecked(true);
                                return;
                            }
                            for (ToggleButton tb : listTogBtn) {
                                if ((tb != curTb) && tb.isChecked()) {
                                    tb.setChecked(false);
                                    continue;
                                }

                                if ((tb == curTb) && tb.isChecked()) {
                                    tb.setChecked(true);
                                }
                            }
                        }

                        // The item listener runs before the "none" handling, so the message box
                        // reacts to the tapped position.
                        int pos = Integer.parseInt(togBtn.getTag().toString());
                        if (itemListener != null) {
                            itemListener.onclick(togBtn, pos);
                        }

                        /*** 首项为“无”时：点击首项则清除其他项，点击其他项则取消首项 */
                        if (hasNothingItemTop) {
                            if (pos == 0) {
                                //清除掉其他项的状态
                                for (ToggleButton tb : listTogBtn) {
                                    if (curTb != tb) {
                                        tb.setChecked(false);
                                    }
                                }
                            } else {
                                int i = 0;
                                // 取消第1个的选中状态
                                for (ToggleButton tb : listTogBtn) {
                                    if (tb.isChecked() && (i == 0)) {
                                        tb.setChecked(false);
                                    }
                                    i++;
                                }
                            }
                        }
                    }
                });
                // Tapping anywhere on the row behaves like tapping its toggle.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        togBtn.performClick();
                    }
                });
                textDsc.setText("" + text);
                listTogBtn.add(togBtn);
                itemPanel.addView(view);
                i++;
            }
            if (checks == null) {
                checks = new Integer[listTogBtn.size()];
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_choose_cancel:
                cancel();
                break;
            case R.id.dialog_choose_confirm: // 如果设置了点击监听,则交由其处理
                // Selected positions are packed at the front. Example: with four rows and only row
                // 3 checked, checks becomes [3, null, null, null].
                this.checks = new Integer[listTogBtn.size()];
                int count = 0;
                for (int i = 0; i < listTogBtn.size(); i++) {
                    ToggleButton tb = listTogBtn.get(i);
                    if (tb.isChecked()) {
                        int pos = Integer.parseInt(tb.getTag().toString());
                        checks[count++] = pos;
                    }
                }
                if (listener != null) {
                    // The typed message is read even when the box is hidden. It travels to the
                    // listener as the tag of the confirm button, with an empty string when nothing
                    // was typed.
                    String msg = "";
                    if (!StringUtil.isEmpty(editText)) {
                        msg = editText.getText().toString();
                    }
                    v.setTag(msg);
                    listener.onclick(v, checks);
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * True when at least one position sits in the first slot.
     */
    public boolean isChooseItem() {
        return (checks != null && checks.length > 0 && checks[0] != null);
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

    @Override
    public void setTitle(int id) {
        titleText.setText(id);
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    public void setMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
    }

    public List<String> getListChooseStr() {
        return listChooseStr;
    }

    public void setListChooseStr(List<String> listChooseStr) {
        this.listChooseStr = null;
        this.listChooseStr = listChooseStr;
        initChooseItemView();
    }

    public void setListChooseStr(String[] items) {
        this.listChooseStr = null;
        if (items != null) {
            this.listChooseStr = Arrays.asList(items);
        }
        initChooseItemView();
    }

    public Integer[] getChecks() {
        return checks;
    }

    public ChooseBtnListener getListener() {
        return listener;
    }

    public void setListener(ChooseBtnListener listener) {
        this.listener = listener;
    }

    public ChooseItemListener getItemListener() {
        return itemListener;
    }

    public void setItemListener(ChooseItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void showYesBtn(boolean isShow) {
        if (yesBtn != null) {
            yesBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void showNoBtn(boolean isShow) {
        if (noBtn != null) {
            noBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

    }

    public boolean isHasNothingItemTop() {
        return hasNothingItemTop;
    }

    public void setHasNothingItemTop(boolean hasNothingItemTop) {
        this.hasNothingItemTop = hasNothingItemTop;
    }

    /**
     * setChecked does not fire the click handler, so the single-choice rule and the message-box
     * visibility are not updated here. Out-of-range positions are stored but toggle nothing.
     */
    public void setDefaultValue(int... pos) {
        int j = 0;
        for (int p : pos) {
            if (checks != null && j < checks.length) {
                if (p >= 0 && p < listTogBtn.size()) {
                    listTogBtn.get(p).setChecked(true);
                }
                checks[j++] = p;
            }
        }
    }

    public interface ChooseBtnListener {
        // 按钮点击监听
        void onclick(View v, Integer[] checks);
    }

    public interface ChooseItemListener {
        // 选项点击监听
        void onclick(View v, int pos);
    }
}
