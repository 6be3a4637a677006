package com.cynevel.nightlight;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app in its host, Robolectric, with the stand-in light answering. Prints
 * what the launcher shows and draws it to target/screens/main.png. With -Dproduct=0..5 it taps that
 * product, lets its clock screen connect to the stand-in light, and prints and draws that too.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        AppHost.prepare();
        MainActivity main = AppHost.launch();
        show(main, "main");
        String product = System.getProperty("product", "");
        if (!product.isEmpty()) {
            int position = Integer.parseInt(product);
            ClockActivity clock = AppHost.pick(main, position);
            AppHost.connect(position);
            show(clock, "product" + position);
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        // Robolectric's TabHost keeps the tab indicators over the content: put them in the tab bar,
        // where Android draws them.
        ViewGroup tabHost = activity.findViewById(android.R.id.tabhost);
        ViewGroup tabBar = activity.findViewById(android.R.id.tabs);
        while (tabHost.getChildCount() > 1) {
            View tab = tabHost.getChildAt(1);
            tabHost.removeViewAt(1);
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("---- " + name + " ----\n" + AppHost.screenText(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn to " + file);
    }
}
