/*
 * Shows a drop-down action menu of six rows from popu_custom_key, where the caller decides through
 * constructor booleans whether each row appears. Rows that have a divider line show or hide the
 * line together with the row. showPopupWindow opens or closes the window under an anchor. A row
 * tap first closes the menu and then hands the clicked View to the listener set through
 * setListener, which must be set before any tap.
 */
package com.pelsatra.ruicher.extension;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixrelix.core.utils.LsViewUtil;
import com.pelsatra.ruicher.R;

public class PopuwindowCustomKey extends PopupWindow implements View.OnClickListener {
    private PopuwindownListener listener;
    private Context mContext;
    private View conentView;
    private LinearLayout edit_layout;
    private LinearLayout scan_layout;
    private LinearLayout time_layout;
    private LinearLayout set_layout;
    private LinearLayout add_layout;
    private LinearLayout done_layout;

    /**
     * 控制是否显示
     *
     * @param context
     * @param has
     */
    public PopuwindowCustomKey(Context context, boolean... has) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载popuwindow的布局
        conentView = inflater.inflate(R.layout.popu_custom_key, null);

        int h = LsViewUtil.ScreenHidth;
        // Width is half the screen width plus 10 px, for example 550 on a 1080 px screen, using
        // LsViewUtil's stored screen size.
        int w = LsViewUtil.ScreenWidth;

        // 给popuwindow设置内容自定义View
        setContentView(conentView);
        // 为popuwindow设置大小
        setWidth(w / 2 + 10);
        setHeight(LayoutParams.WRAP_CONTENT);
        // 设置popuwindow可被点击,点击外面可以取消
        setFocusable(true);
        setOutsideTouchable(true);

        // 刷新状态
        update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 实例化一个ColorDrawable颜色为透明
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AnimationPreview);

        edit_layout = (LinearLayout) conentView.findViewById(R.id.popu_custom_key_edit_layout);
        scan_layout = (LinearLayout) conentView.findViewById(R.id.popu_custom_key_scan_layout);
        time_layout = (LinearLayout) conentView.findViewById(R.id.popu_custom_key_time_layout);
        set_layout = (LinearLayout) conentView.findViewById(R.id.popu_custom_key_set_layout);
        add_layout = (LinearLayout) conentView.findViewById(R.id.popu_custom_key_add_layout);
        done_layout = (LinearLayout) conentView.findViewById(R.id.popu_custom_key_done_layout);

        edit_layout.setOnClickListener(this);
        scan_layout.setOnClickListener(this);
        time_layout.setOnClickListener(this);
        set_layout.setOnClickListener(this);
        add_layout.setOnClickListener(this);
        done_layout.setOnClickListener(this);

        // Flags map by position: has[0] edit, has[1] scan, has[2] time, has[3] set, has[4] add,
        // has[5] done. A flag that is not passed leaves its row as the layout inflates it. For
        // example, new PopuwindowCustomKey(ctx, false, true) hides the edit row and its line,
        // shows the scan row and its line, and leaves the other four untouched; passing no flags
        // changes nothing.
        if (has != null && has.length > 0) {
            if (has[0]) {
                edit_layout.setVisibility(View.VISIBLE);
                conentView.findViewById(R.id.popu_custom_key_edit_layout_line).setVisibility(View.VISIBLE);
            } else {
                edit_layout.setVisibility(View.GONE);
                conentView.findViewById(R.id.popu_custom_key_edit_layout_line).setVisibility(View.GONE);
            }

        }
        if (has != null && has.length > 1) {
            if (has[1]) {
                scan_layout.setVisibility(View.VISIBLE);
                conentView.findViewById(R.id.popu_custom_key_scan_layout_line).setVisibility(View.VISIBLE);
            } else {
                scan_layout.setVisibility(View.GONE);
                conentView.findViewById(R.id.popu_custom_key_scan_layout_line).setVisibility(View.GONE);
            }
        }
        if (has != null && has.length > 2) {
            if (has[2]) {
                time_layout.setVisibility(View.VISIBLE);
                conentView.findViewById(R.id.popu_custom_key_time_layout_line).setVisibility(View.VISIBLE);
            } else {
                time_layout.setVisibility(View.GONE);
                conentView.findViewById(R.id.popu_custom_key_time_layout_line).setVisibility(View.GONE);
            }
        }
        if (has != null && has.length > 3) {
            if (has[3]) {
                set_layout.setVisibility(View.VISIBLE);
                conentView.findViewById(R.id.popu_custom_key_set_layout_line).setVisibility(View.VISIBLE);
            } else {
                set_layout.setVisibility(View.GONE);
                conentView.findViewById(R.id.popu_custom_key_set_layout_line).setVisibility(View.GONE);
            }
        }if (has != null && has.length > 4) {
            if (has[4]) {
                add_layout.setVisibility(View.VISIBLE);
            } else {
                add_layout.setVisibility(View.GONE);
            }
        }
        // The done row's divider is toggled together with the row.
        if (has != null && has.length > 5) {
            if (has[5]) {
                conentView.findViewById(R.id.popu_custom_key_done_layout_line).setVisibility(View.VISIBLE);
                done_layout.setVisibility(View.VISIBLE);
            } else {
                conentView.findViewById(R.id.popu_custom_key_done_layout_line).setVisibility(View.GONE);
                done_layout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaces any earlier dismiss listener with an empty one on every show.
     */
    private void initData() {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Opens the menu only when it is hidden; otherwise the else branch closes it, so the
        // anchor acts as a toggle.
        if (!isShowing()) {
            // 初始化各种数据
            initData();
            // 以下拉方式显示popupwindow
            int deltaWidth = (getWidth() - parent.getWidth()) / 2;
            // Centres the popup under the anchor. A 550 px popup under a 150 px anchor gives
            // deltaWidth 200, so the x offset is -200, placed 18 px below the anchor.
            showAsDropDown(parent, 0 - deltaWidth, 18);

        } else {
            this.dismiss();
        }
    }

    public void setListener(PopuwindownListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closing first means the listener runs with the menu already gone, so isShowing() returns
        // false inside the callback.
        this.dismiss();
        // The listener is called without a null check, so setListener must have been called before
        // the first row tap.
        listener.onClick(v);
    }

    public interface PopuwindownListener {
        public void onClick(View v);
    }
}
