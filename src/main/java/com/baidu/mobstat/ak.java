package com.baidu.mobstat;

/**
 * Streaming 32-bit hash using the xxHash32 constants, fed in 16-byte blocks.
 */
class ak {
	// pending bytes of the current, not yet full 16-byte block
	private final byte[] c;
	// the four lane accumulators
	private final int[] b;
	// number of pending bytes in c
	private int f;
	// seed
	private final int d;
	private final byte[] a;
	// total number of bytes fed in
	private int e;

	protected ak() {
		this(0);
	}

	protected ak(final int seed) {
		a = new byte[1];
		b = new int[4];
		c = new byte[16];
		d = seed;
		b();
	}

	// reads a little-endian 32-bit value
	private static int a(final byte[] bytes, final int offset) {
		return (int) (b(bytes, offset, 4) & 0xFFFFFFFFL);
	}

	// reads up to eight bytes little-endian into a long
	private static long b(final byte[] bytes, final int offset,
			final int sizeBytes) {
		if (sizeBytes > 8) {
			throw new IllegalArgumentException(
					"can't read more than eight bytes into a long value");
		}
		long result = 0L;
		for (int i = 0; i < sizeBytes; ++i) {
			result |= ((long) bytes[offset + i] & 255L) << 8 * i;
		}
		return result;
	}

	// initializes the lanes from the seed
	private void b() {
		// These are the xxHash32 primes in signed form: -1640531535 = 0x9E3779B1 and -2048144777 =
		// 0x85EBCA77. The sums wrap in int arithmetic.
		b[0] = d - 1640531535 - 2048144777;
		b[1] = d + -2048144777;
		b[2] = d;
		b[3] = d - -1640531535;
	}

	// mixes one 16-byte block into the lanes
	private void b(final byte[] bytes, final int offset) {
		final int state0 = b[0];
		final int state2 = b[1];
		final int state3 = b[2];
		final int state4 = b[3];
		final int newState0 = state0 + a(bytes, offset) * -2048144777;
		final int newState2 = state2 + a(bytes, offset + 4) * -2048144777;
		final int newState3 = state3 + a(bytes, offset + 8) * -2048144777;
		final int newState4 = state4 + a(bytes, offset + 12) * -2048144777;
		b[0] = Integer.rotateLeft(newState0, 13) * -1640531535;
		b[1] = Integer.rotateLeft(newState2, 13) * -1640531535;
		b[2] = Integer.rotateLeft(newState3, 13) * -1640531535;
		b[3] = Integer.rotateLeft(newState4, 13) * -1640531535;
		// A mixed block is never pending. This matters when c itself was the block.
		f = 0;
	}

	// returns the hash of all bytes fed so far as an unsigned 32-bit value
	protected long a() {
		int hash;
		// The four lanes are combined once at least 16 bytes have been fed. Otherwise the
		// hash starts from b[2] plus a constant.
		if (e >= 16) {
			final int v0 = b[0];
			final int v2 = b[1];
			final int v3 = b[2];
			final int v4 = b[3];
			hash = Integer.rotateLeft(v0, 1) + Integer.rotateLeft(v2, 7)
					+ Integer.rotateLeft(v3, 12) + Integer.rotateLeft(v4, 18);
		}
		else {
			hash = b[2] + 374761393;
		}
		// The total length is added as an int, so it wraps beyond 2^31 - 1 bytes.
		hash += e;
		int pos = 0;
		// The pending tail of 0 to 15 bytes is taken 4 at a time, then byte by byte. For example,
		// f = 7 gives one 4-byte step and three single-byte steps.
		while (pos <= f - 4) {
			int k = a(c, pos);
			k *= -1028477379;
			hash += k;
			hash = Integer.rotateLeft(hash, 17);
			hash *= 668265263;
			pos += 4;
		}
		while (pos < f) {
			int k = c[pos] & 255;
			k *= 374761393;
			hash += k;
			hash = Integer.rotateLeft(hash, 11);
			hash *= -1640531535;
			++pos;
		}
		hash ^= hash >>> 15;
		hash *= -2048144777;
		hash ^= hash >>> 13;
		hash *= -1028477379;
		hash ^= hash >>> 16;
		return hash & 0xFFFFFFFFL;
	}

	// feeds length bytes starting at offset
	protected void a(final byte[] bytes, final int offset, final int length) {
		// A zero or negative length changes nothing, not even the byte count.
		if (length <= 0) {
			return;
		}
		e += length;
		final int maxi = offset + length;
		int i = offset;
		final int remain = maxi - i;
		// For example, f = 10 and length = 5 gives 15, which is below 16, so the bytes are only
		// buffered.
		if (remain + f < 16) {
			System.arraycopy(bytes, i, c, f, remain);
			f += remain;
			return;
		}
		// The pending block is topped up to 16 first, so blocks follow the stream rather than the
		// array. For example, f = 10 and length = 20: 6 bytes complete the block, 14 stay pending.
		if (f > 0) {
			final int stub = 16 - f;
			System.arraycopy(bytes, i, c, f, stub);
			i += stub;
			b(c, 0);
		}
		while (i <= maxi - 16) {
			b(bytes, i);
			i += 16;
		}
		// When input ends on a block boundary, f stays 0 as reset by the block mix.
		if (i < maxi) {
			f = maxi - i;
			System.arraycopy(bytes, i, c, 0, f);
		}
	}
}
