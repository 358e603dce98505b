/*
 * Checks that PINs and secure data compare by value and that wiping overwrites their content. A
 * PIN built from bytes equals one built from the same string, and a clone keeps its value after
 * the source is wiped. Wiping also changes the source PIN's hash. createByteArray with true zeroes
 * the caller's array, and wiped arrays and strings keep their length with zeros in place of the
 * content.
 */
package com.welrotec.mobileid.sdk.lowlevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureDataFactory;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePinFactory;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureString;

import org.junit.Test;

public class SecureDataTest extends LowLevelTestBase {

    @Test
    public void pinsAndDataWipeTheirValues() throws Exception {
        SecurePinFactory pins = service.getSecurePinFactory();
        SecurePin pin = pins.fromByteArray(new byte[]{'1', '3', '5', '7'}, true);
        assertEquals(pins.fromString("1357"), pin);
        SecurePin copy = pin.clone();
        pin.wipe();
        assertEquals(pins.fromString("1357"), copy);
        // The clone still holds 1357 while the wiped PIN does not, so their hashes differ.
        assertNotEquals(copy.hashCode(), pin.hashCode());

        SecureDataFactory data = service.getSecureDataFactory();
        byte[] secret = {1, 2, 3};
        SecureByteArray bytes = data.createByteArray(secret, true);
        // With true, the source array is cleared: {1, 2, 3} becomes {0, 0, 0}, while the secure
        // copy keeps the values.
        assertArrayEquals(new byte[3], secret);
        assertArrayEquals(new byte[]{1, 2, 3}, bytes.toByteArray());
        bytes.wipe();
        assertArrayEquals(new byte[3], bytes.toByteArray());
        SecureString text = data.fromString("pass").append(data.fromString("word"));
        assertEquals("password", text.toString());
        // stringLength counts the appended content: 4 + 4 = 8.
        assertEquals(8, text.stringLength());
        text.wipe();
        // The 8 characters of "password" become 8 NUL characters, not an empty string.
        assertEquals("\0\0\0\0\0\0\0\0", text.toString());
    }
}
