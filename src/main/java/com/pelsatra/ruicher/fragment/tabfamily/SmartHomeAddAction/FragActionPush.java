/*
 * Holds the text of a push-message action. It marks the ExecParameterBean from the arguments as
 * type 5 and shows any stored text for editing. The caller reads the edited text through
 * getEditText.
 */
package com.pelsatra.ruicher.fragment.tabfamily.SmartHomeAddAction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.ExecParameterBean;

import roboguice.inject.InjectView;

/**
 * 添加向导中的执行项消息推送
 */
public class FragActionPush extends BaseFragment {
    private ExecParameterBean execParameterBean;

    @InjectView(R.id.frag_smart_home_action_push_edit)
    private EditText editText;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_smart_home_action_push,
                null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        if (getArguments() != null
                && getArguments().containsKey("execParameterBean")) {
            execParameterBean = (ExecParameterBean) getArguments()
                    .getSerializable("execParameterBean");
            // Type 5 is set on every view creation, even for a bean that arrived with another
            // type.
            execParameterBean.setExecType(5);
            if (!StringUtil.isEmpty(execParameterBean.getExecString())) {
                String pushStr = execParameterBean.getExecString();
                // A leading "1/" is dropped for display: "1/Hello" shows as "Hello". The string
                // "1/" alone is shown as is, since its length is not above 2.
                if (pushStr.startsWith("1/") && pushStr.length() > 2) {
                    pushStr = pushStr.substring(2, pushStr.length());
                }
                editText.setText(pushStr);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Nothing here writes the typed text into the bean, so the text has to be taken from this
     * view.
     */
    public EditText getEditText() {
        return editText;
    }
}
