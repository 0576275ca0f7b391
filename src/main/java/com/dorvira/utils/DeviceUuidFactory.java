/*
 * Returns a new random UUID string on every call.
 */
package com.dorvira.utils;

import java.util.UUID;

public class DeviceUuidFactory {
	synchronized public static String GetGUID()
	{
		return UUID.randomUUID().toString();
	}
}
