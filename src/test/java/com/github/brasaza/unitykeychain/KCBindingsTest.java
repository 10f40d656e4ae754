/*
 * Robolectric tests that drive KCBindings through a built activity and check the stored copies
 * directly through KCStorage. setUp installs a fresh activity as UnityPlayer.currentActivity
 * before each test, and tearDown turns debug logging off so a setting made in one test does not
 * carry into the next. Every call passes null for its first three arguments, so all calls in a
 * test share one stored value. The tests expect a private file copy and a public external copy,
 * each able to restore the other.
 */
package com.github.brasaza.unitykeychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KCBindingsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	@After
	public void tearDown() {
		KCBindings.setDebug(false);
	}

	/**
	 * Resolves KCStorage.keyChainFileName inside the activity's internal files directory, where
	 * the private copy lives.
	 */
	private File privateFile() {
		return activity.getFileStreamPath(KCStorage.keyChainFileName);
	}

	/**
	 * Counts only DEBUG-level entries under the tag UnityKeychain, so error-level entries never
	 * match.
	 */
	private boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityKeychain")) {
			if (item.type == Log.DEBUG && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void setDebugTurnsTheDebugLogOnAndOff() {
		// With debug still off after tearDown, this add must leave no debug entry.
		KCBindings.itemAdd(null, null, null, "quiet");
		assertFalse(logged("KCBindings::itemAdd"));
		KCBindings.setDebug(true);
		KCBindings.itemAdd(null, null, null, "loud");
		// The expected text is the method name, a colon, then the value passed in.
		assertTrue(logged("KCBindings::itemAdd: loud"));
	}

	@Test
	public void itemAddThenGetItemReturnsTheLastValue() {
		KCBindings.itemAdd(null, null, null, "hello");
		assertEquals("hello", KCBindings.getItem(null, null, null));
		// A non-ASCII value checks that encoding survives the round trip and that a second add
		// replaces the first.
		KCBindings.itemAdd(null, null, null, "wörld");
		assertEquals("wörld", KCBindings.getItem(null, null, null));
	}

	@Test
	public void getItemRestoresAMissingCopy() {
		KCBindings.itemAdd(null, null, null, "value");
		// With the private copy gone, getItem is expected to read the public copy and write the
		// private one back.
		assertTrue(privateFile().delete());
		assertEquals("value", KCBindings.getItem(null, null, null));
		assertEquals("value", KCStorage.readText(activity, KCStorage.keyChainFileName));

		// The reverse case: only the private copy is left, and getItem must rebuild the public
		// one.
		KCStorage.deletePublicExtText(activity, KCStorage.keyChainFileName);
		assertEquals("value", KCBindings.getItem(null, null, null));
		assertEquals("value", KCStorage.readPublicExtText(activity, KCStorage.keyChainFileName));
	}

	@Test
	public void itemDeleteRemovesBothCopies() {
		KCBindings.itemAdd(null, null, null, "value");
		KCBindings.itemDelete(null, null, null);
		// After a delete there is no copy left to restore from, so null is expected.
		assertNull(KCBindings.getItem(null, null, null));
	}

	@Test
	public void getCFBundleVersionIsThePackageName() {
		assertEquals(activity.getPackageName(), KCBindings.getCFBundleVersion());
	}

	@Test
	public void aValueOfMoreThan256BytesComesBackWhole() {
		// Replaces each NUL of a 300-char array, giving 300 'x' characters, more than 256 bytes
		// when written one byte per character.
		String value = new String(new char[300]).replace('\0', 'x');
		KCBindings.itemAdd(null, null, null, value);
		assertEquals(value, KCBindings.getItem(null, null, null));
	}

	@Test
	public void getItemFallsBackToThePublicCopyWhenThePrivateOneIsChanged() throws Exception {
		KCBindings.itemAdd(null, null, null, "world");
		// Flips the lowest bit of the first byte of the private file in place; readText must then
		// reject it, and getItem must rewrite the private copy from the public one.
		RandomAccessFile file = new RandomAccessFile(privateFile(), "rw");
		int first = file.read();
		file.seek(0);
		file.write(first ^ 1);
		file.close();
		assertNull(KCStorage.readText(activity, KCStorage.keyChainFileName));
		assertEquals("world", KCBindings.getItem(null, null, null));
		assertEquals("world", KCStorage.readText(activity, KCStorage.keyChainFileName));
	}

	@Test
	public void isExistExtLooksWithoutDeleting() {
		KCBindings.itemAdd(null, null, null, "value");
		// True right after an add and false after itemDelete.
		assertTrue(KCStorage.isExistExt(activity, KCStorage.keyChainFileName));
		KCBindings.itemDelete(null, null, null);
		assertFalse(KCStorage.isExistExt(activity, KCStorage.keyChainFileName));
	}
}
