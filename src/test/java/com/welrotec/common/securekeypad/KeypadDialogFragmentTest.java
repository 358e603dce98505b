/*
 * Drives the secure keypad dialog under Robolectric. It configures the shared KeypadModel, adds
 * the fragment to an activity, finds the KeypadView in its view tree and taps grid cells with
 * synthetic touches. The protocol callback records the key values it receives. These are indexes
 * into the character array or negative action codes, not the characters themselves.
 */
package com.welrotec.common.securekeypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welrotec.common.securekeypad.listener.ICommunicationProtocol;
import com.welrotec.common.securekeypad.model.KeypadModel;
import com.welrotec.common.securekeypad.uihandler.KeypadDialogFragment;
import com.welrotec.common.securekeypad.view.KeypadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeypadDialogFragmentTest {

    private final List<Integer> mKeys = new ArrayList<>();

    /**
     * Searches the fragment's views depth first and returns null when no KeypadView is present.
     */
    private static KeypadView findKeypad(View view) {
        if (view instanceof KeypadView) {
            return (KeypadView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KeypadView found = findKeypad(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the keypad (its touch targets come from the last draw) and taps a cell of the 3x4 grid. */
    private static void tap(KeypadView keypad, int row, int column) {
        keypad.draw(new Canvas(Bitmap.createBitmap(keypad.getWidth(), keypad.getHeight(), Bitmap.Config.ARGB_8888)));
        // Aims at the cell's centre. On a 300 by 400 view, row 3 column 2 gives x = 300 * 2.5 / 3
        // = 250 and y = 400 * 3.5 / 4 = 350.
        float x = keypad.getWidth() * (column + 0.5f) / 3;
        float y = keypad.getHeight() * (row + 0.5f) / 4;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap.
        keypad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        keypad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapsReachTheProtocolAsCharacterIndexes() {
        // Configured the way FragmentPin configures it.
        KeypadModel model = KeypadModel.getInstance();
        model.setMinimumInputLength(4);
        model.setMaximumInputLength(8);
        model.setLayoutRandomization(false);
        model.setDoublePasswordEntryMode(false);
        model.setAutomaticEnabledOk(false);
        model.setNumberOfColumns(3);
        model.setNumberOfRows(4);
        model.setCharacterArray(new ArrayList<>(Arrays.asList('7', '3', '0', '9', '1', '5', '2', '8', '4', '6')));
        model.setKeypadWidth(300);
        model.setKeypadHeight(400);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        KeypadDialogFragment fragment = new KeypadDialogFragment(new ICommunicationProtocol() {
            @Override
            public void keyPressWithIndexForTextField(int key, int field) {
                assertEquals(0, field);
                mKeys.add(key);
            }

            @Override
            public void onError(String message) {
                fail(message);
            }
        });
        // commitNow attaches the fragment at once, and idling the main looper runs the pending
        // main-thread work before the keypad is searched.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        KeypadView keypad = findKeypad(fragment.getView());

        tap(keypad, 3, 2); // delete on an empty field sends nothing
        tap(keypad, 0, 0);
        tap(keypad, 1, 1);
        tap(keypad, 3, 1);
        // This delete comes after three digits, so unlike the first one it reports -20.
        tap(keypad, 3, 2);
        tap(keypad, 2, 2);
        // The bottom left cell reports -10.
        tap(keypad, 3, 0);

        // The first nine cells send their row-major index: row 1 column 1 sends 4, which holds
        // '1', and row 2 column 2 sends 8, which holds '4'. The bottom middle cell sends 9, the
        // tenth character.
        assertEquals(Arrays.asList(0, 4, 9, -20, 8, -10), mKeys);
    }
}
