/*
 * Decrypts hex-encoded text with the IDEA block cipher. Call setKey first to fix a 16-character
 * key. decryptHex then turns the hex into bytes, and cipher runs each 8-byte block through eight
 * rounds and an output step driven by 52 subkeys; the decoded string then loses its last six
 * characters. The key bytes are the only shared state, and cipher rebuilds the inverted key
 * schedule from them for every block. The 16-bit helpers add mod 65536 and multiply mod 65537,
 * where a word of 0 stands for 65536.
 */
package unnamed;

public final class IdeaCipher {
	private byte[] key;

	/**
	 * Right-pads short secrets with '0' characters and truncates long ones to 16 characters, so
	 * "abc" gains thirteen '0's. The bytes come from the platform default charset, so non-ASCII
	 * characters can yield more than 16 bytes.
	 */
	public final byte[] setKey(String secret) {
		int secretLen;
		if ((secretLen = secret.length()) < 16) {
			for (int i = 0; i < 16 - secretLen; ++i) {
				secret += "0";
			}
		} else {
			secret = secret.substring(0, 16);
		}

		this.key = secret.getBytes();
		return this.key;
	}

	public final String decryptHex(String hexCipherText) {
		String fallback = "";

		// Any failure lands in the catch and yields the empty fallback: an unset key, odd-length
		// or non-hex input, or a decoded result shorter than six characters.
		try {
			String decrypted = new String(this.cipher(this.key, hexToBytes(hexCipherText.getBytes()), false));
			return decrypted.substring(0, decrypted.length() - 6);
		} catch (Exception e) {
			e.printStackTrace();
			return fallback;
		}
	}

	private static int readWord(byte[] data, int index) {
		// Reads a big-endian 16-bit word; the masks undo sign extension, so bytes 0xFF,0x01 give
		// 0xFF01 rather than a negative value.
		return data[index] << 8 & '\uff00' | data[index + 1] & 255;
	}

	private static void writeWord(int value, byte[] dest, int index) {
		// Only the low 16 bits of value reach dest, so callers need not mask their sums first.
		dest[index] = (byte) (value >>> 8);
		dest[index + 1] = (byte) value;
	}

	/**
	 * Treats 0 as 65536, which is -1 mod 65537: a zero operand gives 65537 minus the other, and
	 * two zeros give 65537, masked to 1.
	 */
	private static int mulMod(int a, int b) {
		int result;
		if (a == 0) {
			result = 65537 - b;
		} else if (b == 0) {
			result = 65537 - a;
		} else {
			int product;
			// a*b can exceed Integer.MAX_VALUE but stays below 2^32, so the unsigned shift reads
			// it correctly. Since 65536 is -1 mod 65537, the product reduces to lo - hi plus 1 on
			// borrow; 256*256 gives lo 0, hi 1, result 0, meaning 65536.
			int lo = (product = a * b) & '\uffff';
			int hi = product >>> 16;
			result = lo - hi + (lo < hi ? 1 : 0);
		}

		return result & '\uffff';
	}

	/**
	 * Builds 52 encryption subkeys: six per round for eight rounds, plus four for the output step.
	 * Keys under 16 bytes are right-aligned behind zero bytes.
	 */
	private int[] expandKey(byte[] keyBytes) {
		int[] expanded = new int[52];
		if (keyBytes.length < 16) {
			byte[] padded = new byte[16];
			System.arraycopy(keyBytes, 0, padded, padded.length - keyBytes.length, keyBytes.length);
			keyBytes = padded;
		}

		int i;
		for (i = 0; i < 8; ++i) {
			expanded[i] = readWord(keyBytes, i << 1);
		}

		// Each later word joins the low 7 bits of one earlier word with the high 9 bits of
		// another, rotating the 128-bit key left by 25 bits every eight words. The i&7 branches
		// pick those neighbours where a word ends its group of eight.
		for (i = 8; i < 52; ++i) {
			if ((i & 7) < 6) {
				expanded[i] = (expanded[i - 7] & 127) << 9 | expanded[i - 6] >> 7 & '\uffff';
			} else if ((i & 7) == 6) {
				expanded[i] = (expanded[i - 7] & 127) << 9 | expanded[i - 14] >> 7 & '\uffff';
			} else {
				expanded[i] = (expanded[i - 15] & 127) << 9 | expanded[i - 14] >> 7 & '\uffff';
			}
		}

		return expanded;
	}

	/**
	 * Uses the extended Euclidean algorithm mod 65537, returning 0 and 1 as their own inverses.
	 * For 2: q is 32768 and r is 1, so the loop is skipped and 1-32768 masked gives 32769; 2*32769
	 * is 65538, which is 1 mod 65537.
	 */
	private static int mulInverse(int num) {
		if (num < 2) {
			return num;
		} else {
			int t = 1;
			int q = 65537 / num;
			int r = 65537 % num;

			while (r != 1) {
				int q0 = num / r;
				num %= r;
				t = t + q * q0 & '\uffff';
				if (num == 1) {
					return t;
				}

				int q1 = r / num;
				r %= num;
				q = q + t * q1 & '\uffff';
			}

			return 1 - q & '\uffff';
		}
	}

	/**
	 * Always appends 1 to blockSize bytes, each holding the pad count: 5 bytes with block 8 gain
	 * three bytes of 3, and 16 bytes with block 16 gain sixteen bytes of 16.
	 */
	private static byte[] padBlock(byte[] data, int blockSize) {
		int len = data.length;
		int padLen = blockSize - len % blockSize;
		int totalLen = len + padLen;
		byte[] padded = new byte[totalLen];
		System.arraycopy(data, 0, padded, 0, len);

		for (int i = len; i < totalLen; ++i) {
			padded[i] = (byte) padLen;
		}

		return padded;
	}

