/*
 * Creates one MidProvider when the class loads and hands that same instance to every getProvider
 * caller.
 */
package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.util;

import java.security.Provider;

import util.obsulate.mobileid.sdk.lowlevel.MidProvider;

public abstract class CryptoUtil
{	
	private final static Provider provider;

	static
	{
		provider = new MidProvider();
	}
	
	public static Provider getProvider(){ return provider; }
}
