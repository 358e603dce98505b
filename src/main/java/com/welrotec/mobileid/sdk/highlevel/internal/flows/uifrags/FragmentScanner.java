/*
 * Hosts a barcode scanner screen with two modes taken from the "screen_mode" argument.
 * REGISTRATION shows the registration subtitle and hides the manual-entry layout. POP_CODE shows
 * the pop-code subtitle and a layout whose click opens manual entry. onActivityCreated creates the
 * scanner view and its CaptureManager, after onCreateView has inflated the root, and starts
 * decoding at once; onResume, onPause and onDestroy forward to the manager while it exists. The
 * fragment also acts as torch listener, relabelling the flashlight button when the torch changes.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPopCodeScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.AbstractCollapsedHeadFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.scanner.CaptureManager;
import com.welrotec.mobileid.sdk.highlevel.internal.scanner.CompoundBarcodeView;

public class FragmentScanner extends AbstractCollapsedHeadFragment implements CompoundBarcodeView.TorchListener {

    public static final String TAG = FragmentScanner.class.getName();

    private TextView mTitle = null;
    private TextView mSubTitle = null;
    private View mPopCodeLayout = null;

    public enum Mode {
        REGISTRATION, POP_CODE
    }

    private CompoundBarcodeView barcodeScannerView;
    private Button switchFlashlightButton;
    /**
     * Created in onActivityCreated and cleared in onDestroyView; the null checks in the lifecycle
     * methods cover the time outside that window.
     */
    private CaptureManager capture;

    @Override
    public Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_scanner;
    }

    public static FragmentScanner newInstance(final Bundle bundle) {
        FragmentScanner tmp = new FragmentScanner();
        tmp.setArguments(bundle);
        return tmp;
    }

    /**
     * {@inheritDoc}
     *
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_scan, container, false);

        mTitle = (TextView) mRootView.findViewById(R.id.txt_title);
        mSubTitle = (TextView) mRootView.findViewById(R.id.txt_subtitle);
        mPopCodeLayout = mRootView.findViewById(R.id.lay_pop_code);

        setupViews();

        return mRootView;
    }

    private void setupViews() {

        Bundle arguments = getArguments();

        if (arguments == null) {
            throw new IllegalArgumentException("Params are missing");
        }

        // A missing key gives null and fails view creation; any Mode other than REGISTRATION takes
        // the POP_CODE branch.
        Mode mode = (Mode) arguments.getSerializable("gto.mobileid.sdk.screen_mode");

        if (mode == null) {
            throw new IllegalArgumentException("Screen mode is not defined");
        }

        // Both branches use the same title string; only the subtitle and the manual-entry layout
        // differ.
        if (mode.equals(Mode.REGISTRATION)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(getString(R.string.gto_mid_high_scan_pop_code_title));
            mSubTitle.setText(getString(R.string.gto_mid_high_scan_registration));
            mPopCodeLayout.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.gto_mid_high_scan_pop_code_title);
            mSubTitle.setText(getString(R.string.gto_mid_high_pop_code_subtitle_scan));
            mPopCodeLayout.setVisibility(View.VISIBLE);
            mPopCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DefaultPopCodeScreenComponent.showManualEnter();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        barcodeScannerView = null;

        // The manager is destroyed with the view, and clearing it afterwards means the later
        // onDestroy finds null and does not call onDestroy on it again.
        if (capture != null) {
            capture.onDestroy();
        }

        capture = null;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up here rather than in onCreateView; it depends on mRootView, which onCreateView
        // has already inflated by the time onActivityCreated runs.
        barcodeScannerView = (CompoundBarcodeView) mRootView.findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(FragmentScanner.this);

        capture = new CaptureManager(getActivity(), barcodeScannerView);
        Intent intent = new Intent();
        // The manager is set up from a fresh Intent that carries only this extra, not from the
        // host activity's intent.
        intent.putExtra("SCAN_ORIENTATION_LOCKED", false);
        capture.initializeFromIntent(intent, savedInstanceState);
        // Decoding is requested at once, before onResume forwards to the manager.
        capture.decode();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null before onActivityCreated has run or after onDestroyView has cleared it.
        if (capture != null) {
            capture.onResume();
        }
    }

    @Override
    public void onPause() {
        // Forwarded before super.onPause, the reverse of onResume, which forwards after
        // super.onResume.
        if (capture != null) {
            capture.onPause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (capture != null) {
            capture.onDestroy();
        }

        super.onDestroy();
    }

    private boolean hasFlash() {
        return getActivity().getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The button caption acts as the torch state: the "turn on" text switches the torch on, any
     * other text switches it off. The button is the clicked view; the torch callbacks change its
     * caption.
     */
    public void switchFlashlight(final View view) {
        // Stored so the torch callbacks, which receive no view, can relabel this button.
        switchFlashlightButton = (Button) view;
        if (getString(R.string.gto_mid_high_turn_on_flashlight).equals(switchFlashlightButton.getText())) {
            barcodeScannerView.setTorchOn();
        } else {
            barcodeScannerView.setTorchOff();
        }
    }

    @Override
    public void onTorchOn() {
        // Example: a click while the button shows the "turn on" text calls setTorchOn, this
        // callback changes the label to "turn off", and the next click therefore takes the
        // setTorchOff branch.
        switchFlashlightButton.setText(R.string.gto_mid_high_turn_off_flashlight);
    }

    @Override
    public void onTorchOff() {
        switchFlashlightButton.setText(R.string.gto_mid_high_turn_on_flashlight);
    }

    @Override
    public boolean isPortraitOrientationFixed() {
        return true;
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        return false;
    }
}
