/*
 * Calls each KCBindings entry point once in a fixed order and prints every result, so the plug-in
 * can be tried by hand.
 */
package com.github.brasaza.unitykeychain;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Does Unity's part: sets UnityPlayer.currentActivity, then calls KCBindings
// as the game's C# would. Run: mvn -q test -Dtest=UnityExample -Dvalue="..."
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Sends the android.util.Log output Robolectric captures to standard output, so debug
		// lines appear beside the printed results.
		ShadowLog.stream = System.out;

		// Boolean.getBoolean is true only when -Ddebug=true is given; a missing or other value
		// gives false.
		boolean debug = Boolean.getBoolean("debug");
		KCBindings.setDebug(debug);
		System.out.println("setDebug(" + debug + ")");
		String value = System.getProperty("value", "secret");
		System.out.println("itemAdd(\"" + value + "\") = " + KCBindings.itemAdd(null, null, null, value));
		System.out.println("getItem() = " + KCBindings.getItem(null, null, null));
		System.out.println("getCFBundleVersion() = " + KCBindings.getCFBundleVersion());
		// Deleting before the final getItem makes that last line show what a read returns after
		// deletion.
		System.out.println("itemDelete() = " + KCBindings.itemDelete(null, null, null));
		System.out.println("getItem() = " + KCBindings.getItem(null, null, null));
	}
}
