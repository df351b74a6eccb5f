/*
 * Exposes this package's C2D_MESSAGE permission name as a constant.
 */
package com.fennenex.nflpamanager14;

public final class Manifest{
	public static final class permission{
		public static final String C2D_MESSAGE = "com.fennenex.nflpamanager14.permission.C2D_MESSAGE";
	}
}
