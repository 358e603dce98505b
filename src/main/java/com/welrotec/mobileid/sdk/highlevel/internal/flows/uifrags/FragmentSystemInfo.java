/*
 * Shows a read-only list of device facts: the model name, the Android release and API level,
 * whether fingerprint hardware is present, and the build ID. onCreateView inflates the layout,
 * calls collectSystemInfo to build an ordered label-to-value map, and hands that map to
 * SystemInfoAdapter for the ListView. Each value is read from android.os.Build or the fingerprint
 * manager at the moment the view is created.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uiactivities.about.SystemInfoAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentSystemInfo extends AbstractCollapsedHeadFragment {
    public static FragmentSystemInfo newInstance(Bundle args) {
        FragmentSystemInfo fragment = new FragmentSystemInfo();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_system_info;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.gto_mid_high_activity_system_info, container, false);

        // The map is rebuilt each time the view is created, and its labels come from string
        // resources.
        SystemInfoAdapter adapter = new SystemInfoAdapter(collectSystemInfo());
        ListView lstSystemInfo = (ListView) mRootView.findViewById(R.id.lstSystemInfo);
        lstSystemInfo.setAdapter(adapter);

        return mRootView;
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return false;
    }

    @Override
    public boolean showAlertDialogByBackPress() {
        return false;
    }

    @Override
    public boolean isWholeScreenScrollingEnabled() {
        return false;
    }

    private Map<String, String> collectSystemInfo() {
        // LinkedHashMap keeps insertion order, so the rows appear as model, Android version,
        // fingerprint, then firmware. If two labels resolved to the same string, a single row
        // would hold the later value.
        Map<String, String> infoMap = new LinkedHashMap<>();

        infoMap.put(getResources().getString(R.string.gto_mid_high_system_info_handset_model), getDeviceName());
        infoMap.put(getResources().getString(R.string.gto_mid_high_system_info_android_version), getAndroidVersion());
        infoMap.put(getResources().getString(R.string.gto_mid_high_system_info_fingerprint_status), getFingerprintStatus());
        infoMap.put(getResources().getString(R.string.gto_mid_high_system_info_firmware_version), getFirmware());

        return infoMap;
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The startsWith check is case-sensitive. With manufacturer "acme" and model "acme X1" the
        // result is "Acme X1". With model "X1" the result is "Acme X1", built from both parts, so
        // the manufacturer is never printed twice.
        return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched. Null or empty input
     * yields an empty string rather than null.
     */
    private static String capitalize(String value) {
        if (value == null || value.length() == 0) {
            value = "";
        } else {
            char first = value.charAt(0);
            if (!Character.isUpperCase(first)) {
                value = Character.toUpperCase(first) + value.substring(1);
            }
        }
        return value;
    }

    private String getAndroidVersion() {
        // For example, release "9" with SDK_INT 28 gives "9 (API 28) ".
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ") ";
    }

    private String getFirmware() {
        return Build.ID;
    }

    private String getFingerprintStatus() {
        // isHardwareDetected reports whether a sensor exists, not whether any fingerprint is
        // enrolled, so "on" means only that the hardware is present.
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(getContext());
        return fingerprintManager.isHardwareDetected() ? getResources().getString(R.string.gto_mid_high_status_on) : getResources().getString(R.string.gto_mid_high_status_off);
    }
}
