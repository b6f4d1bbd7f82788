package com.welrinor.util;

/** Flags shared between screens. */
public class StaticString {
	/** true: the contact list shows the family's members; false: the user's friends. */
	public static boolean isFamily = false;
	/** Set when the tree was changed, so the screen showing it reloads it. */
	public static boolean isRefresh = false;
}
