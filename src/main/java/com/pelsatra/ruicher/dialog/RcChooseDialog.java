package com.pelsatra.ruicher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelsatra.ruicher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择确认对话框
 */
public class RcChooseDialog extends Dialog implements View.OnClickListener {

    /**
     * Item labels in display order; an item's index in this list is the position reported to
     * listeners and stored in checks.
     */
    private List<String> listChooseStr; // 选择内容
    private Button yesBtn, noBtn;
    private TextView titleText;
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
    private boolean isTop = false; //是否居中显示

    public RcChooseDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    /**
     * Fields are set before initView because initView builds the rows from listChooseStr.
     */
    public RcChooseDialog(Context context, List<String> list) {
        super(context, R.style.progressdialogStyle);
        this.listChooseStr = list;
        initView();
    }

    /**
     * isTop must be set before initView, which reads it once when laying out the window.
     */
    public RcChooseDialog(Context context, List<String> list, boolean isTop) {
        super(context, R.style.progressdialogStyle);
        this.listChooseStr = list;
        this.isTop = isTop;
        initView();
    }

    protected RcChooseDialog(Context context, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public RcChooseDialog(Context context, String[] items) {
        super(context, R.style.progressdialogStyle);

        if (items != null) {
            this.listChooseStr = Arrays.asList(items);
        }

        initView();
    }

    /**
     * Wires up the layout views and builds the rows, so setTitle, showYesBtn and the list setters
     * only work after this has run.
     */
    private void initView() {
        setContentView(R.layout.dialog_choose);

        Window window = this.getWindow();

        if (isTop) {
            window.setGravity(Gravity.CENTER);
        }

        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        itemPanel = (LinearLayout) findViewById(R.id.choose_item_panel);
        yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
        noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
        titleText = (TextView) findViewById(R.id.dialog_choose_title);

        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);

        initChooseItemView();
    }

    /**
     * Rebuilds every row from listChooseStr and drops the old toggles. An empty or null list
     * leaves the panel empty. checks is only allocated when it is still null, so its length
     * follows the first list that had items.
     */
    public void initChooseItemView() {
        itemPanel.removeAllViews();
        listTogBtn.clear();

        if (listChooseStr != null && listChooseStr.size() > 0) {
            int i = 0;
            for (String text : listChooseStr) {

                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_choose, null);
                TextView textDsc = (TextView) view.findViewById(R.id.item_text);
                // The row's tag holds its position, so the click handler and confirm can recover
                // the index.
                final ToggleButton togBtn = (ToggleButton) view.findViewById(R.id.item_check);
                //设置点击事件
                togBtn.setTag(i);
                togBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton curTb = (ToggleButton) v;

                        // The ToggleButton has already flipped itself before onClick runs. In
                        // single-choice mode, if it is now unchecked, the user tapped the item
                        // that was already selected. It is re-checked and the handler returns, so
                        // one item always stays selected and the item listener is not called.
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

                        // The item listener runs before the "none" handling below, so it sees the
                        // states before that step clears them.
                        int pos = Integer.parseInt(togBtn.getTag().toString());
                        if (itemListener != null) {
                            itemListener.onclick(togBtn, pos);
                        }

                        /*** 首项为“无”时：点击首项则清除其他项，点击其他项则取消首项 */
                        if (hasNothingItemTop) {
                            // Position 0 is the "none" item. Choosing it clears everything else,
                            // and choosing any other item clears position 0.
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
                // String concatenation shows a null label as the text "null" instead of throwing.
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
                // checks is reallocated to the current row count. Example: with four rows and rows
                // 1 and 3 checked, checks becomes [1, 3, null, null]. The dialog is not dismissed
                // here; the listener decides.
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
     * True when at least one position sits in the first slot, from the last confirm or from
     * setDefaultValue.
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
        // Rebuilds the rows at once; call setMultiple and setHasNothingItemTop first only if they
        // matter for later clicks, since those are read at click time.
        this.listChooseStr = null;
        this.listChooseStr = listChooseStr;
        initChooseItemView();
    }

    public void setListChooseStr(String[] items) {
        this.listChooseStr = null;
        if (items != null) {
            // Arrays.asList gives a fixed-size list backed by the array.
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
     * setChecked does not fire the click handler, so the single-choice and "none" rules are not
     * applied here. Positions outside the row range are still written into checks but toggle
     * nothing. Values beyond checks.length are ignored, and nothing happens if checks was never
     * allocated because the list was empty.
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
