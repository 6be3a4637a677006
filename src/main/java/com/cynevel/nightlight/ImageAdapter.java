/*
 * Binds banner items to the banner library's image holder by setting each BannerData's drawable
 * resource id on the holder's image view; position and size go unused.
 */
package com.cynevel.nightlight;

import com.cynevel.nightlight.model.BannerData;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * Shows each product's image in the banner.
 */
public class ImageAdapter extends BannerImageAdapter<BannerData> {

    public ImageAdapter(List<BannerData> data) {
        super(data);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerData data, int position, int size) {
        holder.imageView.setImageResource(data.imageId);
    }
}
