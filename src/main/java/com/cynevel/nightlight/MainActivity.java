/*
 * Builds the launcher's two tabs, the product list and More, in a FragmentTabHost whose fragments
 * are placed in contentLayout. The three static arrays are parallel: index i gives tab i its text,
 * its icon and its fragment class, so all three must keep the same length and order.
 */
package com.cynevel.nightlight;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

import com.cynevel.nightlight.fragment.MoreFragment;
import com.cynevel.nightlight.fragment.ProductFragment;

/**
 * The start: the product list and the More tab, in the tab host that ClockActivity uses too.
 */
public class MainActivity extends AppCompatActivity {

    private static final int[] TAB_TEXTS = {R.string.product, R.string.more};
    private static final int[] TAB_IMAGES = {R.mipmap.tab_product, R.mipmap.tab_more};
    private static final Class[] TAB_FRAGMENTS = {ProductFragment.class, MoreFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost);
        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        // setup must run before any addTab, because it gives the host the fragment manager and the
        // container that tab fragments go into.
        tabHost.setup(this, getSupportFragmentManager(), R.id.contentLayout);
        tabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.main_tab_item, null);
            ((ImageView) view.findViewById(R.id.tab_image)).setImageResource(TAB_IMAGES[i]);
            ((TextView) view.findViewById(R.id.tab_name)).setText(TAB_TEXTS[i]);
            // Tags run "Fragment0", "Fragment1", and the fragments get no arguments.
            tabHost.addTab(tabHost.newTabSpec("Fragment" + i).setIndicator(view), TAB_FRAGMENTS[i], null);
        }
        // Index 0 opens on the product list.
        tabHost.setCurrentTab(0);
    }
}
