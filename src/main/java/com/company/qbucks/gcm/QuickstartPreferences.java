/*
 * Shared string keys for GCM registration: preference keys, a broadcast action, and an intent
 * extra flag.
 */
package com.company.qbucks.gcm;

public class QuickstartPreferences {

	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String REGISTRATION_TOKEN = "gcmRegistrationToken";
	public static final String FORCE_REGISTER = "forceRegister";
}
