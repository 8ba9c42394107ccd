/*
 * Lets the user pick a region in two steps or accept a detected one, then hands an area code and a
 * "province-city" label back through a ResultListener taken from the fragment arguments. A
 * ViewFlipper holds two lists. The first list is filled on a worker thread with areas whose
 * arealevel is "1". Tapping one of those loads its children by parentno into the second list and
 * flips to it. In parallel a Baidu LocationClient reports a province and city, the city name is
 * matched against areaname to find a code, and the label is shown in a tappable row. The fields
 * cityCode, sheng, resultRes and page carry state between these callbacks and the click handlers.
 */
package com.pelsatra.ruicher.fragment.accountmanager;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.db.RcAssetsAreaDBHelper;
import com.pelsatra.ruicher.database.model.Area;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.fragment.accountmanager.adapter.Adapter_Area;
import com.pelsatra.ruicher.view.RcTextView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @className: Frag_Account_City
 * @description: 地址
 */
public class Frag_Account_City extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Callback that receives the chosen code and label; it stays null when the arguments carry no
     * listener, and every call site checks for that.
     */
    private ResultListener listener;
    ViewFlipper viewFlipper;
    /**
     * 0 while the first list is shown and 1 after flipping to the second; the back button uses it
     * to decide between flipping back and leaving.
     */
    int page = 0;
    Bundle bundleArg = null;
    ListView lv_reg43_city1, lv_reg43_city2;
    List<Area> list1, list2;
    Adapter_Area adapter_Area1, adapter_Area2;

    public LocationClient mLocationClient = null;

    private RelativeLayout regCityLayout = null;
    private RcTextView regCityTxt = null;

    /**
     * Area code passed back; it is set by a first-level pick, a second-level pick or the location
     * lookup, and is null until one of these happens.
     */
    private String cityCode;
    /**
     * Name of the first-level area last tapped, used as the left half of the label when a
     * second-level area is picked.
     */
    private String sheng;
    UserInfoBean userInfoBean;

    /**
     * Label passed back from the location row, for example "A-B" for province A and city B; it
     * stays empty until a location arrives or a second-level area is picked.
     */
    private String resultRes="";

    /**
     * Title and listener travel in the arguments Bundle and are read back in onCoreViewCreated.
     */
    public static Frag_Account_City newInstance(String title, ResultListener listener) {
        Frag_Account_City frag_account_nickName = new Frag_Account_City();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("listener", listener);
        frag_account_nickName.setArguments(bundle);
        return frag_account_nickName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_account_city, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        bundleArg = getArguments();
        if (bundleArg.getSerializable("listener") != null) {
            listener = (ResultListener) bundleArg.getSerializable("listener");
        }

        list1 = new ArrayList<>();
        list2 = new ArrayList<>();
        adapter_Area1 = new Adapter_Area(list1);
        adapter_Area2 = new Adapter_Area(list2);
        lv_reg43_city1.setAdapter(adapter_Area1);
        lv_reg43_city2.setAdapter(adapter_Area2);
        lv_reg43_city1.setOnItemClickListener(this);
        lv_reg43_city2.setOnItemClickListener(this);
        // Falls back to the R.string.tv_city text when the caller passed no title.
        String title = bundleArg.getString("title", mContext.getString(R.string.tv_city));
        initTitle(title);
        userInfoBean= ManagerFactory.getUserManager().getUserInfoBean();
        initData();
        // The client is built and given its options before the listener is registered and before
        // it is started at the end of this method.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        initLocation();
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                try {
                    if (location != null) {
                        // Stopping here ends the repeated requests configured in initLocation
                        // after the first non-null result.
                        mLocationClient.stop();// 关闭定位
                        // When the address lacks a province or city, a fixed default label and
                        // city name are used instead, so the row still shows a value and
                        // locationCode still runs.
                        if ((location.getProvince() != null) && (location.getCity() != null)) {
                            resultRes = location.getProvince() + "-" + location.getCity();
                            locationCode(location.getCity());
                        } else {
                            resultRes = "陕西省-西安市";
                            locationCode("西安市");
                        }
                        Log.e(Frag_Account_City.class.getName(), "cityCode=" + cityCode);
                        // The text view update is posted to the UI thread instead of being done
                        // directly in the SDK callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                regCityTxt.setText(resultRes);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onConnectHotSpotMessage(String s, int i) {
            }
        });


        mLocationClient.start();//开始定位

    }

    @Override
    public void onDestroyView() {
        // Stops the location client started in onCoreViewCreated once the view is torn down.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroyView();
    }


    /**
     * Loads the first-level areas from the bundled area database on a new thread, then sets the
     * location row to a waiting text and makes it clickable; that row is handled by the rl_regcity
     * case in onClick.
     */
    private void initData() {
        final Activity activity = getActivity();
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<Area> areaList;
                try {
                    // queryForEq matches arealevel exactly against the string "1"; a SQLException
                    // leaves list1 empty and is only printed.
                    areaList = RcAssetsAreaDBHelper.getHelper(activity).getDao(Area.class).queryForEq("arealevel", "1");
                    final List<Area> loaded = new ArrayList<>();
                    for (int i = 0; i < areaList.size(); i++) {
                        Area area = areaList.get(i);
                        loaded.add(area);
                    }
                    // The list update and the adapter notification are posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list1.addAll(loaded);
                            adapter_Area1.notifyDataSetChanged();
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Runs right after the thread starts, before the query finishes, and is replaced by
        // resultRes once a location arrives.
        regCityTxt.setText(R.string.zhengzaidingwei);
        regCityLayout.setOnClickListener(this);
    }

    /**
     * Shows only the left back button with its icon; the right button is hidden and its drawables
     * are cleared, though both buttons still get this fragment as click listener.
     */
    public void initTitle(String title) {
        setTitle(title);
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        setTitleRightVisiable(false, mContext.getString(R.string.sure));
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        titleRight.setCompoundDrawables(null, null, null, null);
    }

    public void initView(View view) {
        viewFlipper = (ViewFlipper) view.findViewById(R.id.vf_regcity);
        lv_reg43_city1 = (ListView) view.findViewById(R.id.lv_reg43_city1);
        lv_reg43_city2 = (ListView) view.findViewById(R.id.lv_reg43_city2);
        regCityLayout = (RelativeLayout) view.findViewById(R.id.rl_regcity);
        regCityTxt = (RcTextView) view.findViewById(R.id.tv_reg43_all);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_left:
                // On page 0, back leaves the fragment; on page 1 it flips back to the first list
                // without returning any result.
                if (page == 0) {
                    onBack();
                } else if (page == 1) {
                    viewFlipper.showPrevious();
                    page = 0;
                }
                break;
            case R.id.app_right:
                if (listener != null) {
                }
                break;
            // Returns the located code and label, which are still null and empty if no location
            // has arrived yet, then leaves.
            case R.id.rl_regcity:
                if (listener != null) {
                    listener.result(cityCode, resultRes);
                }
                onBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logs the tapped area's name, picking the list by which ListView raised the click.
        Log.i("", "" + (parent.equals(lv_reg43_city1) ? list1 : list2).get(position).getAreaname());
        if (parent.equals(lv_reg43_city1)) {
            String areano = list1.get(position).getAreano();
            sheng = list1.get(position).getAreaname();
            cityCode = areano;
            try {
                // Children are found by matching parentno to the tapped area's areano; this query
                // runs on the calling thread.
                List<Area> areaList = RcAssetsAreaDBHelper.getHelper(getActivity()).getDao(Area.class).queryForEq("parentno", areano);
                // The second list is replaced and shown only when the area has children; with
                // none, cityCode and sheng are still updated but page stays 0 and nothing is
                // returned.
                if (areaList.size() > 0) {
                    list2.clear();
                    for (int i = 0; i < areaList.size(); i++) {
                        list2.add(areaList.get(i));
                    }
                    adapter_Area2.notifyDataSetChanged();
                    viewFlipper.showNext();
                    page = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            String areano = list2.get(position).getAreano();
            cityCode = areano;
            String areaname=list2.get(position).getAreaname();
            // Example: after tapping first-level "A" then second-level "B", resultRes becomes
            // "A-B" and the listener gets B's areano with that label.
            resultRes=sheng+"-"+areaname;
            if (listener != null) {
                listener.result(cityCode, sheng + "-" + areaname);
            }
            onBack();
        }

    }


    /**
     * Requests high accuracy with GPS, address data, location description and POI list; the
     * callback needs the province and city from the address.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认bd09ll，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        int span = 1000;
        option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    /**
     * 根据城市名获取城市id
     * @param city 城市名
     */
    private void locationCode(String city) {
        // Looks up cityCode by exact areaname match and takes the first row; an empty name, no
        // match or a query error leaves the previous cityCode in place.
        if (!TextUtils.isEmpty(city)) {
            try {
                List<Area> areaList = RcAssetsAreaDBHelper.getHelper(getActivity()).getDao(Area.class).queryForEq("areaname", city);
                if (areaList.size() > 0) {
                    cityCode = areaList.get(0).getAreano();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Extends Serializable so newInstance can store an instance in the arguments Bundle.
     */
    public interface ResultListener extends Serializable {
        void result(String cityid, String cityName);
    }
}
