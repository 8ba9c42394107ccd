/*
 * A screen for building or editing a scene, which has a name, a list of start conditions and a
 * list of actions, and then sends it to the server. Each condition or action is edited in a child
 * fragment opened with showFrag, and the edited bean comes back through onResult. onResult merges
 * it into the adapter's list, replacing any entry it matches. save checks the input, shows a
 * progress dialog and sends the request through SmartHomeController; readMsg decodes the reply and
 * either goes back or shows the error. Every edit path first runs the same ownership check against
 * the scene's paramAcctid, the current user and the owner of the current group.
 */
package com.pelsatra.ruicher.fragment.tabfamily;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertEditDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.AddActionAdapter;
import com.pelsatra.ruicher.adapter.AddConditionAdapter;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.net.controller.SmartHomeController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FragSmartHomeAdd extends BaseFragment {

	@InjectView(R.id.tv_name)
	private RcTextView nameText;

	@InjectView(R.id.lv_condition)
	private ListView listView;

	@InjectView(R.id.lv_action)
	private ListView listViewAction;

	/**
	 * Starts as an empty scene with parameterId 0, which save treats as new; it is replaced when a
	 * "smartHomeBean" argument is passed in. Its paramAcctid drives every ownership check.
	 */
	private SmartHomeBean smartHomeBean = new SmartHomeBean();

	/**
	 * The list the condition adapter starts with; long-click deletion removes from this field,
	 * while save and onResult read adapterCond.getList() instead.
	 */
	private List<StartParameterBean> startParameterBeanList = new ArrayList<StartParameterBean>();

	/**
	 * The list the action adapter starts with; long-click deletion removes from this field, while
	 * save and onResult read adapterExec.getList().
	 */
	private List<ExecParameterBean> execParameterBeanList = new ArrayList<ExecParameterBean>();

	private AddConditionAdapter adapterCond;

	private AddActionAdapter adapterExec;

	/**
	 * Scenes of the current group, ordered by parameterId, loaded only when a default name is
	 * needed; getDefaultName searches it for name collisions.
	 */
	private List<SmartHomeBean> list;

	/**
	 * Suffix number for the next default name; it starts at the number of existing scenes and
	 * grows on each collision.
	 */
	private int curSize = 0;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_smart_home_add, null);
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(getString(R.string.tianjiazhinengchangjing));
		setTitleLeftVisiable(true, getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, getString(R.string.btn_save), null);
		adapterCond = new AddConditionAdapter(mContext, startParameterBeanList);
		adapterCond.setListItemOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Editing is blocked only when all three hold: the scene has an account id, it
				// isn't the current user's, and the user doesn't own the current group. For
				// example, scene account 5, user 7, owner 9 is blocked; user 9 is allowed; a new
				// scene with account 0 is always allowed.
				if (smartHomeBean.getParamAcctid() != 0
						&& smartHomeBean.getParamAcctid() != UserManager.user
								.getAcctid()
						&& ManagerFactory.getGroupManager().getCurGroup()
								.getOwnerAcctid() != UserManager.user
								.getAcctid()) {
					LsToast.show(getString(R.string.haoyoushedingchangjing));
					return;
				}

				// The row's bean is read from its view tag under item_list_data.
				StartParameterBean spBean = (StartParameterBean) v
						.getTag(R.id.item_list_data);
				// Conditions of start type 31 cannot be opened for editing; the add button
				// likewise refuses more conditions when the only one is type 31.
				if (spBean != null && spBean.getStartType() == 31) {
					LsToast.show(mContext
							.getString(R.string.bunengxiugaizhinengshanchu));
					return;
				}
				FragSmartHomeAddCondition frag = new FragSmartHomeAddCondition();
				Bundle b = new Bundle();
				// Passing the bean as "data" opens the child on an existing entry; it returns
				// under the same key, and onResult replaces the matching entry.
				b.putSerializable("data", spBean);
				frag.setArguments(b);
				showFrag(frag);
			}
		});
		adapterCond.setListItemOnLongClick(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (smartHomeBean.getParamAcctid() != 0
						&& smartHomeBean.getParamAcctid() != UserManager.user
								.getAcctid()
						&& ManagerFactory.getGroupManager().getCurGroup()
								.getOwnerAcctid() != UserManager.user
								.getAcctid()) {
					LsToast.show(mContext
							.getString(R.string.haoyoushedingchangjing));
					return false;
				}

				final StartParameterBean s = (StartParameterBean) v
						.getTag(R.id.item_list_data);
				SweetAlertDialog sDialog = new SweetAlertDialog(getActivity(),
						SweetAlertDialog.WARNING_TYPE)
						.setTitleText(
								mContext.getString(R.string.quedingshanchugaitiaojian))
						.setContentText("")
						.setCancelText(mContext.getString(R.string.cancel))
						.setConfirmText(mContext.getString(R.string.sure))
						.showCancelButton(true)
						.setCancelClickListener(
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sDialog) {
										sDialog.cancel();
									}
								})
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sDialog) {
										// Removes from the field list and then refreshes the
										// adapter with that list.
										startParameterBeanList.remove(s);
										sDialog.cancel();
										adapterCond
												.refreshList(startParameterBeanList);
									}
								});
				sDialog.show();
				return true;
			}
		});
		listView.setAdapter(adapterCond);

		adapterExec = new AddActionAdapter(mContext, execParameterBeanList);
		adapterExec.setListItemOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (smartHomeBean.getParamAcctid() != 0
						&& smartHomeBean.getParamAcctid() != UserManager.user
								.getAcctid()
						&& ManagerFactory.getGroupManager().getCurGroup()
								.getOwnerAcctid() != UserManager.user
								.getAcctid()) {
					LsToast.show(mContext
							.getString(R.string.haoyoushedingchangjing));
					return;
				}

				ExecParameterBean bean = (ExecParameterBean) v
						.getTag(R.id.item_list_data);

				FragSmartHomeAddAction frag = new FragSmartHomeAddAction();

				Bundle b = new Bundle();
				b.putSerializable("data", bean);
				frag.setArguments(b);
				showFrag(frag);
			}
		});
		adapterExec.setListItemOnLongClick(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (smartHomeBean.getParamAcctid() != 0
						&& smartHomeBean.getParamAcctid() != UserManager.user
								.getAcctid()
						&& ManagerFactory.getGroupManager().getCurGroup()
								.getOwnerAcctid() != UserManager.user
								.getAcctid()) {
					LsToast.show(mContext
							.getString(R.string.haoyoushedingchangjing));
					return false;
				}
				final ExecParameterBean s = (ExecParameterBean) v
						.getTag(R.id.item_list_data);
				SweetAlertDialog sDialog = new SweetAlertDialog(getActivity(),
						SweetAlertDialog.WARNING_TYPE)
						.setTitleText(
								mContext.getString(R.string.quedingshanchugaidongzuo))
						.setContentText("")
						.setCancelText(mContext.getString(R.string.cancel))
						.setConfirmText(mContext.getString(R.string.sure))
						.showCancelButton(true)
						.setCancelClickListener(
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sDialog) {
										sDialog.cancel();
									}
								})
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sDialog) {
										// Removes from the field list and then refreshes the
										// action adapter with that list.
										execParameterBeanList.remove(s);
										sDialog.cancel();
										adapterExec
												.refreshList(execParameterBeanList);
									}
								});
				sDialog.show();
				return true;
			}
		});
		listViewAction.setAdapter(adapterExec);

		// The adapters start out on empty lists; when an existing scene is passed in, they are
		// filled with that scene's condition and action lists.
		if (getArguments() != null
				&& getArguments().containsKey("smartHomeBean")) {
			smartHomeBean = (SmartHomeBean) getArguments().getSerializable(
					"smartHomeBean");
			nameText.setText(smartHomeBean.getParameterName());
			adapterCond.refreshList(smartHomeBean.getStartParameterBeanList());

			adapterExec.refreshList(smartHomeBean.getExecParameterBeanList());
		}

		// A default name is generated only when the name view is still empty, which covers a new
		// scene or a loaded scene with an empty name.
		if (StringUtil.isEmpty(nameText)) {
			GroupBean group = ManagerFactory.getGroupManager().getCurGroup();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("groupId", group.getGroupId());
			list = ManagerFactory.getSmartHomeManager().getListByParams(params,
					"parameterId", true);
			// When the query gives no list, the suffix falls back to "-01".
			if (list != null) {
				curSize = list.size();
				nameText.setText(getDefaultName());
			} else {
				String name = mContext.getString(R.string.zhinengchangjing);
				nameText.setText(name + "-01");
			}
		}
	}

	/**
	 * Builds the name from a base string and a two-digit suffix, or the plain number from 10 up.
	 * If the name is already taken, it bumps curSize and calls itself again. Example: curSize 3
	 * with "-03" taken gives "-04"; curSize 10 gives "-10". Because taken names are distinct, it
	 * recurses at most list.size() times. It needs list to be non-null and changes curSize.
	 */
	public String getDefaultName() {
		String name = mContext.getString(R.string.zhinengchangjing);
		if (curSize < 10)
			name = name + "-0" + curSize;
		else
			name = name + "-" + curSize;
		boolean has = false;
		for (SmartHomeBean bean : list) {
			if (bean.getParameterName().equals(name)) {
				has = true;
				break;
			}
		}
		if (has) {
			curSize++;
			name = getDefaultName();
		}
		return name;
	}

	@Override
	public void onClick(View v) {
		// Routes clicks on the title buttons, the name row and the two add buttons by view id.
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			save();
			break;
		case R.id.rl_name:
			changeName();
			break;
		case R.id.add_condition:
			if (smartHomeBean.getParamAcctid() != 0
					&& smartHomeBean.getParamAcctid() != UserManager.user
							.getAcctid()
					&& ManagerFactory.getGroupManager().getCurGroup()
							.getOwnerAcctid() != UserManager.user.getAcctid()) {
				LsToast.show(mContext.getString(R.string.haoyoushedingchangjing));
				break;
			}

			// A lone condition of start type 31 excludes any other condition, so adding is refused
			// in that case.
			if (startParameterBeanList != null
					&& startParameterBeanList.size() == 1
					&& startParameterBeanList.get(0).getStartType() == 31) {
				LsToast.show(mContext
						.getString(R.string.niyijingxuanzelewutiaojianzhixing));
				break;
			}
			FragSmartHomeAddCondition f = new FragSmartHomeAddCondition();
			showFrag(f);
			break;
		case R.id.btn_add_action:
			if (smartHomeBean.getParamAcctid() != 0
					&& smartHomeBean.getParamAcctid() != UserManager.user
							.getAcctid()
					&& ManagerFactory.getGroupManager().getCurGroup()
							.getOwnerAcctid() != UserManager.user.getAcctid()) {
				LsToast.show(mContext.getString(R.string.haoyoushedingchangjing));
				break;
			}
			FragSmartHomeAddAction fa = new FragSmartHomeAddAction();
			showFrag(fa);
			break;
		}
	}

	/**
	 * Opens an edit dialog prefilled with the current name when it is non-empty. Confirming with
	 * empty input shows a toast and keeps the dialog open.
	 */
	private void changeName() {
		SweetAlertEditDialog changeNameDialog = new SweetAlertEditDialog(
				mContext);
		changeNameDialog
				.setConfirmText(mContext.getString(R.string.sure));
		changeNameDialog.setCancelText(mContext
				.getString(R.string.cancel));
		changeNameDialog
				.setConfirmClickListener(new SweetAlertEditDialog.OnSweetClickListener() {

					@Override
					public void onClick(
							SweetAlertEditDialog sweetAlertDialog) {
						String name = sweetAlertDialog.getContentText();
						if (!StringUtil.isEmpty(name)) {
							// Both the bean and the view are updated; save reads the name from the
							// view.
							smartHomeBean.setParameterName(name);
							nameText.setText(name);
							sweetAlertDialog.cancel();
						} else {
							LsToast.show(mContext
									.getString(R.string.input_name));
						}

					}
				});
		changeNameDialog.show();
		if (nameText.getText() != null
				&& !StringUtil.isEmpty(nameText.getText().toString())) {
			changeNameDialog.setContentText(nameText.getText().toString());
		}
		changeNameDialog
				.setTitleText(mContext.getString(R.string.zhinengchangjingmingcheng));
	}

	@Override
	public void onResult(Bundle b) {
		// Merges a bean returned by a child screen into a new list and appends the incoming bean
		// at the end. Existing entries it matches are dropped, so an edit replaces its old entry
		// instead of duplicating it.
		if (b != null && b.containsKey("data")) {
			if (b.get("data") instanceof StartParameterBean) {
				List<StartParameterBean> sList = new ArrayList<StartParameterBean>();
				StartParameterBean sBean = (StartParameterBean) b.get("data");
				for (StartParameterBean bean : adapterCond.getList()) {
					// The match key depends on the existing entry's type. Type 4 matches by
					// startString; types 30 and 31 match any incoming bean of the same type; types
					// 28 and 29 match by paramId; types 55 and 56 match by switchId; all other
					// types match by device mac plus channel. Example: an existing type 4 entry
					// with startString "a" and an incoming bean with "a" leaves only the new bean.
					if (bean.getStartType() == 4) {
						if (!sBean.getStartString().equals(
								bean.getStartString()))
							sList.add(bean);
					} else if (bean.getStartType() == 30
							|| bean.getStartType() == 31) {
						if (sBean.getStartType() != bean.getStartType())
							sList.add(bean);
					} else if (bean.getStartType() == 28
							|| bean.getStartType() == 29) {
						if (bean.getParamId() != sBean.getParamId())
							sList.add(bean);
					} else if (bean.getStartType() == 55
							|| bean.getStartType() == 56) {
						if (bean.getSwitchId() != sBean.getSwitchId())
							sList.add(bean);
					} else {
						if (!(bean.getDeviceMac().equals(sBean.getDeviceMac()) && bean
								.getChannelNumber() == sBean.getChannelNumber()))
							sList.add(bean);
					}
				}
				sList.add(sBean);
				adapterCond.refreshList(sList);
			} else if (b.get("data") instanceof ExecParameterBean) {
				ExecParameterBean eBean = (ExecParameterBean) b.get("data");
				List<ExecParameterBean> eList = new ArrayList<ExecParameterBean>();
				for (ExecParameterBean bean : adapterExec.getList()) {
					// Action keys follow the same pattern: type 1 matches by infraredId, types 2
					// and 7 by mac plus channel, type 3 by paramId and type 8 by switchId.
					if (bean.getExecType() == 1) {
						if (bean.getInfraredId() != eBean.getInfraredId())
							eList.add(bean);
					} else if (bean.getExecType() == 2
							|| bean.getExecType() == 7) {
						if (!(bean.getDeviceMac().equals(eBean.getDeviceMac()) && bean
								.getChannelNumber() == eBean.getChannelNumber()))
							eList.add(bean);
					} else if (bean.getExecType() == 3) {
						if (bean.getParamId() != eBean.getParamId())
							eList.add(bean);
					} else if (bean.getExecType() == 8) {
						if (bean.getSwitchId() != eBean.getSwitchId())
							eList.add(bean);
					} else if (!(bean.getExecType() == 5
							&& eBean.getExecType() == 5)) {
						eList.add(bean);
					}
				}
				eList.add(eBean);
				adapterExec.refreshList(eList);
			}
		}
	}

	/**
	 * Checks run in order: the ownership check, a non-empty name, at least one condition and one
	 * action, reserved names, then duplicate names for new scenes only. The first failing check
	 * shows a toast and stops.
	 */
	public void save() {

		if (smartHomeBean.getParamAcctid() != 0
				&& smartHomeBean.getParamAcctid() != UserManager.user
						.getAcctid()
				&& ManagerFactory.getGroupManager().getCurGroup()
						.getOwnerAcctid() != UserManager.user.getAcctid()) {
			LsToast.show(mContext.getString(R.string.haoyoushedingchangjing));
			return;
		}
		if (nameText.getText() == null
				|| StringUtil.isEmpty(nameText.getText().toString())) {
			LsToast.show(mContext.getString(R.string.input_name));
			return;
		}

		if (adapterCond.getList().size() < 1
				|| adapterExec.getList().size() < 1) {
			LsToast.show(mContext
					.getString(R.string.qidongtiaojianhedongzuoyige));
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupId", ManagerFactory.getGroupManager().getCurGroup()
				.getGroupId());
		// homeId comes from the first stored scene of the current group, so at least one such
		// scene must exist; otherwise get(0) throws.
		SmartHomeBean sBean = (SmartHomeBean) ManagerFactory.getSmartHomeManager()
				.getListByParams(params).get(0);
		long homeId = sBean.getHomeId();
		long paramId = smartHomeBean.getParameterId();
		String name = nameText.getText().toString().trim();
		// These two fixed names are rejected for any scene, new or edited.
		if (name.equals("家庭保镖") || name.equals("Family bodyguard")) {
			LsToast.show(mContext
					.getString(R.string.smart_name_duplicate));
			return;
		}
		// The duplicate-name check runs only for new scenes, so an edited scene can keep its own
		// name.
		if (paramId == 0) {
			List<SmartHomeBean> newList = ManagerFactory.getSmartHomeManager()
					.getListByParams(params, "parameterId", true);
			for (SmartHomeBean bean : newList) {
				if (bean.getParameterName().equals(name)) {
					LsToast.show(mContext
							.getString(R.string.smart_name_duplicate));
					return;
				}
			}

		}
		// The progress dialog is closed in readMsg on both the success and the error callback.
		this.showProgressDialog();
		SmartHomeController.addOrUpdateSmartHomeRequest(homeId, paramId, name,
				adapterCond.getList(), adapterExec.getList());
	}

	@Override
	public void readMsg(Object o) {
		try {
			// Decodes the server reply for the add-or-update request. Success closes the dialog
			// and leaves the screen; an error shows a toast with the error object's text.
			// Exceptions thrown while decoding are only printed.
			SmartHomeController.addOrUpdateSmartHomeResponse(o,
					new DecodeListener() {

						@Override
						public void onSuccess(Object object) {
							closeProgressAllDialog();
							FragSmartHomeAdd.this.onBack();
						}

						@Override
						public void onError(Object object) {
							closeProgressAllDialog();
							LsToast.show("添加失败[" + object.toString() + "]");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<StartParameterBean> getStartParameterBeanList() {
		return startParameterBeanList;
	}

	public void setStartParameterBeanList(
			List<StartParameterBean> startParameterBeanList) {
		// Replaces only the field and doesn't call refreshList, so the adapter is not told of the
		// new list.
		this.startParameterBeanList = startParameterBeanList;
	}

	public List<ExecParameterBean> getExecParameterBeanList() {
		return execParameterBeanList;
	}

	public void setExecParameterBeanList(
			List<ExecParameterBean> execParameterBeanList) {
		// Replaces only the field and doesn't call refreshList, so the action adapter is not told
		// of the new list.
		this.execParameterBeanList = execParameterBeanList;
	}

}
