// Stand-in for the licensing library's obfuscator (not served by any registry).
package com.google.android.vending.licensing;

/**
 * Holds the identity a policy would key its stored answers with: salt, package and device id.
 * The stand-in policy stores nothing, so nothing is obfuscated with it.
 */
public class AESObfuscator {
    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    /**
     * Only the values are kept; the library's constructor derives an AES key from the salt and the
     * two ids.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt.clone();
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