	private byte[] cipher(byte[] keyData, byte[] inputData, boolean finalCall) {
		// The key always grows by padding, so a 16-byte key becomes 32 bytes and only its first 16
		// reach cryptKey.
		byte[] key = padBlock(keyData, 16);
		byte[] data = inputData.length % 8 == 0 ? inputData : padBlock(inputData, 8);
		int blockCount = data.length / 8;
		byte[] result = new byte[data.length];

		for (int b = 0; b < blockCount; ++b) {
			byte[] cryptKey = new byte[16];
			byte[] block = new byte[8];
			System.arraycopy(key, 0, cryptKey, 0, 16);
			System.arraycopy(data, b << 3, block, 0, 8);
			// mode 0 selects the inverted (decryption) key schedule
			int mode = 0;
			int[] subKeys;
			// Walks the encryption keys forward while filling subKeys from the end. Multiply keys
			// become inverses and add keys become negatives mod 65536. The middle rounds swap
			// their two add keys, and each multiply-add pair is copied unchanged.
			if (mode == 0) {
				int[] encKeys = this.expandKey(cryptKey);
				int keyIndex = 52;
				int encIndex = 0;
				subKeys = new int[52];
				int first = mulInverse(encKeys[encIndex++]);
				int second = 0 - encKeys[encIndex++] & '\uffff';
				int third = 0 - encKeys[encIndex++] & '\uffff';
				subKeys[--keyIndex] = mulInverse(encKeys[encIndex++]);
				subKeys[--keyIndex] = third;
				subKeys[--keyIndex] = second;
				subKeys[--keyIndex] = first;

				for (int round = 1; round < 8; ++round) {
					int ek1 = encKeys[encIndex++];
					int ek2 = encKeys[encIndex++];
					subKeys[--keyIndex] = ek2;
					subKeys[--keyIndex] = ek1;
					ek1 = mulInverse(encKeys[encIndex++]);
					ek2 = 0 - encKeys[encIndex++] & '\uffff';
					int ek3 = 0 - encKeys[encIndex++] & '\uffff';
					int ek4 = mulInverse(encKeys[encIndex++]);
					subKeys[--keyIndex] = ek4;
					subKeys[--keyIndex] = ek2;
					subKeys[--keyIndex] = ek3;
					subKeys[--keyIndex] = ek1;
				}

				int ekx = encKeys[encIndex++];
				int eky = encKeys[encIndex++];
				subKeys[--keyIndex] = eky;
				subKeys[--keyIndex] = ekx;
				ekx = mulInverse(encKeys[encIndex++]);
				eky = 0 - encKeys[encIndex++] & '\uffff';
				int ekz = 0 - encKeys[encIndex++] & '\uffff';
				int ekw = mulInverse(encKeys[encIndex]);
				subKeys[--keyIndex] = ekw;
				subKeys[--keyIndex] = ekz;
				subKeys[--keyIndex] = eky;
				subKeys[--keyIndex] = ekx;
			} else {
				subKeys = this.expandKey(cryptKey);
			}

			int kIndex = 0;
			int x1 = readWord(block, 0);
			int x2 = readWord(block, 2);
			int x3 = readWord(block, 4);
			int x4 = readWord(block, 6);

			// Each round takes six subkeys; the new x2 comes from the x3 path and the new x3 from
			// the x2 path, so the middle words swap every round.
			for (int round = 0; round < 8; ++round) {
				int mul1 = mulMod(x1, subKeys[kIndex++]);
				int add1 = x2 + subKeys[kIndex++] & '\uffff';
				int add2 = x3 + subKeys[kIndex++] & '\uffff';
				int mul2 = mulMod(x4, subKeys[kIndex++]);
				int s1 = add1;
				int s2 = add2;
				int xor1 = mul1 ^ add2;
				int xor2 = add1 ^ mul2;
				xor1 = mulMod(xor1, subKeys[kIndex++]);
				xor2 = xor2 + xor1 & '\uffff';
				xor2 = mulMod(xor2, subKeys[kIndex++]);
				xor1 = xor1 + xor2 & '\uffff';
				x1 = mul1 ^ xor2;
				x2 = xor2 ^ s2;
				x3 = xor1 ^ s1;
				x4 = mul2 ^ xor1;
			}

			// Output step with subkeys 48 to 51; writing x3 before x2 undoes the last round's
			// swap.
			x1 = mulMod(x1, subKeys[kIndex++]);
			x3 += subKeys[kIndex++] & '\uffff';
			x2 += subKeys[kIndex++] & '\uffff';
			x4 = mulMod(x4, subKeys[kIndex]);
			writeWord(x1, block, 0);
			writeWord(x3, block, 2);
			writeWord(x2, block, 4);
			writeWord(x4, block, 6);
			System.arraycopy(block, 0, result, b << 3, 8);
		}

		return result;
	}

	private static byte[] hexToBytes(byte[] hex) {
		// Odd lengths are rejected, and non-hex pairs make parseInt throw; a pair such as "ff"
		// gives 255, which the cast stores as -1.
		if (hex.length % 2 != 0) {
			throw new IllegalArgumentException("Length Not Double Num");
		} else {
			byte[] result = new byte[hex.length / 2];

			for (int i = 0; i < hex.length; i += 2) {
				String pair = new String(hex, i, 2);
				result[i / 2] = (byte) Integer.parseInt(pair, 16);
			}

			return result;
		}
	}
}
