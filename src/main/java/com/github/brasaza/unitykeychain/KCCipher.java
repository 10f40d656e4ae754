/*
 * Symmetric byte stream cipher: the constructor mixes the key into a 256-entry permutation S, and
 * encrypt steps through a copy of S to make a keystream that is XORed with the input. Since XOR
 * undoes itself, decrypt is the same operation.
 */
package com.github.brasaza.unitykeychain;

public class KCCipher {
	private byte[] S = new byte[256];
	private byte[] T = new byte[256];

	public KCCipher(byte[] key) {
		if (key == null) {
			return;
		}

		int keylen = key.length;
		for (int i = 0; i < 256; i++) {
			S[i] = (byte) i;
			T[i] = key[i % keylen];
		}

		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + S[i] + T[i]) % 256 & 0xFF;
			byte temp = S[i];
			S[i] = S[j];
			S[j] = temp;
		}
	}

	public byte[] encrypt(byte[] plaintext) {
		if (plaintext == null) {
			return null;
		}

		// Working on a copy leaves S unchanged, so every call starts the keystream from the same
		// state and decrypt lines up with encrypt.
		byte[] s = S.clone();

		byte[] bs = new byte[plaintext.length];
		int i = 0, j = 0, temp;

		for (int n = 0; n < plaintext.length; n++) {
			i = (i + 1) % 256 & 0xFF;
			j = (j + s[i]) % 256 & 0xFF;
			temp = s[i];
			s[i] = s[j];
			s[j] = (byte) temp;
			int t = (s[i] + s[j]) % 256 & 0xFF;
			int k = s[t] & 0xFF;
			bs[n] = (byte) (plaintext[n] ^ k);
		}

		return bs;
	}

	public byte[] decrypt(byte[] ciphertext) {
		return encrypt(ciphertext);
	}
}
