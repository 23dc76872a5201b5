/*
 * Integer key codes for remote-control buttons, named so that key handlers can compare against
 * them.
 */
package com.brivetor.mixilauncher.config;

public class RemoteKey {
	public static final int PLAY = 85;
	public static final int UP = 19;
	public static final int DOWN = 20;
	public static final int BACKWARD = 21;
	public static final int FORWARD = 22;
	public static final int MENU = 82;
	public static final int MUTE = 188;

}
