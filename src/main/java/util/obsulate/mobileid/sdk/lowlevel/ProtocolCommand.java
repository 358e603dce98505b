/*
 * Pairs each protocol command with its string code and maps codes back to commands.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public enum ProtocolCommand {
	GENERATE_KEY("keygrr"),
	REGISTER_KEY("registration"),
	SIGN_TEXT("signtext"),
	SIGN_HASH("signhash"),
	ACTIVATE("activation"),
	DEACTIVATE("deactivation"),
	ERROR("error"),
	LANGUAGE("language");

	private String code;

	ProtocolCommand(String code) {
		this.code = code;
	}

	public final String getCode() {
		return code;
	}

	/**
	 * Scans every constant for an exact, case-sensitive match. For example, "signhash" gives
	 * SIGN_HASH, while "SIGNHASH", an unknown code or null gives null.
	 */
	public static ProtocolCommand fromCode(String value) {
		ProtocolCommand[] values = values();
		int length = values.length;

		ProtocolCommand command;
		for (int i = 0; i < length; ++i) {
			command = values[i];
			if (command.code.equals(value)) {
				return command;
			}
		}

		return null;
	}
}
