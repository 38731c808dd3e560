// Stand-in for the phone's vibrator API (no version of it is served to build against).
// It has the one member the game calls and only prints the call, so the game runs in the emulator.
package com.nokia.mid.ui;

public final class DeviceControl {

	public static void startVibra(int frequency, long duration) {
		System.out.println("vibra " + frequency + " for " + duration + " ms");
	}
}
