/*
 * Encrypts, stores and reads back a text value in an app-private file and in a file under a public
 * external directory named after the package. Each place has its own key, built by
 * _getKeyChainValue from a pair of fixed strings. A stored file is the cipher bytes followed by
 * four check bytes from getCheckDigits, and _readText splits off the last four, verifies them,
 * then decrypts. The file helpers log failures and return false or null rather than throw.
 */
package com.github.brasaza.unitykeychain;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class KCStorage {

	/**
	 * The same file name is used for both the private and the public copy.
	 */
	static public String keyChainFileName = "kcn36zih7s.dat";

	static public String keyChainValueN = "e53ntkhtrgr9jabutwzdc6vurbamjsx2";
	static public String keyChainValueT = "e9k48cphsx4dbvcccvrssa9w586txic9";

	static public String keyChainExtValueN = "a6ea6mbksds7ejkptmaxr97f4tx9k6mx";
	static public String keyChainExtValueT = "k7tguvtwnug4js8pug4jmxawy9qrugpf";

	/**
	 * Builds a key from N's bytes, swapping each adjacent pair, then XORing byte by byte with T
	 * when both have the same length, otherwise returning the swapped N alone. With an odd length
	 * the last byte keeps its place, so "abc" becomes "bac". getBytes uses the platform default
	 * charset.
	 */
	static byte[] _getKeyChainValue(String stringN, String stringT) {
		byte[] keyChainValueBytesN = stringN.getBytes();
		byte[] keyChainValueBytesT = stringT.getBytes();

		// swap adjacent bytes of N
		int length = keyChainValueBytesN.length;
		for (int i = 0; i + 1 < length; i += 2) {
			byte t = keyChainValueBytesN[i + 0];
			keyChainValueBytesN[i + 0] = keyChainValueBytesN[i + 1];
			keyChainValueBytesN[i + 1] = t;
		}

		// XOR with T when both have the same length
		if (keyChainValueBytesT.length == length) {
			for (int i = 0; i < length; ++i) {
				keyChainValueBytesN[i] ^= keyChainValueBytesT[i];
			}
			return keyChainValueBytesN;
		}

		return keyChainValueBytesN;
	}

	public static byte[] getKeyChainValue() {
		return _getKeyChainValue(keyChainValueN, keyChainValueT);
	}

	public static byte[] getKeyChainExtValue() {
		return _getKeyChainValue(keyChainExtValueN, keyChainExtValueT);
	}

	/**
	 * Four running byte sums, with byte i added into slot i mod 4 and wrapping at 256. For
	 * {1,2,3,4,5} the slots become {6,2,3,4}. Empty input gives four zeros and null input gives
	 * null.
	 */
	public static byte[] getCheckDigits(byte[] bytes) {

		byte[] digits = null;

		if (bytes == null) {
			return digits;
		}

		digits = new byte[4];

		int length = bytes.length;
		int digits_pos = 0;
		for (int i = 0; i < length; ++i) {
			digits[digits_pos] = (byte) ((digits[digits_pos] + bytes[i]) & 0xFF);
			digits_pos = (digits_pos + 1) & 3;
		}

		return digits;
	}

	/**
	 * True only when both arrays are non-null, have the same length and match the recomputed
	 * digits byte for byte. A null argument yields false.
	 */
	public static boolean checkDigits(byte[] digits, byte[] bytes) {
		boolean result = false;

		if (digits != null && bytes != null) {
			byte[] calc_digits = getCheckDigits(bytes);
			if (calc_digits == null) {
				KCDebug.e("UnityKeychain",
						"UnityKeychain: KCStorage::checkDigits: Digits is null.");
			} else if (digits.length != calc_digits.length) {
				KCDebug.e("UnityKeychain",
						"UnityKeychain: KCStorage::checkDigits: Not equal digits length.");
			} else {
				for (int i = 0; i < digits.length; ++i) {
					if (digits[i] != calc_digits[i]) {
						KCDebug.e(
								"UnityKeychain",
								"UnityKeychain: KCStorage::checkDigits: Not equal digits value."
										+ i);
						return false;
					}
				}
				return true;
			}
		}

		return result;
	}

	/**
	 * Writes the cipher bytes and then their four check bytes, and closes the stream on both
	 * success and failure. With null text nothing is written, but the stream is still closed and
	 * true is returned, which leaves an empty file.
	 */
	static boolean _writeText(FileOutputStream output, String text,
			byte[] keyBytes) {
		boolean result = false;

		if (output == null) {
			KCDebug.e("UnityKeychain",
					"UnityKeychain: KCStorage::_writeText: output is null.");
			return result;
		}

		try {
			if (text != null) {
				KCDebug.d("UnityKeychain",
						"UnityKeychain: KCStorage::_writeText:" + text);
				KCCipher cipher = new KCCipher(keyBytes);
				// UTF-8 here matches the decoding in _readText.
				byte[] bytes = cipher.encrypt(text.getBytes("UTF-8"));
				output.write(bytes);
				byte[] digits = getCheckDigits(bytes);
				output.write(digits);
			}

			output.close();
			result = true;

		} catch (Exception e) {
			KCDebug.e("UnityKeychain", "UnityKeychain: KCStorage::_writeText:"
					+ e.toString());
			try {
				output.close();
			} catch (Exception ignored) {
			}
		}

		return result;
	}

	/**
	 * Takes available() as the whole file size, splits it into ciphertext and a four-byte trailer,
	 * and decrypts only when the trailer matches. A file shorter than four bytes, such as one left
	 * by a null write, returns null without logging an error.
	 */
	public static String _readText(FileInputStream input, byte[] keyBytes) {
		String result = null;

		if (input == null) {
			KCDebug.e("UnityKeychain",
					"UnityKeychain: KCStorage::_readText: output is null.");
			return result;
		}
		int length = 0;
		try {
			length = input.available();
			if (length >= 4) {
				// A 10-byte file, for example, gives 6 cipher bytes and 4 check bytes.
				byte[] bytes = new byte[length - 4];
				byte[] digits = new byte[4];
				input.read(bytes);
				input.read(digits);
				if (checkDigits(digits, bytes)) {
					KCCipher cipher = new KCCipher(keyBytes);
					bytes = cipher.decrypt(bytes);
					result = new String(bytes, "UTF-8");

					KCDebug.d("UnityKeychain",
							"UnityKeychain: KCStorage::_readText:" + result);
				} else {
					KCDebug.e("UnityKeychain",
							"UnityKeychain: KCStorage::_readText: Invalid digits.");
				}
			}
			input.close();

		} catch (Exception e) {
			KCDebug.e("UnityKeychain", "UnityKeychain: KCStorage::_readText:"
					+ e.toString());
			result = null;
		}

		return result;
	}

	public static boolean writeText(Activity activity, String fileName,
			String text) {
		boolean result = false;
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			FileOutputStream output = activity.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			// The private copy uses a different key from the public copy, so neither file can be
			// read with the other's key.
			result = _writeText(output, text, getKeyChainValue());

		} catch (Exception e) {
			KCDebug.e("UnityKeychain", "UnityKeychain: KCStorage::writeText:"
					+ e.toString());
		}
		return result;
	}

	public static String readText(Activity activity, String fileName) {

		String result = null;

		try {
			// A missing file makes this throw, and the null that results is treated by getItem as
			// an empty copy.
			FileInputStream input = activity.openFileInput(fileName);
			result = _readText(input, getKeyChainValue());

		} catch (Exception e) {
			KCDebug.e("UnityKeychain", "UnityKeychain: KCStorage::readText:"
					+ e.toString());
		}

		return result;
	}

	public static boolean deleteFile(Activity activity, String fileName) {
		boolean result = false;

		try {
			// Context.deleteFile reports false when no file was removed.
			result = activity.deleteFile(fileName);

		} catch (Exception e) {
			KCDebug.e("UnityKeychain", "UnityKeychain: KCStorage::deleteFile:"
					+ e.toString());
		}
		return result;
	}

	/**
	 * True only when both the public directory and the file inside it exist, and false on any
	 * exception.
	 */
	public static boolean isExistExt(Activity activity, String fileName) {
		try {
			// Resolves a top-level public directory named after the package; the write, read and
			// delete helpers below look it up the same way.
			java.io.File path = Environment
					.getExternalStoragePublicDirectory(activity.getPackageName());
			if (path != null) {
				if (path.exists()) {
					java.io.File file = new java.io.File(path, fileName);
					return file.exists();
				}
			} else {
				KCDebug.e(
						"UnityKeychain",
						"UnityKeychain: KCStorage::deletePublicExtText: path is null");
			}
		} catch (Exception e) {
			KCDebug.e(
					"UnityKeychain",
					"UnityKeychain: KCStorage::deletePublicExtText:"
							+ e.toString());
		}
		return false;
	}

	public static boolean writePublicExtText(Activity activity,
			String fileName, String text) {
		try {
			java.io.File path = Environment
					.getExternalStoragePublicDirectory(activity.getPackageName());
			if (path != null) {
				if (!path.exists()) {
					KCDebug.d(
							"UnityKeychain",
							"UnityKeychain: KCStorage::writePublicExtText: createNewFile(path)");
					// mkdir creates a single level and its result is not checked, so a failure
					// shows up later when the file is created.
					path.mkdir();
				}
				java.io.File file = new java.io.File(path, fileName);
				// Deleting first and then creating the file gives an empty file before the
				// encrypted bytes go in.
				if (file.exists()) {
					KCDebug.d(
							"UnityKeychain",
							"UnityKeychain: KCStorage::writePublicExtText: delete(file)");
					file.delete();
				}
				KCDebug.d(
						"UnityKeychain",
						"UnityKeychain: KCStorage::writePublicExtText: createNewFile(file)");
				file.createNewFile();

				FileOutputStream os = new FileOutputStream(file);
				// _writeText closes this stream, so it is not closed here.
				return _writeText(os, text, getKeyChainExtValue());
			} else {
				KCDebug.e(
						"UnityKeychain",
						"UnityKeychain: KCStorage::writePublicExtText: path is null");
			}
		} catch (Exception e) {
			KCDebug.e(
					"UnityKeychain",
					"UnityKeychain: KCStorage::writePublicExtText:"
							+ e.toString());
		}
		return false;
	}

	public static String readPublicExtText(Activity activity, String fileName) {
		try {
			java.io.File path = Environment
					.getExternalStoragePublicDirectory(activity.getPackageName());

			if (path != null) {
				if (path.exists()) {
					java.io.File file = new java.io.File(path, fileName);

					// A missing file makes the constructor throw, which is caught below and
					// returns null.
					FileInputStream is = new FileInputStream(file);
					return _readText(is, getKeyChainExtValue());
				} else {
					KCDebug.e(
							"UnityKeychain",
							"UnityKeychain: KCStorage::readPublicExtText: path is not exists");
				}
			} else {
				KCDebug.e(
						"UnityKeychain",
						"UnityKeychain: KCStorage::readPublicExtText: path is null");
			}
		} catch (Exception e) {
			KCDebug.e(
					"UnityKeychain",
					"UnityKeychain: KCStorage::readPublicExtText:"
							+ e.toString());
		}
		return null;
	}

	public static boolean deletePublicExtText(Activity activity, String fileName) {
		try {
			java.io.File path = Environment
					.getExternalStoragePublicDirectory(activity.getPackageName());

			if (path != null) {
				if (path.exists()) {
					java.io.File file = new java.io.File(path, fileName);
					if (file.exists()) {
						file.delete();
					}

					// Removes the directory only once it holds no other entries, so other files in
					// it are kept.
					String[] list = path.list();
					if (list == null || list.length == 0) {
						path.delete();
					}

					// Returns true whenever the directory exists, even if the file was absent or
					// could not be deleted.
					return true;
				}
			} else {
				KCDebug.e(
						"UnityKeychain",
						"UnityKeychain: KCStorage::deletePublicExtText: path is null");
			}
		} catch (Exception e) {
			KCDebug.e(
					"UnityKeychain",
					"UnityKeychain: KCStorage::deletePublicExtText:"
							+ e.toString());
		}

		return false;
	}

}
