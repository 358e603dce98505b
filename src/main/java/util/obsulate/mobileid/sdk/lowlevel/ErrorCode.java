/*
 * Maps each error to a fixed numeric code returned by getCode(). Declaration order differs from
 * numeric order, so ordinal() does not match the code; INVALID_REQUEST (10) is declared after
 * codes 11 to 14.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public enum ErrorCode {
    NO_ERROR(0),
    UNSUPPORTED_VERSION(11),
    INVALID_PUBLIC_KEY(12),
    INVALID_SESSION_IDENTIFIER(13),
    INVALID_TIMESTAMP(14),
    INVALID_REQUEST(10),
    SERVER_ERROR(20);
    
    private final int code;
    
    ErrorCode(int code){
        this.code=code;
    }
    
    public final int getCode(){ return code;}
    
}
