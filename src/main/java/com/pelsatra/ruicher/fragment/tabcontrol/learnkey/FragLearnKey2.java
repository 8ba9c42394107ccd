/*
 * Shows the learned infrared codes that FragLearnKey caches in MainActivity.cacheCode, one line
 * per code with its time. The list is reloaded from the title-bar refresh button or through
 * refreshView. Each reload rebuilds the whole text from the cache and scrolls to the end.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.learnkey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.GsonKit;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.util.StringUtil;

import roboguice.inject.InjectView;

/**
 * 串码
 */
public class FragLearnKey2 extends BaseFragment {

    @InjectView(R.id.scrollview)
    private ScrollView scrollView;
    @InjectView(R.id.textView1)
    private TextView textView;

    private LayoutInflater inflater;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_learn_key2, null);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.xuexihongwaianjian));
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        // The right title button acts as refresh and calls init() again.
        setTitleRightVisiable(true, getString(R.string.refresh));
        init();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        init();
    }

    /**
     * Rebuilds the whole text on each call, so calling it twice shows each code once.
     */
    private void init() {
        textView.setText("");
        String text = "";
        // Each cache entry is a JSON string with a millisecond "time" and a hex "code"; the time
        // is formatted by getCalendar2HHmmss. An empty cache gives empty text.
        for (String str : MainActivity.cacheCode) {
            JsonObject jo = GsonKit.parse(str, JsonObject.class);
            String time = StringUtil.getCalendar2HHmmss(jo.get("time").getAsLong());
            String code = jo.get("code").getAsString();
            text += "时间：" + time;
            text += "code：" + code;
            text += "\n";
        }
        textView.setText(text);

        // Scrolls to the bottom, where the most recently cached codes appear.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_right:
                init();
                break;
        }
    }


}
