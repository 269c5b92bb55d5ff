// Stand-in for the licensing library's policy (not served by any registry).
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * The policy that would cache the licence server's answers. With no server to answer, it caches
 * nothing.
 */
public class ServerManagedPolicy {
    private final Context context;
    private final AESObfuscator obfuscator;

    /**
     * Both values are only stored; the library's constructor loads the cached answers from shared
     * preferences.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
