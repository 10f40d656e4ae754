/*
 * Keeps one text value stored twice, as an encrypted file in app-private storage and as a copy in
 * a public external directory named after the package, using the current Unity activity for every
 * call. itemAdd writes both copies and itemDelete removes both. getItem reads both and, when only
 * one holds data, rewrites the other from it so the two come back in step. The group, service and
 * account arguments are not used, so every call works on the single file name from KCStorage.
 */
package com.github.brasaza.unitykeychain;

import com.unity3d.player.UnityPlayer;

public class KCBindings {
	public static void setDebug(boolean isDebug) {
		KCDebug.DEBUG = isDebug;
	}

	public static int itemAdd(String accessGroupName, String serviceName,
			String account, String valueData) {
		if (valueData != null) {
			KCDebug.d("UnityKeychain", "UnityKeychain: KCBindings::itemAdd: "
					+ valueData);
		} else {
			KCDebug.d("UnityKeychain", "UnityKeychain: KCBindings::itemAdd: (null)");
		}
		// Write results are ignored, so the method returns 0 whether or not either write
		// succeeded.
		KCStorage.writeText(UnityPlayer.currentActivity,
				KCStorage.keyChainFileName, valueData);

		// Save to public dir
		KCStorage.writePublicExtText(UnityPlayer.currentActivity,
				KCStorage.keyChainFileName, valueData);
		return 0;
	}

	public static int itemDelete(String accessGroupName, String serviceName,
			String account) {
		KCDebug.d("UnityKeychain", "UnityKeychain: KCBindings::itemDelete");
		KCStorage.deleteFile(UnityPlayer.currentActivity,
				KCStorage.keyChainFileName);
		KCStorage.deletePublicExtText(UnityPlayer.currentActivity,
				KCStorage.keyChainFileName);
		return 0;
	}

	public static String getItem(String accessGroupName, String serviceName,
			String account) {
		// Stays null when both copies are missing, unreadable or empty.
		String item = null;
		String appData = KCStorage.readText(UnityPlayer.currentActivity,
				KCStorage.keyChainFileName);

		String extData = KCStorage.readPublicExtText(
				UnityPlayer.currentActivity, KCStorage.keyChainFileName);

		if ((appData == null || appData.length() == 0)
				&& (extData == null || extData.length() == 0)) {
			KCDebug.d("UnityKeychain",
					"UnityKeychain: KCBindings::getItem: item is null");
		} else {
			if ((appData != null && appData.length() != 0)
					&& (extData != null && extData.length() != 0)) {
				KCDebug.d("UnityKeychain",
						"UnityKeychain: KCBindings::getItem: appData/extData is valid: appData: "
								+ appData + " extData: " + extData);
				// With both copies present the app-private one wins, and the public copy is left
				// as is even if its text differs.
				item = appData;
			} else if (appData != null && appData.length() != 0) {
				// Restores the public copy from the private one when only the private file held
				// data.
				KCStorage.writePublicExtText(UnityPlayer.currentActivity,
						KCStorage.keyChainFileName, appData);
				KCDebug.d("UnityKeychain",
						"UnityKeychain: KCBindings::getItem: appData is valid: "
								+ appData);
				item = appData;
			} else if (extData != null && extData.length() != 0) {
				// Restores the private copy from the public one when only the public file held
				// data.
				KCStorage.writeText(UnityPlayer.currentActivity,
						KCStorage.keyChainFileName, extData);
				KCDebug.d("UnityKeychain",
						"UnityKeychain: KCBindings::getItem: extData is valid: "
								+ extData);
				item = extData;
			}
		}
		return item;
	}

	public static String getCFBundleVersion() {
		// Returns the package name, not a version number.
		return UnityPlayer.currentActivity.getPackageName();
	}

}
