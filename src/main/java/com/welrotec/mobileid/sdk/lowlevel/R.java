package com.welrotec.mobileid.sdk.lowlevel;

public final class R {
    public static final class string {
        public static final int app_name=0x7f070035;
    }
    public static final class raw {
        public static final int terms_and_condtitions=0x7f060003;
    }
}
