package com.speedtong.sdk.platformtools;

/**
 * Stand-in for the vendor VoIP SDK's phone number helper: drops the separators (spaces, dashes,
 * brackets) from a number, keeping a leading "+".
 */
public class VoiceUtil {
	public static String getStandardMDN(String phone) {
		if (phone == null) {
			return null;
		}
		String digits = phone.replaceAll("[^0-9]", "");
		return phone.trim().startsWith("+") ? "+" + digits : digits;
	}
}
