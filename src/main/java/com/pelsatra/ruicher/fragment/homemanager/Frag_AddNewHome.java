/*
 * Lets the user name a new group or rename an existing one, with groupId 0 meaning a new group.
 * The fragment is built through newInstance, and onCreate reads the arguments it sets. View setup
 * fills the name field and opens the keyboard. The title bar's complete button checks the trimmed
 * name against the current account's groups before sending an add or modify request through
 * HomeManagerController. Replies arrive through readMsg, which hands the raw bytes to both
 * response decoders and leaves the screen on success.
 */
package com.pelsatra.ruicher.fragment.homemanager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.activity.MainActivity;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.net.controller.HomeManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.KeyBoardUtils;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.view.RcEditText;

import java.sql.SQLException;
import java.util.List;

public class Frag_AddNewHome extends BaseFragment implements View.OnClickListener {

    View view;

    RcEditText et_groupName;

    MainActivity mainActivity;

    String groupName = "";
    /**
     * Holds 0 for a new group, otherwise the id of the group being renamed; it selects the title
     * and the request sent.
     */
    long groupId;
    View titleView;

    /**
     * Packs the name and id into the arguments bundle, which onCreate expects to be set when it
     * reads them back.
     */
    public static Frag_AddNewHome newInstance(String groupName,long GroupId) {
        Frag_AddNewHome frag_Home_AddNewHome = new Frag_AddNewHome();
        Bundle bundle = new Bundle();
        bundle.putString("groupName", groupName);
        bundle.putLong("groupId",GroupId);
        frag_Home_AddNewHome.setArguments(bundle);
        return frag_Home_AddNewHome;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        groupName = getArguments().getString("groupName");
        groupId = getArguments().getLong("groupId");
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_home_addnewhome, container, false);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        // initView must run first, because initTitle writes into et_groupName, which initView
        // looks up.
        initView();

        initTitle();

    }

    private void initTitle() {
        if (groupId == 0) {
            setTitle(mContext.getString(R.string.tianjiaxinfangjian));
        }else{
            setTitle(mContext.getString(R.string.xiugaifangjian));
            if(!"".equals(groupName.trim())){
                et_groupName.setText(""+groupName.trim());
            }
        }
        setTitleRightVisiable(true, mContext.getString(R.string.btn_complete));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        // Clears any drawable from the right title item so only the complete text shows.
        titleRight.setCompoundDrawables(null, null, null, null);
    }


    private void initView() {
        et_groupName = (RcEditText) view.findViewById(R.id.et_addnewhome_name);
        et_groupName.setFocusable(true);
        et_groupName.setFocusableInTouchMode(true);
        et_groupName.requestFocus();
        if(!"".equals(groupName.trim())){
            et_groupName.setText(""+groupName.trim());
        }
        /**
         * 弹出软键盘
         */
        KeyBoardUtils.openKeybord(getActivity(), et_groupName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both title buttons close the soft keyboard; on back it is closed after onBack has
            // been called.
            case R.id.app_left:
                onBack();
                KeyBoardUtils.closeKeybord(getActivity(), et_groupName);
                break;
            case R.id.app_right:
                KeyBoardUtils.closeKeybord(getActivity(), et_groupName);
                submitManager();
                break;
            default:
                break;
        }
    }

    private void submitManager() {
        // Validation is the same in both modes: a blank trimmed name, or one equal to an existing
        // group name of the current account, shows a toast and sends nothing. Only the request
        // differs, add for id 0 and modify otherwise. Example: typing "  Kitchen " when a group
        // "Kitchen" exists is rejected.
        String groupName = et_groupName.getText().toString().trim();
        if(groupId == 0){
            if("".equals(groupName)){
                RcToast.show(getActivity(),mContext.getString(R.string.fenzumingbunengweikong));
            }else if(isSameGroupName(groupName)){
                RcToast.show(getActivity(),mContext.getString(R.string.yijingyouxiangtongmingzidefenzuming));
            }else {
                HomeManagerController.addGroup(groupName);
            }
        }else{
            if("".equals(groupName)){
                RcToast.show(getActivity(),mContext.getString(R.string.fenzumingbunengweikong));
            }else if(isSameGroupName(groupName)){
                RcToast.show(getActivity(),mContext.getString(R.string.yijingyouxiangtongmingzidefenzuming));
            }else {
                HomeManagerController.modifyGroup(groupId,groupName);
            }
        }

    }

    private boolean isSameGroupName(String groupName) {
        try {
            Dao<GroupBean,Object> dao = ManagerFactory.getGroupManager().getDao();
            ManagerFactory.getUserManager();
            // Loads every group whose ownerAcctid equals the logged-in user's account id and
            // compares trimmed names exactly, with case counted.
            List<GroupBean> groups = dao.queryForEq("ownerAcctid",UserManager.getUserBean().getAcctid());
            for (int i = 0; i < groups.size(); i++) {
                if(groupName.trim().equals(groups.get(i).getGroupName().trim())){
                    return true;
                }
            }
        } catch (SQLException e) {
            // A database error is printed and treated as no match, so the name is allowed through.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void readMsg(Object msg) {
        try {
            // Every message is offered to both the add decoder and the modify decoder. On success
            // a toast is shown and the screen is left; on failure only a toast is shown, so the
            // user can edit the name and retry. A message that is not a byte array, or any
            // exception from a decoder, lands in the catch and is shown as a toast.
            HomeManagerController.addGroupResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    RcToast.show(getActivity(),mContext.getString(R.string.tianjiachenggong));
                    onBack();
                }

                @Override
                public void onError(Object o) {
                    RcToast.show(getActivity(),mContext.getString(R.string.tianjiashibai));
                }
            });

            HomeManagerController.modifyGroupResponse((byte[])msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    RcToast.show(getActivity(),mContext.getString(R.string.xiugaichenggong));
                    onBack();
                }

                @Override
                public void onError(Object o) {
                    RcToast.show(getActivity(),mContext.getString(R.string.xiugaishibai));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }
}
