package util.obsulate.mobileid.sdk.lowlevel;

public final class LuhnChecker {

    /**
     * Implements LUHN algorithm (ISO/IEC 7812-1) for generating the check digit/calculating the last digit of the given number
     *
     * @param str String of numeric digits. All non-numeric characters are ignored.
     * @return digit which should be appended to the end of the given number to produce a valid Luhn number
     */
    public static int computeCheckDigit(final String str) {

        // Characters that are not digits are dropped, so an input made only of separators gives a
        // sum of 0 and check digit 0.
        final String digits = str.replaceAll("\\D", "");
        final String reversed = new StringBuffer(digits).reverse().toString();

        int sum = 0;
        final int len = reversed.length();
        for (int i = 0; i < len; i++) {
            final int digit = Character.digit(reversed.charAt(i), 10);
            // After reversing, even positions get doubled, because the check digit will be added
            // after the rightmost digit. Example: "7992739871" gives a sum of 67, and (70-67)%10 =
            // 3.
            final int mult = (i % 2 == 0) ? 2 : 1;
            final int prod = digit * mult;
            sum += prod > 9 ? prod - 9 : prod;
        }

        // The final % 10 turns a result of 10 into 0 when the sum is already a multiple of 10.
        return (10 * (1 + sum / 10) - sum) % 10;
    }

}
