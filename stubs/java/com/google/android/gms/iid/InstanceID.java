// Stand-in for GCM's com.google.android.gms.iid.InstanceID (Google's push service, not to be had here):
// a token per sender and scope, created once per install and kept in the app's preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID
{
	private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";
	private final SharedPreferences mStore;

	private InstanceID(Context context)
	{
		mStore = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException
	{
		if (authorizedEntity == null || scope == null)
			throw new IOException("INVALID_PARAMETERS");
		String key = authorizedEntity + "|" + scope;
		synchronized (InstanceID.class)
		{
			String token = mStore.getString(key, null);
			if (token == null)
			{
				// Made locally; GCM fetches tokens from its servers over the network.
				byte[] random = new byte[32];
				new SecureRandom().nextBytes(random);
				StringBuilder hex = new StringBuilder();
				for (byte b : random)
					hex.append(String.format("%02x", b));
				token = hex.toString();
				if (!mStore.edit().putString(key, token).commit())
					throw new IOException("SERVICE_NOT_AVAILABLE");
			}
			return token;
		}
	}
}
