/*
 * Runs a PIN entry screen with an embedded secure keypad fragment. On OK, the pressed key indexes
 * become PIN bytes, and the resulting SecurePin goes to the PIN screen component either to be
 * defined or to be verified. onCreateView reads the screen mode, sets up the views and the keypad
 * model, and waits for the container's layout before adding the keypad. The keypad reports each
 * key back through the static protocol reference. In DEFINE mode mStep tracks two entries: step 0
 * checks the PIN against the rules and step 1 must match it. Any rule failure goes back to step 0
 * with a message.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrotec.common.securekeypad.listener.ICommunicationProtocol;
import com.welrotec.common.securekeypad.model.KeypadModel;
import com.welrotec.common.securekeypad.uihandler.KeypadDialogFragment;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.callbacks.RegistrationRequestLoA3Callback;
import com.welrotec.mobileid.sdk.highlevel.components.RegistrationRequestLoA3Component;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPinScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultRegistrationRequestLoA3Component;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.Constants;
import com.welrotec.mobileid.sdk.highlevel.internal.managers.AbstractOnOneClickListener;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRule;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleException;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleLength;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePinFactory;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentPin extends AbstractMethodFragment implements ICommunicationProtocol
{
    /**
     * Index into mUserInput and the define-mode step: 0 for the first entry, 1 for the
     * confirmation. Only the DEFINE branch increments it, so other modes stay at 0.
     */
    private int mStep = 0;

    /**
     * Parsed from the "gto.mobileid.sdk.pin_mode" argument. It chooses the view setup, the branch
     * taken on OK and the back-key behaviour.
     */
    private Constants.ScreenMode mPinEnteringMode = null;
    private Bundle mBundle = null;

    private FrameLayout mPinContainer = null;
    private KeypadModel mKeypadModel = null;
    private KeypadDialogFragment mKeypadFragment = null;
    private FragmentManager mFragmentManager = null;
    @SuppressWarnings("SpellCheckingInspection")
    private List<Integer> mPressedKeysIndexForFirstEntry = null;
    /**
     * Slot 0 holds the first entry and slot 1 the define-mode confirmation. The two are compared
     * with equals before the PIN is passed on.
     */
    private final SecurePin[] mUserInput = { null, null };
    /**
     * Static because MyKeypadDialogFragment's no-argument constructor reads it to get its
     * listener. It is set in onCreate and again just before each keypad fragment is built, so the
     * newest fragment reports to the current instance.
     */
    public static ICommunicationProtocol sProtocol = null;

    /**
     * Created on the first OK key and reused for every later one.
     */
    private TryButtonClick mTryButtonClick;

    /**
     * The bundle must contain "gto.mobileid.sdk.pin_mode" holding a ScreenMode name, or
     * onCreateView throws.
     */
    public static FragmentPin newInstance(final Bundle bundle)
    {
        FragmentPin fragment = new FragmentPin();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance as the keypad listener before any keypad fragment is
        // constructed.
        sProtocol = FragmentPin.this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.gto_mid_high_fragment_pin, container, false);

        mFragmentManager = getChildFragmentManager();
        mTitle = mRootView.findViewById(R.id.pin_title);
        mTextDescription = mRootView.findViewById(R.id.pin_description);
        mTextToBeDisplayed = mRootView.findViewById(R.id.txt_to_be_displayed);
        mMessageText = mRootView.findViewById(R.id.pin_errors);
        mPinContainer = mRootView.findViewById(R.id.pin_pad); // the container where we'll add the pinpad from the API
        mDeny = mRootView.findViewById(R.id.deny);

        // This list will hold the indexes of the pressed keys
        mPressedKeysIndexForFirstEntry = new ArrayList<>();

        mBundle = getArguments();

        // A missing bundle and a missing mode are both rejected with IllegalArgumentException.
        if (mBundle == null) {
            throw new IllegalArgumentException("Params are missing");
        }

        String pinMode = mBundle.getString("gto.mobileid.sdk.pin_mode");

        if (pinMode == null) {
            throw new IllegalArgumentException("Pin Mode is not defined");
        }

        // valueOf also throws IllegalArgumentException when the string names no ScreenMode
        // constant.
        mPinEnteringMode = Constants.ScreenMode.valueOf(pinMode);

        setupViews();

        // A failure while configuring the keypad model is ignored, and the view is still built and
        // returned.
        try {
            setupPinPad();
        } catch (Exception e) {
        }

        // The keypad is sized from the container, so it is added only once the container has been
        // laid out.
        updatePinPadLayout();

        return mRootView;
    }

    /**
     * Sets the title, description and deny-button visibility for each mode. DEFINE and the default
     * verify branch hide the deny button. MULTI_STEP_SIGN also hides the description and the
     * display text. ONE_STEP_SIGN fills the texts from the bundle. Any error message from the
     * arguments is shown at the end.
     */
    private void setupViews()
    {
        if (Constants.ScreenMode.DEFINE.equals(mPinEnteringMode))
        {
            mTitle.setText(R.string.gto_mid_high_title_pin_define);
            mTextDescription.setText(R.string.gto_mid_high_pin_description_define);

            mDeny.setVisibility(View.GONE);
        }
        else if (Constants.ScreenMode.ONE_STEP_SIGN == mPinEnteringMode)
        {
            setUpTextViewsWithMoreDialog(mBundle);

            mTitle.setText(R.string.gto_mid_high_title_pin_verify);
        }
        else if (Constants.ScreenMode.MULTI_STEP_SIGN == mPinEnteringMode)
        {
            mTitle.setText(R.string.gto_mid_high_title_pin_verify);
            mTextDescription.setVisibility(View.GONE);
            mTextToBeDisplayed.setVisibility(View.GONE);

            mDeny.setVisibility(View.GONE);
        }
        else
        {
            mTitle.setText(R.string.gto_mid_high_title_pin_verify);
            mTextDescription.setText(R.string.gto_mid_high_pin_description_verify);

            mDeny.setVisibility(View.GONE);
        }

        //Retrieving the error message if there is
        String errorMessage = mBundle.getString("gto.mobileid.sdk.error_message", null);

        showErrorMessage(errorMessage);
    }

    @Override
    public boolean showSpamChoiceOnAlertDialog() {
        // Only the two signing modes return true.
        return Constants.ScreenMode.ONE_STEP_SIGN == mPinEnteringMode || Constants.ScreenMode
                .MULTI_STEP_SIGN == mPinEnteringMode;
    }

    /**
     * Holds the fragment through a WeakReference, so this listener does not keep it reachable. If
     * the fragment has already been collected, the click is dropped.
     */
    private static class TryButtonClick extends AbstractOnOneClickListener {

        private final WeakReference<FragmentPin> callback;

        public TryButtonClick(FragmentPin frag) {
            callback = new WeakReference<>(frag);
        }

        @Override
        public void onOneClick(View v) {
            FragmentPin frag = callback.get();
            if (frag != null) {
                frag.onOkButtonClick();
            }
        }
    };

    /**
     * Keypad callback for each key. Only text field 0 is handled. -10 runs the OK path, -20
     * removes the last index, and any other value is appended. Example: pressing 3, 5, delete, 7
     * leaves the list as [3, 7].
     */
    @Override
    public void keyPressWithIndexForTextField(int keyPadIndex, int textFieldIndex)
    {
        if (textFieldIndex == 0) //First entry
        {
            if (keyPadIndex == -10) // OK key
            {
                // onOneClick ignores its view argument, which is why passing null for a keypad OK
                // press works.
                if (mTryButtonClick == null) {
                    mTryButtonClick = new TryButtonClick(this);
                }
                // Programmatically call the click
                mTryButtonClick.onClick(null);
            }
            else if (keyPadIndex == -20) // delete key
            {
                if (!mPressedKeysIndexForFirstEntry.isEmpty()) {
                    mPressedKeysIndexForFirstEntry.remove(mPressedKeysIndexForFirstEntry.size() - 1);
                }
            }
            else
            {
                mPressedKeysIndexForFirstEntry.add(keyPadIndex);
            }
        }
    }

    /**
     * Does nothing when there is no input. Otherwise it wraps the bytes in a SecurePin at the
     * current step. In DEFINE mode, step 0 validates against the selected credential's PIN rules
     * and moves to step 1, and step 1 passes the PIN on only if both entries are equal. Other
     * modes verify at once and show an invisible dialog. A PinRuleException from validation or a
     * mismatch returns to step 0 with its message.
     */
    private void onOkButtonClick()
    {
        byte[] pinInBytes = getFinalInputAndClearIt();

        if (pinInBytes != null)
        {
            SecurePinFactory securePinFactory = MidLowLevelSdkContext.getService().getSecurePinFactory();

            // Stored at mStep, so the confirmation entry does not overwrite the first one.
            mUserInput[mStep] = securePinFactory.fromByteArray(pinInBytes, true);

            try
            {
                if (Constants.ScreenMode.DEFINE == mPinEnteringMode)
                {
                    if (mStep == 0)
                    {
                        Credential credential = MidLowLevelSdkContext.getService().getUserVerificationManager().getSelectedCredential();
                        // The credential's user verifications are looked up by the key "PIN" and
                        // the result is cast to UserVerificationPin.
                        UserVerificationPin pinUserVerificationMethod = (UserVerificationPin) credential.getUserVerifications().locateUserVerification("PIN");

                        //This is mainly to validate the length and prevent wrong length. But it can be used in case we want to check if the pin has at least one digit, an upper case letter ...
                        pinUserVerificationMethod.validatePinAgainstRules(mUserInput[0]);

                        // Reached only when validation did not throw; otherwise mStep stays 0.
                        ++mStep;

                        redrawPinPadAndSetCorrectDescription();
                    }
                    else
                    {
                        // Compares the two stored entries with SecurePin.equals.
                        if (!mUserInput[0].equals(mUserInput[1]))
                        {
                            throw new PinRuleException(R.string.gto_mid_high_pin_error_retype_differs);
                        }
                        else{
                            DefaultPinScreenComponent.pinEntered(mUserInput[0]);
                        }
                        showErrorMessage(null); //After reentering the PIN successfully we clear the error message.
                    }
                }
                else{
                    // Outside DEFINE mode mStep is 0, so this verifies the single entry in slot 0.
                    DefaultPinScreenComponent.verifyPin(mUserInput[mStep]);
                    mActivity.showInvisibleDialog();
                }
            }
            catch (PinRuleException exception)
            {
                // returnToPinDefinitionWithMessage
                int pinErrorMessageResourceId = exception.getPinErrorMessageResourceId();
                // A resource id of 0 means the exception carries no string resource, so its own
                // message is used. Example: a retype mismatch carries
                // gto_mid_high_pin_error_retype_differs and that string is shown.
                String errorMessage = pinErrorMessageResourceId == 0 ? exception.getMessage() : getString(pinErrorMessageResourceId);

                goToFirstStepOfPinDefinition(errorMessage);
            }
        }
    }


    /**
     * Resets to the first entry and redraws. The old first entry stays in mUserInput until the
     * next OK overwrites slot 0.
     */
    private void goToFirstStepOfPinDefinition(String errorMessage)
    {
        mStep = 0;
        redrawPinPadAndSetCorrectDescription(errorMessage);
    }

    private void redrawPinPadAndSetCorrectDescription()
    {
        redrawPinPadAndSetCorrectDescription(null);
    }

    /**
     * Sets the description for the current step, drops pending key indexes and dismisses the old
     * keypad. It then rebuilds the model and registers a layout listener that adds a new keypad.
     * Exceptions from the rebuild are ignored so that the message below is still shown.
     */
    private void redrawPinPadAndSetCorrectDescription(String errorMessage)
    {
        mTextDescription.setText(0 == mStep ? R.string.gto_mid_high_pin_description_define : R.string.gto_mid_high_pin_description_define_confirmation);

        try
        {
            mPressedKeysIndexForFirstEntry.clear();
            removeFragment();
            setupPinPad();
            updatePinPadLayout();
        }
        catch (Exception e)
        {
        }

        showErrorMessage(errorMessage);
    }

    /**
     * Length limits are 4 to 8 when no rule list is configured. With a list they start at 1 to 16,
     * and each PinRuleLength overrides both, so the last one wins. Example: [PinRuleLength(6,6)]
     * gives 6 to 6, and an empty list gives 1 to 16. The model comes from
     * KeypadModel.getInstance() and every setting is reapplied on each call.
     */
    private void setupPinPad() throws Exception
    {
        // Default length limits, used when no PIN rules are configured
        int minLength = 4;
        int maxLength = 8;

        // get the PIN rules from the configuration
        List<PinRule> rules = ContextImpl.getInstance().getCustomization().getConfiguration().getPinRules();

        if (rules != null)
        {
            minLength = 1;
            maxLength = 16;

            for (PinRule rule : rules)
            {
                if (rule instanceof PinRuleLength)
                {
                    minLength = ((PinRuleLength) rule).getMinLength();
                    maxLength = ((PinRuleLength) rule).getMaxLength();
                }
            }
        }

        mKeypadModel = KeypadModel.getInstance();
        mKeypadModel.setMinimumInputLength(minLength);
        mKeypadModel.setMaximumInputLength(maxLength);
        mKeypadModel.setLayoutRandomization(false);
        mKeypadModel.setEmptyKeyRandomization(false);
        mKeypadModel.setSeed(1L);

        // One entry per keypad: the define-mode confirmation uses a freshly drawn keypad rather
        // than double entry mode.
        mKeypadModel.setDoublePasswordEntryMode(false);
        mKeypadModel.setAutomaticEnabledOk(false);
        mKeypadModel.setVisibleButtonPress(true);

        // The spacing between colored round buttons
        mKeypadModel.setButtonSpacing(2);
        // the text size of buttons
        mKeypadModel.setKeyTextSize(32);

        // the text size of the text input field TextView
        mKeypadModel.setInputTextSize(52);

        mKeypadModel.setNumberOfColumns(3);
        mKeypadModel.setNumberOfRows(4);

        // The keypad background uses the system background color
        int color = Utils.getSystemBackgroundColor(mActivity);

        mKeypadModel.setScreenBackGroundColor(color);
        mKeypadModel.setTextBorderFocusColor(color);
        mKeypadModel.setTextBorderUnfocusColor(color);
        mKeypadModel.setTextFieldBackgroundFocusColor(color);
        mKeypadModel.setTextFieldBackgroundUnfocusColor(color);
        mKeypadModel.setLabelTextColor(getResources().getColor(R.color.gto_mid_high_color_purple));
        mKeypadModel.setButtonCharacterColorNormal(getResources().getColor(R.color.gto_mid_high_color_purple));

        // The color of the colored round when selected.
        mKeypadModel.setButtonGradientSelectedStart(getResources().getColor(R.color.gto_mid_high_color_grey));
        mKeypadModel.setButtonGradientSelectedEnd(getResources().getColor(R.color.gto_mid_high_color_grey));
        // the color of the colored rounds
        mKeypadModel.setButtonGradientStart(getResources().getColor(R.color.gto_mid_high_color_pinpad_background));
        mKeypadModel.setButtonGradientEnd(getResources().getColor(R.color.gto_mid_high_color_pinpad_background));

        mKeypadModel.setButtonCharacterColorDisabled(getResources().getColor(R.color.gto_mid_high_color_purple));
        mKeypadModel.setButtonGradientDisabledStart(getResources().getColor(R.color.gto_mid_high_color_pinpad_background));
        mKeypadModel.setButtonGradientDisabledEnd(getResources().getColor(R.color.gto_mid_high_color_pinpad_background));
        mKeypadModel.setKeypadBorderSpaceColor(color);
        mKeypadModel.setTopBarBackGroundColor(color);

        // getFinalInputAndClearIt maps pressed indexes through this array, so it has to be set
        // before keys arrive.
        mKeypadModel.setCharacterArray(Utils.getCharacterArray());
    }

    /**
     * Registers a global layout listener on the container that removes itself after its first
     * callback, whether or not the keypad was added then.
     */
    private void updatePinPadLayout()
    {
        // populate pinpad only when we have the WxH sizes
        ViewTreeObserver viewTreeObserver = mPinContainer.getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                showKeypadView();

                // remove this handler so we won't have it called every single time the view's size changes
                mPinContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Does nothing while the container has zero width or height. sProtocol is set first because
     * the new fragment's constructor reads it. The fragment goes into R.id.pin_pad through the
     * child fragment manager.
     */
    private void showKeypadView()
    {
        if(mPinContainer!=null) {
            int height = mPinContainer.getHeight();
            int width = mPinContainer.getWidth();
            if((height>0) && (width>0)) {
                try {
                    mKeypadModel.setKeypadHeight(height);
                    mKeypadModel.setKeypadWidth(width);

                    sProtocol = FragmentPin.this;
                    mKeypadFragment = new MyKeypadDialogFragment();

                    // Fill the strong keypad in the view
                    mFragmentManager.beginTransaction().add(R.id.pin_pad, mKeypadFragment).commit();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Before the first keypad is shown the field is null and nothing is dismissed.
     */
    private void removeFragment() {
        if(mKeypadFragment != null) mKeypadFragment.dismiss();
    }

    /**
     * Looks up each pressed index in the keypad's character array, casts the char to a byte, then
     * clears the list. It returns null when there is no array, no press, or an out-of-range index,
     * and clears the list in that last case too. Example: if elements 2 and 5 are '1' and '4',
     * indexes [2, 5] give the bytes of "14". The cast keeps only the low 8 bits of each char.
     */
    private byte[] getFinalInputAndClearIt()
    {
        // Maps the pressed key indexes to the keypad characters
        ArrayList<Character> characterArray = mKeypadModel.getCharacterArray();

        // No characters or no pressed keys means there is no input
        if (characterArray != null && mPressedKeysIndexForFirstEntry != null && !mPressedKeysIndexForFirstEntry.isEmpty())
        {
            int length = mPressedKeysIndexForFirstEntry.size();
            byte[] bytes = new byte[length];

            for (int i = 0; i < length; i++)
            {
                int index = mPressedKeysIndexForFirstEntry.get(i);

                // This should never be the case
                if (index >= characterArray.size())
                {
                    mPressedKeysIndexForFirstEntry.clear();
                    return null;
                }

                bytes[i] = (byte) characterArray.get(index).charValue();
            }

            mPressedKeysIndexForFirstEntry.clear();

            return bytes;
        }

        return null;
    }

    @Override
    public void onError(String errorMessage) {
        // Keypad errors are shown the same way as error messages from the arguments.
        showErrorMessage(errorMessage);
    }

    /**
     * Public, static and with no arguments so the fragment manager can recreate it. Because of
     * that the listener cannot be passed in and comes from sProtocol.
     */
    public static class MyKeypadDialogFragment extends KeypadDialogFragment
    {
        public MyKeypadDialogFragment()
        {
            super(sProtocol);
        }
    }

    /**
     * Makes the root view focusable so it receives the back key.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener( new View.OnKeyListener() {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    // Acting on ACTION_UP only means one back press is handled once, not on both
                    // down and up.
                    if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        // Only DEFINE mode consumes the back key. At step 1 it goes back to the
                        // first entry. At step 0 it reopens the registration method chooser, but
                        // returns false and lets back propagate when the component is not the
                        // default one, no credential is selected, or exactly one verification
                        // method exists.
                        if(Constants.ScreenMode.DEFINE == mPinEnteringMode) {
                            if(1  == mStep) { // Pin defining (BackClick) second  step

                                goToFirstStepOfPinDefinition(null);

                            } else {

                                RegistrationRequestLoA3Component registrationRequestLoA3Component = ContextImpl.getInstance().getPresenterImpl().getRegistrationRequestLoA3Component();
                                if(!(registrationRequestLoA3Component instanceof DefaultRegistrationRequestLoA3Component)) {
                                    return false;
                                }

                                RegistrationRequestLoA3Callback registrationRequestLoA3Callback = ((DefaultRegistrationRequestLoA3Component)registrationRequestLoA3Component).getCallback();
                                Credential credential = MidLowLevelSdkContext.getService().getUserVerificationManager().getSelectedCredential();

                                if(credential == null) {// Seems there is no credentials
                                    return false;
                                }
                                List<String> userVerificationsList = Utils.getUserVerificationsMethods(credential);
                                if(1 == userVerificationsList.size()){ // Seems password (PIN) is the only method
                                    return false;
                                }

                                registrationRequestLoA3Component.show(userVerificationsList, registrationRequestLoA3Callback);
                            }
                            // Reached after stepping back or showing the chooser; true consumes
                            // the event.
                            return true;
                        }
                    }
                    return false;
                }
            } );
        }
    }

    @Override
    protected Integer getToolbarTitlesArrayId() {
        return R.array.gto_mid_high_flow_component_method_pin;
    }
}
