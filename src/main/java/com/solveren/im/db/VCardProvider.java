/*
 * Configures the shared base provider with the vcard authority, the vcard table name and the flag
 * false.
 */
package com.solveren.im.db;

/**
 * 名片表 vcard
 */
public class VCardProvider extends SEIMBaseProvider {

    public VCardProvider() {
        super(ProviderConfig.SEIMVCardConfig.VCARD_AUTHORITY, ProviderConfig.SEIMVCardConfig.VCARD_TABLE_NAME, false);
    }
}
