/*
 * Shows a drop-down menu of six clickable rows from popu_add_device below an anchor view, and
 * passes every row click to one registered listener. The constructor sizes and styles the window
 * and wires the rows. showPopupWindow opens or closes it. setListener must be called before any
 * row is tapped, because onClick hands the clicked View straight to that listener, which can tell
 * rows apart by the view's id. The menu stays open after a click.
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

/**
 * 自定义弹出PopuWindow
 */
public class PopuwindowAddDevice extends PopupWindow implements
        View.OnClickListener {
    private PopuwindownListener listener;
    private Context mContext;
    private View conentView;
    private LinearLayout control_layout;
    private LinearLayout camera_layout;
    private LinearLayout bluetooth_layout;
    private LinearLayout config_layout;
    private LinearLayout switch_layout;
    private LinearLayout music_layout;

    public PopuwindowAddDevice(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载popuwindow的布局
        conentView = inflater.inflate(R.layout.popu_add_device, null);

        int h = LsViewUtil.ScreenHidth;
        // Width is half the screen width plus 50 px, taken from LsViewUtil's stored screen size;
        // for example, a 1080 px screen gives 590.
        int w = LsViewUtil.ScreenWidth;

        // 给popuwindow设置内容自定义View
        setContentView(conentView);
        // 为popuwindow设置大小
        setWidth(w / 2 + 50);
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

        control_layout = (LinearLayout) conentView.findViewById(R.id.frag_add_device_add_remote_control_layout);
        camera_layout = (LinearLayout) conentView.findViewById(R.id.frag_add_device_camera_layout);
        bluetooth_layout = (LinearLayout) conentView.findViewById(R.id.frag_add_device_bluetooth_layout);
        config_layout = (LinearLayout) conentView.findViewById(R.id.frag_add_device_one_key_config_layout);
        switch_layout = (LinearLayout) conentView.findViewById(R.id.frag_add_device_touch_switch_layout);
        music_layout = (LinearLayout) conentView.findViewById(R.id.frag_add_device_bg_music_layout);

        control_layout.setOnClickListener(this);
        camera_layout.setOnClickListener(this);
        bluetooth_layout.setOnClickListener(this);
        config_layout.setOnClickListener(this);
        switch_layout.setOnClickListener(this);
        music_layout.setOnClickListener(this);

    }

    /**
     * Replaces any earlier dismiss listener with an empty one each time the menu is shown.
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
        if (!isShowing()) {
            // 初始化各种数据
            initData();
            // 以下拉方式显示popupwindow
            int deltaWidth = (getWidth() - parent.getWidth()) / 2;
            // Shifting left by half the width difference centres the popup under the anchor. A 590
            // px popup under a 200 px anchor gives deltaWidth 195 and x offset -195, and the
            // window sits 18 px below the anchor's bottom edge.
            showAsDropDown(parent, 0 - deltaWidth, 18);

        } else {
            // Calling again while the menu is visible closes it, so repeated taps on the same
            // anchor toggle the menu.
            this.dismiss();
        }
    }

    public void setListener(PopuwindownListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Passes the click on without dismissing the window; the listener is used directly, so it
        // must already be set.
        listener.onClick(v);
    }

    public interface PopuwindownListener {
        public void onClick(View v);
    }
}
