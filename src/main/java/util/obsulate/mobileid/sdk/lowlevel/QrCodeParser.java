/*
 * Decodes a Base64 QR payload and splits it into a user ID, a registration code, a hash and a POP
 * code. An eight-byte header of start and end offsets says where each field lies. The constructor
 * does all the work: it decodes, checks each offset pair, then slices out the fields, so a parser
 * that was constructed holds all four values. Malformed input ends in QrCodeException. Its message
 * carries the raw text and, once decoding has succeeded, the bytes in uppercase hex. The getters
 * only return stored results.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.DecoderException;
import org.spongycastle.util.encoders.Hex;

public final class QrCodeParser {

    private final String rawContent;
    private byte[] decodedBytes;

    /**
     * Each start/end pair is an inclusive byte range in decodedBytes, read from header bytes 0 to
     * 7 as unsigned values from 0 to 255.
     */
    private int userIdStart;
    private int userIdEnd;
    private int registrationStart;
    private int registrationEnd;
    private int hashStart;
    private int hashEnd;
    private int popStart;
    private int popEnd;

    private String userId;
    private String registrationCode;
    private byte[] hash;
    private String popCode;

    public QrCodeParser(String rawContent) throws QrCodeException {
        this.rawContent = rawContent;

        try {
            // Decoding failures can come as either exception type; both are rewrapped with the raw
            // text.
            decodedBytes = Base64.decode(this.rawContent);
        } catch (IllegalArgumentException | DecoderException e) {
            throw new QrCodeException("Invalid QR code content: Not valid base64: \"" + this.rawContent + "\"", e);
        }

        if (decodedBytes == null) {
            throw new QrCodeException("Invalid QR code content: No data: \"" + this.rawContent + "\"");
        }

        // Eight bytes is the header alone; anything shorter cannot hold the four offset pairs.
        if (decodedBytes.length < 8) {
            throw new QrCodeException("Invalid QR code content: To short data: \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase());
        }

        // & 0xFF reads the byte as unsigned, so 0xC8 gives 200 rather than -56. For example, the
        // header 08 0C 0D 10 11 30 31 35 puts the user ID at bytes 8 to 12, the registration code
        // at 13 to 16, the hash at 17 to 48 and the POP code at 49 to 53. That needs at least 54
        // bytes.
        userIdStart = decodedBytes[0] & 0XFF;
        userIdEnd = decodedBytes[1] & 0XFF;

        // An end of start - 1 is allowed and gives an empty field: start 8 and end 7 give length
        // 0. Any end lower than that is rejected.
        if (userIdEnd < userIdStart - 1) {
            throw new QrCodeException("Invalid QR code content: Inconsistent user ID indices: " + userIdStart + ">" + userIdEnd + ": \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase());
        }

        // Because end is inclusive, it must be below the length. Together with the previous check
        // this keeps start at most the length, so the slice below stays in bounds.
        if (userIdEnd >= decodedBytes.length) {
            throw new QrCodeException("Invalid QR code content: Inconsistent user ID end index: " + userIdEnd + ">=" + decodedBytes.length + ": \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase());
        }

        registrationStart = decodedBytes[2] & 0XFF;
        registrationEnd = decodedBytes[3] & 0XFF;

        if (registrationEnd < registrationStart - 1) {
            throw new QrCodeException("Invalid QR code content: Inconsistent registration code indices: " + registrationStart + ">" + registrationEnd + ": \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase());
        }

        if (registrationEnd >= decodedBytes.length) {
            throw new QrCodeException("Invalid QR code content: Inconsistent registration code end index: " + registrationEnd + ">=" + decodedBytes.length + ": \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase());
        }

        hashStart = decodedBytes[4] & 0XFF;
        hashEnd = decodedBytes[5] & 0XFF;

        if (hashEnd < hashStart - 1) {
            throw new QrCodeException("Invalid QR code content: Inconsistent hash indices: " + hashStart + ">" + hashEnd + ": \"" + this.rawContent + ": \": " + new String(Hex.encode(decodedBytes)).toUpperCase());
        }

        if (hashEnd >= decodedBytes.length) {
            throw new QrCodeException("Invalid QR code content: Inconsistent hash end index: " + hashEnd + ">=" + decodedBytes.length + ": \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase());
        }

        popStart = decodedBytes[6] & 0XFF;
        popEnd = decodedBytes[7] & 0XFF;

        if (popEnd < popStart - 1) {
            throw new QrCodeException("Invalid QR code content: Inconsistent POP code indices: " + popStart + ">" + popEnd + ": \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase());
        }

        if (popEnd >= decodedBytes.length) {
            throw new QrCodeException("Invalid QR code content: Inconsistent POP code end index: " + popEnd + ">=" + decodedBytes.length + ": \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase());
        }

        try {
            // The length is end - start + 1 because end is inclusive: start 8 and end 12 give 5
            // bytes.
            userId = new String(decodedBytes, userIdStart, userIdEnd - userIdStart + 1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new QrCodeException("Invalid QR code content: Invalid user ID encoding (not UTF-8): \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase(), e);
        }

        try {
            registrationCode = new String(decodedBytes, registrationStart, registrationEnd - registrationStart + 1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new QrCodeException("Invalid QR code content: Invalid registration code encoding (not UTF-8): \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase(), e);
        }

        // copyOfRange excludes its upper bound, hence hashEnd + 1; an empty range gives an empty
        // array.
        hash = Arrays.copyOfRange(decodedBytes, hashStart, hashEnd + 1);

        try {
            popCode = new String(decodedBytes, popStart, popEnd - popStart + 1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new QrCodeException("Invalid QR code content: Invalid POP code encoding (not UTF-8): \"" + this.rawContent + "\": " + new String(Hex.encode(decodedBytes)).toUpperCase(), e);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public String getPopCode() {
        return popCode;
    }
}
