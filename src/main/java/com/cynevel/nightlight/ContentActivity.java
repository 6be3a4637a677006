/*
 * Shows a text document from the app's assets, chosen by the "filename" extra. onCreate sets the
 * title, wires the back button and fills the content view with what readAsset returns. Only
 * "privacy" selects the privacy title; any other value, null included, gets the protocol title.
 */
package com.cynevel.nightlight;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a document shipped with the app, named by the "filename" extra ("protocol", "privacy"):
 * the asset of that name with ".txt", under the title bar with back.
 */
public class ContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        String filename = getIntent().getStringExtra("filename");
        ((TextView) findViewById(R.id.module_title)).setText(
                "privacy".equals(filename) ? R.string.privacy : R.string.protocol);
        findViewById(R.id.top_left_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_content)).setText(readAsset(filename + ".txt"));
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks and decodes it as UTF-8. A missing asset,
     * such as "null.txt" when the extra is absent, throws IOException and yields an empty string,
     * so the screen shows no text instead of failing.
     */
    private String readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
