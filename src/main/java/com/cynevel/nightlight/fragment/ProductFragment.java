/*
 * Shows the product catalogue. Six BannerData entries feed both a rotating banner with a circle
 * indicator and a grid menu, and both are built once, when the view is first inflated. Tapping a
 * grid item launches ClockActivity. Before launching, it records the chosen device type in the
 * RunningInfo singleton and passes a "blename" string extra. Grid positions map to entries in the
 * order initUI adds them, so the list order and the position branches in onItemClick must stay in
 * step.
 */
package com.cynevel.nightlight.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.cynevel.nightlight.ClockActivity;
import com.cynevel.nightlight.ImageAdapter;
import com.cynevel.nightlight.MenuAdapter;
import com.cynevel.nightlight.R;
import com.cynevel.nightlight.model.BannerData;
import com.cynevel.nightlight.utils.RunningInfo;
import com.cynevel.nightlight.widget.TitlePopup;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends Fragment implements AdapterView.OnItemClickListener {
    protected View view;
    private Banner banner;
    private GridView gridView;
    private MenuAdapter menuAdapter;
    private TitlePopup titlePopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached, so later calls return the same view without
        // rebuilding the banner or grid adapters.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_product, null);
            initUI();
        }
        return view;
    }

    private void initUI() {
        // The order of additions here defines grid positions 0 to 5 used by onItemClick;
        // reordering entries needs the matching branches changed too.
        List<BannerData> bannerData = new ArrayList<>();
        BannerData data = new BannerData();
        data.imageId = R.mipmap.taobanner;
        data.title = getString(R.string.clockname);
        bannerData.add(data);

        BannerData data2 = new BannerData();
        data2.imageId = R.mipmap.magicbanner;
        data2.title = getString(R.string.magicclock);
        bannerData.add(data2);

        BannerData data3 = new BannerData();
        data3.imageId = R.mipmap.dragon;
        data3.title = getString(R.string.dragon);
        bannerData.add(data3);

        BannerData data4 = new BannerData();
        data4.imageId = R.mipmap.naughtyrobbit;
        data4.title = getString(R.string.naughtyrabbit);
        bannerData.add(data4);

        BannerData data5 = new BannerData();
        data5.imageId = R.mipmap.tigerlogo;
        data5.title = getString(R.string.tigerclock);
        bannerData.add(data5);

        BannerData data6 = new BannerData();
        data6.imageId = R.mipmap.robot_cat;
        data6.title = getString(R.string.robotclock);
        bannerData.add(data6);

        banner = view.findViewById(R.id.banner);
        // The calls are chained: the adapter is set and the circle indicator is attached before
        // start() is called.
        banner.setAdapter(new ImageAdapter(bannerData)).setIndicator(new CircleIndicator(getContext())).start();

        gridView = view.findViewById(R.id.gridview);
        menuAdapter = new MenuAdapter(getContext());
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(this);
        // The same list backs the grid, so grid position n is bannerData entry n. For example,
        // position 3 is the naughtyrabbit entry.
        menuAdapter.updateDataSource(bannerData);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ClockActivity.class);
        // Each branch sets the extra and the singleton's device type before startActivity runs.
        // For example, position 2, the dragon entry, sends "WX-04" and kDragon.
        if(position == 0) {
            intent.putExtra("blename", "WX-02");
            RunningInfo.getSingleton().setDeviceType(RunningInfo.DeviceTypeEnum.kTaoqu);
        } else if(position == 1) {
            intent.putExtra("blename", "WX-03");
            RunningInfo.getSingleton().setDeviceType(RunningInfo.DeviceTypeEnum.kMagic);
        } else if(position == 2) {
            intent.putExtra("blename", "WX-04");
            RunningInfo.getSingleton().setDeviceType(RunningInfo.DeviceTypeEnum.kDragon);
        } else if (position == 3) {
            intent.putExtra("blename", "WX-05");
            RunningInfo.getSingleton().setDeviceType(RunningInfo.DeviceTypeEnum.kNaught);
        } else if (position == 4) {
            intent.putExtra("blename", "WX-06");
            RunningInfo.getSingleton().setDeviceType(RunningInfo.DeviceTypeEnum.kTiger);
        } else if (position == 5) {
            intent.putExtra("blename", "WX-07");
            RunningInfo.getSingleton().setDeviceType(RunningInfo.DeviceTypeEnum.kRobot);
        }
        startActivity(intent);
    }
}
