/*
 * Checks the launcher and what each product choice opens, under Robolectric. Each test starts from
 * a fresh MainActivity; shown returns the fragment currently filling R.id.contentLayout, and
 * selectTab switches the TabHost and lets AppHost.settle run pending work before that fragment is
 * read. The product test walks all six grid positions from one launcher, checking each clock
 * screen's extra, device type, logo, title and both tab fragments; the More test opens each
 * document screen and closes it.
 */
package com.cynevel.nightlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cynevel.nightlight.fragment.AngelSettingFragment;
import com.cynevel.nightlight.fragment.DragonFragment;
import com.cynevel.nightlight.fragment.DragonSettingFragment;
import com.cynevel.nightlight.fragment.MagicClockFragment;
import com.cynevel.nightlight.fragment.MoreFragment;
import com.cynevel.nightlight.fragment.NaughtyRabbitFragment;
import com.cynevel.nightlight.fragment.NaughtyRabbitSettingFragment;
import com.cynevel.nightlight.fragment.ProductFragment;
import com.cynevel.nightlight.fragment.RobotClockFragment;
import com.cynevel.nightlight.fragment.RobotSettingFragment;
import com.cynevel.nightlight.fragment.TaoClockFragment;
import com.cynevel.nightlight.fragment.TaoSettingFragment;
import com.cynevel.nightlight.fragment.TigerClockFragment;
import com.cynevel.nightlight.fragment.TigerSettingFragment;
import com.cynevel.nightlight.utils.RunningInfo;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher, picking a product, and the More tab. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
        main = AppHost.launch();
    }

    private static Fragment shown(FragmentActivity activity) {
        // Serves both the launcher and a clock screen, since both put the current tab's fragment
        // in R.id.contentLayout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
    }

    private static void selectTab(FragmentActivity activity, int index) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // The fragment swap after a tab change is not read until pending work has run.
        AppHost.settle();
    }

    @Test
    public void launcherShowsTheSixProductsAndAMoreTab() {
        assertTrue(shown(main) instanceof ProductFragment);
        // Grid and banner must both hold six entries, one per product.
        assertEquals(6, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(6, ((Banner) main.findViewById(R.id.banner)).getRealCount());
        assertTrue(AppHost.screenText(main.findViewById(R.id.gridview)).contains("Naughty Rabbit"));
        selectTab(main, 1);
        assertTrue(shown(main) instanceof MoreFragment);
    }

    @Test
    public void eachProductOpensItsClockAndSettingScreens() {
        // Columns per row: expected blename extra, device type, clock-tab fragment, setting-tab
        // fragment, logo resource and title; row i belongs to grid position i.
        Object[][] products = {
                {"WX-02", RunningInfo.DeviceTypeEnum.kTaoqu, TaoClockFragment.class, TaoSettingFragment.class, R.mipmap.taologo, "Tao Clock"},
                {"WX-03", RunningInfo.DeviceTypeEnum.kMagic, MagicClockFragment.class, AngelSettingFragment.class, R.mipmap.magiclogo, "Magic Clock"},
                {"WX-04", RunningInfo.DeviceTypeEnum.kDragon, DragonFragment.class, DragonSettingFragment.class, R.mipmap.dragon, "Dragon"},
                {"WX-05", RunningInfo.DeviceTypeEnum.kNaught, NaughtyRabbitFragment.class, NaughtyRabbitSettingFragment.class, R.mipmap.naughtyrobbit, "Naughty Rabbit"},
                {"WX-06", RunningInfo.DeviceTypeEnum.kTiger, TigerClockFragment.class, TigerSettingFragment.class, R.mipmap.tigerlogo, "Tiger Clock"},
                {"WX-07", RunningInfo.DeviceTypeEnum.kRobot, RobotClockFragment.class, RobotSettingFragment.class, R.mipmap.robot_cat, "Robot Cat"},
        };
        for (int i = 0; i < products.length; i++) {
            // Every product is picked from the same launcher, and each pick hands back the clock
            // screen it opened.
            ClockActivity clock = AppHost.pick(main, i);
            assertEquals(products[i][0], clock.getIntent().getStringExtra("blename"));
            assertEquals(products[i][1], RunningInfo.getSingleton().getDeviceType());
            assertEquals(products[i][2], shown(clock).getClass());
            ImageView logo = clock.findViewById(R.id.iv_logo);
            // The logo is compared by the resource its drawable was created from, as Robolectric's
            // shadow records it, not by its pixels.
            assertEquals(products[i][4], shadowOf(logo.getDrawable()).getCreatedFromResId());
            assertEquals(products[i][5], ((TextView) clock.findViewById(R.id.module_title)).getText().toString());
            // Tab 1 of the clock screen must hold the product's setting fragment.
            selectTab(clock, 1);
            assertEquals(products[i][3], shown(clock).getClass());
        }
    }

    @Test
    public void moreShowsTheVersionAndOpensBothDocuments() {
        selectTab(main, 1);
        assertEquals("2.13", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        // Each pair is the filename extra passed to ContentActivity and the title it must show;
        // the body text must also begin with that title.
        String[][] documents = {{"protocol", "User agreement"}, {"privacy", "Privacy policy"}};
        for (int i = 0; i < documents.length; i++) {
            // Row 0 clicks the agreement entry, row 1 the privacy entry.
            main.findViewById(i == 0 ? R.id.rl_protocol : R.id.rl_privacy).performClick();
            ContentActivity content = AppHost.next(main, ContentActivity.class);
            assertEquals(documents[i][0], content.getIntent().getStringExtra("filename"));
            assertEquals(documents[i][1], ((TextView) content.findViewById(R.id.module_title)).getText().toString());
            assertTrue(((TextView) content.findViewById(R.id.tv_content)).getText().toString().startsWith(documents[i][1]));
            // The top-left control must finish the document screen.
            content.findViewById(R.id.top_left_value).performClick();
            assertTrue(content.isFinishing());
        }
        // Feedback is expected to start no activity at all.
        main.findViewById(R.id.rl_feedback).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
