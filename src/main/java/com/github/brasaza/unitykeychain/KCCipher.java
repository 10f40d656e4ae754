package com.github.brasaza.unitykeychain;

public class KCCipher {
	private byte[] S = new byte[256];
	private byte[] T = new byte[256];

	public KCCipher(byte[] key) {
		if (key == null) {
			return;
		}

		int keylen = key.length;
		for (int jj = 0; jj < 256; jj++) {
			S[jj] = (byte) jj;
			T[jj] = key[jj % keylen];
		}

		int j = 0;
		for (int jj = 0; jj < 256; jj++) {
			j = (j + S[jj] + T[jj]) % 256 & 0xFF;
			byte temp = S[jj];
			S[jj] = S[j];
			S[j] = temp;
		}
	}

	public byte[] encrypt(byte[] plaintext) {
		if (plaintext == null) {
			return null;
		}

		byte[] s = S.clone();

		byte[] bs = new byte[plaintext.length];
		int i = 0, j = 0, temp;

		for (int jj = 0; jj < plaintext.length; jj++) {
			i = (i + 1) % 256 & 0xFF;
			j = (j + s[i]) % 256 & 0xFF;
			temp = s[i];
			s[i] = s[j];
			s[j] = (byte) temp;
			int t = (s[i] + s[j]) % 256 & 0xFF;
			int k = s[t] & 0xFF;
			bs[jj] = (byte) (plaintext[jj] ^ k);
		}

		return bs;
	}

	public byte[] decrypt(byte[] ciphertext) {
		return encrypt(ciphertext);
	}
}
