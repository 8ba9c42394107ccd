/*
 * Binds a list of StartParameterBean conditions into rows for a ListView, each row showing a name
 * and a value. getView first fills in a missing name, either from the start type or from a
 * database lookup of smart-home parameters, channels or touch switches, and stores that name back
 * on the bean. It then formats the value text by start type, parsing a slash-separated time string
 * for type 4. Each row view carries its bean under R.id.item_list_data. Row clicks and long clicks
 * go to the listeners set through the setters, which may be set before or after rows are built
 * because the wrappers read the fields at click time.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.util.SmartHomeStartType;
import com.pelsatra.ruicher.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddConditionAdapter extends BaseAdapter {
	private int pageNumber = 0;
	private int pageSize = 10;

	/**
	 * Touch-switch manager, used only to look up a switch name for start types 55 and 56 when the
	 * bean has no name.
	 */
	private BaseManager<TouchSwitchBean> manager;

	// 绑定布局
	private LayoutInflater listContainer;
	private Context mContext;
	private int itemViewResource;

	/**
	 * Held by reference, not copied: refreshList clears and refills this same list object, so the
	 * caller's list changes with it.
	 */
	private List<StartParameterBean> list;

	private OnClickListener listItemOnClick;
	private OnLongClickListener listItemOnLongClick;

	// 构造类，上下文Context，加载布局及数据
	public AddConditionAdapter(Context context, List<StartParameterBean> listData) {
		this.mContext = context;
		this.listContainer = LayoutInflater.from(mContext);
		this.itemViewResource = R.layout.item_add_condition;
		this.list = listData;
		manager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
	}

	// 返回list数目
	public int getCount() {
		// A null list shows as empty instead of failing.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses convertView when given; its holder is read back from R.id.item_list_view, which is
	 * set on every view this adapter inflates.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StartParameterBean startParameterBean = list.get(position);
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.name = (TextView) convertView.findViewById(R.id.item_add_condition_name);
			listItemView.value = (TextView) convertView.findViewById(R.id.item_add_condition_value);
			convertView.setTag(R.id.item_list_view, listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag(R.id.item_list_view);
		}
		// Names are resolved only when empty, and the result is written onto the bean, so a lookup
		// or database query runs once per bean rather than on every bind. If a lookup finds
		// nothing, the name stays empty and is tried again on the next bind.
		if (StringUtil.isEmpty(startParameterBean.getName())) {
			if (startParameterBean.getStartType() == 4) {
				list.get(position).setName(mContext.getString(R.string.timing));
				startParameterBean.setName(mContext.getString(R.string.timing));
			} else if (startParameterBean.getStartType() == 30) {
				list.get(position).setName(mContext.getString(R.string.timer));
				startParameterBean.setName(mContext.getString(R.string.timer));
			} else if (startParameterBean.getStartType() == 31) {
				list.get(position).setName(mContext.getString(R.string.wutiaojianzhixing));
				startParameterBean.setName(mContext.getString(R.string.wutiaojianzhixing));
			} else if (startParameterBean.getStartType() == 28 || startParameterBean.getStartType() == 29) {

				Map<String, Object> mp = new HashMap<>();
				mp.put("parameterId", startParameterBean.getParamId());
				List<SmartHomeBean> beans = ManagerFactory.getSmartHomeManager().getListByParams(mp);
				if (beans != null && beans.size() > 0) {
					list.get(position).setName(beans.get(0).getParameterName());
					startParameterBean.setName(beans.get(0).getParameterName());
				}
			} else if (!StringUtil.isEmpty(startParameterBean.getDeviceMac())) {
				ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(startParameterBean.getDeviceMac(), startParameterBean.getChannelNumber());
				if (channelBean != null) {
					list.get(position).setName(channelBean.getChannelNickName());
					startParameterBean.setName(channelBean.getChannelNickName());
					listItemView.name.setText(channelBean.getChannelNickName());
				}
			} else if (startParameterBean.getStartType() == 55 || startParameterBean.getStartType() == 56) {
				if (com.pelsatra.ruicher.util.StringUtil.isEmpty(startParameterBean.getName())) {
					TouchSwitchBean switchBean = (TouchSwitchBean) manager.getObjectById(startParameterBean.getSwitchId());
					if (switchBean != null) {
						startParameterBean.setName(switchBean.getName());
						list.get(position).setName(switchBean.getName());
					}
				}
			} else {
				list.get(position).setName(mContext.getString(R.string.ruicher_hardware));
				startParameterBean.setName(mContext.getString(R.string.ruicher_hardware));
				listItemView.name.setText(mContext.getString(R.string.ruicher_hardware));
			}
		}
		// Runs for every row, so a recycled view never keeps the previous row's name.
		listItemView.name.setText(startParameterBean.getName());
		String dsc = "";
		// Prefix text used by the numeric cases 6 to 20 below.
		dsc = SmartHomeStartType.getDscByType(startParameterBean.getStartType());
		switch (startParameterBean.getStartType()) {
			// The type 4 start string has up to twelve slash-separated fields: start hour, start
			// minute, stop flag, end hour, end minute, then seven day flags in the order of the
			// comments below. One-digit hours and minutes are zero-padded. For example
			// "8/5/1/18/30/0/1/1/1/1/1/0" gives "08:05—18:30", then a comma, then the day strings
			// for fields 6 to 10, with count 5.
			case 4:
				String timeString = startParameterBean.getStartString();
				int count = 0;
				String cycleDsc = "";
				String timeDsc = "";
				if (!StringUtil.isEmpty(timeString)) {
					String[] args = timeString.split("/");
					// Starts as true, so the end time is shown unless field 2 is present and is 0.
					boolean isHaveTimeStop = true;
					for (int i = 0; i < args.length; i++) {
						switch (i) {
							case 0:// 小时
								if (args[i].length() < 2) {
									timeDsc += "0" + args[i];
								} else {
									timeDsc += "" + args[i];
								}
								break;
							case 1:// 分钟
								if (args[i].length() < 2) {
									timeDsc += ":0" + args[i];
								} else {
									timeDsc += ":" + args[i];
								}
								break;
							case 2:// 定是否有停止时间
								int b = Integer.parseInt(args[i]);
								// A stop flag of 0 appends the no-setting text, and the end hour
								// and end minute fields are then skipped.
								if (b == 0) {
									timeDsc += mContext.getString(R.string.wushezhi);
									isHaveTimeStop = false;
								} else {
									isHaveTimeStop = true;
								}
								break;
							case 3:// 结束小时

								if (isHaveTimeStop) {
									if (args[i].length() < 2) {
										timeDsc += "—0" + args[i];
									} else {
										timeDsc += "—" + args[i];
									}
								}
								break;
							case 4:// 结束分钟
								if (isHaveTimeStop) {
									if (args[i].length() < 2) {
										timeDsc += ":0" + args[i];
									} else {
										timeDsc += ":" + args[i];
									}
								}
								break;
							case 5:// 周日
								// The comma is added when the first day field is reached, before
								// any day names, so it appears even if no day is set; the count
								// checks below replace it in that case.
								cycleDsc += ",";
								int week0 = Integer.parseInt(args[i]);
								if (week0 == 1) {
									cycleDsc += mContext.getString(R.string.zhouri);
									count++;
								}
								break;
							case 6:// 周一
								int week1 = Integer.parseInt(args[i]);
								if (week1 == 1) {
									cycleDsc += mContext.getString(R.string.zhouyi);
									count++;
								}
								break;
							case 7:// 周二
								int week2 = Integer.parseInt(args[i]);
								if (week2 == 1) {
									cycleDsc += mContext.getString(R.string.zhouer);
									count++;
								}
								break;
							case 8:// 周三
								int week3 = Integer.parseInt(args[i]);
								if (week3 == 1) {
									cycleDsc += mContext.getString(R.string.zhousan);
									count++;
								}
								break;
							case 9:// 周四
								int week4 = Integer.parseInt(args[i]);
								if (week4 == 1) {
									cycleDsc += mContext.getString(R.string.zhousi);
									count++;
								}
								break;
							case 10:// 周五
								int week5 = Integer.parseInt(args[i]);
								if (week5 == 1) {
									cycleDsc += mContext.getString(R.string.zhouwu);
									count++;
								}
								break;
							case 11:// 周六
								int week6 = Integer.parseInt(args[i]);
								if (week6 == 1) {
									cycleDsc += mContext.getString(R.string.zhouliu);
									count++;
								}
								break;
						}

					}

				}
				// When all seven days are set, or none, a single word replaces the whole day text,
				// comma included. Five of seven, as in the example above, keeps the comma and the
				// listed days.
				if (count == 7) {
					cycleDsc = mContext.getString(R.string.meitian);
				} else if (count == 0) {
					cycleDsc = mContext.getString(R.string.wushezhi2);
				}
				timeString = timeDsc + "" + cycleDsc;
				listItemView.value.setText(timeString);
				break;
			case 30:
				// Only an all-digit start string is parsed, so the int conversion below sees
				// nothing else; any other text shows the prompt to set a value.
				if (com.pelsatra.ruicher.util.StringUtil.isAllNumber(startParameterBean.getStartString())) {
					String time = com.pelsatra.ruicher.util.StringUtil.getSecondDsc(Integer.parseInt(startParameterBean.getStartString()));
					listItemView.value.setText(time);
				} else {
					listItemView.value.setText(R.string.qingshezhi);
				}
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				// Types 6 to 10 read as dsc, then the raw start string, then the R.string.du unit
				// text.
				listItemView.value.setText(dsc + startParameterBean.getStartString() + mContext.getString(R.string.du));
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				listItemView.value.setText(dsc + startParameterBean.getStartString() + "%");
				break;
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				// Types 16 to 20 expect the start string to hold an integer, which Utils.getSunDsc
				// turns into the shown text.
				listItemView.value.setText(dsc + Utils.getSunDsc(Integer.parseInt(startParameterBean.getStartString())));
				break;
			case 21:
				listItemView.value.setText(R.string.open);
				break;
			case 22:
				listItemView.value.setText(R.string.close);
				break;
			case 23:
				listItemView.value.setText(R.string.trigger);
				break;
			case 26:
				listItemView.value.setText(R.string.open);
				break;
			case 27:
				listItemView.value.setText(R.string.close);
				break;
			case 28:
				listItemView.value.setText(R.string.open);
				break;
			case 29:
				listItemView.value.setText(R.string.close);
				break;
			case 31:
				// Type 31 replaces the name set above with the fixed string and clears the value.
				listItemView.name.setText(R.string.wutiaojianzhixing);
				listItemView.value.setText("");
				break;
			case 46:
				listItemView.value.setText(R.string.baojingchufa);
				break;
			case 47:
				listItemView.value.setText(R.string.zhengchang);
				break;
			case 48:
				listItemView.value.setText(R.string.open);
				break;
			case 49:
				listItemView.value.setText(R.string.close);
				break;
			case 55:
				listItemView.value.setText(R.string.open);
				break;
			case 56:
				listItemView.value.setText(R.string.close);
				break;
			default:
				break;
		}
		// Stored on each bind so the forwarded click listener can read the current bean from the
		// row view with getTag(R.id.item_list_data).
		convertView.setTag(R.id.item_list_data, startParameterBean);
		// New wrappers are attached on each bind. They check the listener fields only when
		// clicked, so a null listener makes clicks do nothing.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listItemOnClick != null) {
					listItemOnClick.onClick(v);
				}
			}
		});
		convertView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listItemOnLongClick != null) {
					listItemOnLongClick.onLongClick(v);
					return true;
				}
				// Without a long-click listener the long click is reported as not consumed, so the
				// view's normal click handling may still run.
				return false;
			}
		});
		return convertView;
	}

	public List<StartParameterBean> getList() {
		return list;
	}

	/**
	 * Replaces the reference without notifying; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setList(List<StartParameterBean> list) {
		this.list = list;
	}

	/**
	 * Copies the incoming items first, so passing this adapter's own list (as returned by getList)
	 * does not leave it empty once clear runs. Both lists must be non-null.
	 */
	public void refreshList(List<StartParameterBean> list) {
		List<StartParameterBean> listD = new ArrayList<StartParameterBean>();
		for (StartParameterBean awb : list) {
			listD.add(awb);
		}
		this.list.clear();
		this.list.addAll(listD);
		this.notifyDataSetChanged();
	}

	public OnClickListener getListItemOnClick() {
		return listItemOnClick;
	}

	public void setListItemOnClick(OnClickListener listItemOnClick) {
		this.listItemOnClick = listItemOnClick;
	}

	public OnLongClickListener getListItemOnLongClick() {
		return listItemOnLongClick;
	}

	public void setListItemOnLongClick(OnLongClickListener listItemOnLongClick) {
		this.listItemOnLongClick = listItemOnLongClick;
	}

	/**
	 * View holder for a row's name and value text views, cached on the row view.
	 */
	static class ListItemView {
		public TextView name;
		public TextView value;
	}
}
