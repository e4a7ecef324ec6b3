package com.zendanor.ioffline.security;

import android.content.Context;

/**
 * Hands out the security module of the given type: 0 the key handling (SecureUUID), 1 the
 * rooted-device handling (RootAccess). Callers cast the result to the type they asked for.
 */
public class SecurityProvider {

	public static final int SECURE_UUID = 0;

	public static final int ROOT_ACCESS = 1;

	public static Security getSecurityModule(Context context, int type) {
		if (type == ROOT_ACCESS) {
			return new RootAccess(context);
		}
		return new SecureUUID(context);
	}
}
