/*
 * Builds the "More" tab once. The inflated view is cached in a field and reused on later
 * onCreateView calls, so initUI runs only for the first inflation. initUI hides the top-left
 * control, sets the title text, shows the app's version name from the package manager, and
 * attaches one shared click listener to three rows. That listener opens ContentActivity with a
 * "filename" extra of "protocol" or "privacy", depending on the row tapped.
 */
package com.cynevel.nightlight.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cynevel.nightlight.ContentActivity;
import com.cynevel.nightlight.R;

public class MoreFragment extends Fragment {
    protected View view;
    private TextView module_title;
    private TextView tv_version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when no view is cached means later calls return the same view without
        // rerunning initUI or re-adding listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_more, null);
            initUI();
        }
        return view;
    }

    private void initUI() {
        // INVISIBLE hides the top-left control but keeps its space in the layout, unlike GONE.
        view.findViewById(R.id.top_left_value).setVisibility(View.INVISIBLE);
        module_title = view.findViewById(R.id.module_title);
        module_title.setText(R.string.more);

        tv_version = view.findViewById(R.id.tv_version);
        tv_version.setText(getVersion());

        view.findViewById(R.id.rl_protocol).setOnClickListener(mListener);
        view.findViewById(R.id.rl_privacy).setOnClickListener(mListener);
        view.findViewById(R.id.rl_feedback).setOnClickListener(mListener);
    }

    public void topLeftClick(View view) {

    }

    /**
     * Reads versionName for this app's own package. Any exception, including a
     * NullPointerException when getActivity() returns null, is caught and logged, and an empty
     * string is returned instead.
     */
    public String getVersion() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_protocol:
                    Intent intent = new Intent(getContext(), ContentActivity.class);
                    intent.putExtra("filename", "protocol");
                    startActivity(intent);
                    break;
                case R.id.rl_privacy:
                    Intent intent1 = new Intent(getContext(), ContentActivity.class);
                    intent1.putExtra("filename", "privacy");
                    startActivity(intent1);
                    break;
            }
        }
    };
}
