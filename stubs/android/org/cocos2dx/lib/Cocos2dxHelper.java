/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the native engine can't be had here): it
 * keeps what the game hands to the engine side.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public static int naturalRotation;
	public static String expansionPath;

	public static void setNaturalRotation(int rotation) {
		naturalRotation = rotation;
	}

	public static void nativeSetExpansionPathPath(String path) {
		expansionPath = path;
	}
}
