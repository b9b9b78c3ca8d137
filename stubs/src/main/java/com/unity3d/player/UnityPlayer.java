/*
 * Stand-in for the Unity host's com.unity3d.player.UnityPlayer (the Unity engine is not rebuilt here).
 * UnitySendMessage is how the plug-in answers a game script: this stand-in prints each message and
 * keeps it, so that whoever runs the plug-in can read what Unity would have received.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** Every message sent, as "gameObject.method(argument)", oldest first. */
	public static final List<String> messages = new ArrayList<String>();

	public static synchronized void UnitySendMessage(String gameObject, String method, String argument) {
		String message = gameObject + "." + method + "(" + argument + ")";
		messages.add(message);
		System.out.println("UnitySendMessage " + message);
	}
}
