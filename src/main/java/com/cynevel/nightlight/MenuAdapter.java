/*
 * Feeds a grid one cell per BannerData, showing its image resource and title. Callers hand it a
 * new list through updateDataSource, which asks the grid to redraw.
 */
package com.cynevel.nightlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevel.nightlight.model.BannerData;

import java.util.ArrayList;
import java.util.List;

/**
 * The product grid: one cell a product, with its image and title.
 */
public class MenuAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so the grid shows nothing until the first update.
     */
    private List<BannerData> dataSource = new ArrayList<>();

    public MenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list appear at the next
     * redraw.
     */
    public void updateDataSource(List<BannerData> dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id holds only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only its image and title are set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        }
        BannerData data = dataSource.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_image)).setImageResource(data.imageId);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(data.title);
        return convertView;
    }
}
