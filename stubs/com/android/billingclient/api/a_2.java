// Stand-in for the store's billing library (not available from any registry here):
// a purchase's account identifiers (a() obfuscated account id, b() obfuscated profile id).
package com.android.billingclient.api;

public class a_2 {
    private final String accountId, profileId;

    a_2(String accountId, String profileId) {
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public String a() {
        return accountId;
    }

    public String b() {
        return profileId;
    }
}
