/*
 * Base for named, timestamped modules. Subclasses implement the three abstract a overloads, and
 * comparator c uses each instance's name and timestamp to sort the newest first. a(a_2) attaches
 * the environment and takes a store from it. The nested class b saves and loads a JSONObject of
 * per-package state under a key built from the package name. The nested types e and g carry status
 * codes, with factories for the usual success and failure values.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class am {
	public static class c {
	}

	// environment the module is attached to
	public static class a_2 {
		public Context a;
		public bq b;
	}

	public static class d {
	}

	public static class f {
		public boolean a;
	}

	public static class e {
		/**
		 * Status is 0 for success and -1 for failure as built by the factories below; c holds the
		 * detail code.
		 */
		private int b;
		private int c;
		public Exception a;

		public e(final int status, final int detail, final Exception error) {
			b = status;
			c = detail;
			a = error;
		}

		// success
		public static e a() {
			return new e(0, 0, null);
		}

		// failure with the given detail code
		public static e a(final int detail) {
			return new e(-1, detail, null);
		}

		public static e b() {
			return a(0);
		}
	}

	public static class g {
		public int b;
		public bw.a_2 a;
		public Exception c;

		public g(final int code, final bw.a_2 payload,
				final Exception error) {
			b = code;
			a = payload;
			c = error;
		}

		/**
		 * Any code can be given; a code of 0 makes a() report success even with no payload.
		 */
		public static g a(final int code) {
			return new g(code, null, null);
		}

		public static g a(final bw.a_2 payload) {
			return new g(0, payload, null);
		}

		public static g b() {
			return new g(-1, null, null);
		}

		// true when the code is 0
		public boolean a() {
			return b == 0;
		}
	}

	private final String d_3;
	private long e_2;
	protected a_2 a;
	protected bq.a_2 b;
	// orders by timestamp, newest first, then by name
	public static Comparator<am> c = new Comparator() {
		public int a(final am am1, final am am2) {
			// Timestamps 5 and 3 give a diff of 2, so -1 puts the newer one first; equal
			// timestamps fall back to name order.
			final long diff = am1.b() - am2.b();
			if (diff == 0L) {
				return am1.a().compareTo(am2.a());
			}
			if (diff > 0L) {
				return -1;
			}
			return 1;
		}

		@Override
		public int compare(final Object x0, final Object x1) {
			return a((am) x0, (am) x1);
		}
	};

	public am(final String name, final long timestamp) {
		this.d_3 = name;
		this.e_2 = timestamp;
	}

	public abstract void a(c sink);

	public abstract g a(String input,
			f options);

	public abstract e a(d params,
			bw.a_2 packet);

	// name
	public String a() {
		return d_3;
	}

	// timestamp
	public long b() {
		return e_2;
	}

	/**
	 * Replaces any earlier environment. env.b must be non-null, and the store taken from it
	 * becomes field b.
	 */
	public final void a(final a_2 env) {
		this.a = env;
		b = env.b.b().a("cs");
	}

	// JSON state stored per target package
	public static abstract class b {
		private String c;
		private String b;
		private bq.a_2 a;
		/**
		 * Whether b() may write; it starts true and is cleared by each successful load or store.
		 */
		private boolean d;

		public abstract void a(JSONObject jSONObject)
				throws JSONException;

		public abstract void b(JSONObject jSONObject)
				throws JSONException;

		public b(final bq.a_2 store, final String pkgName) {
			d = true;
			this.a = store;
			this.b = pkgName;
			// flags 3 = Base64.NO_PADDING | Base64.NO_WRAP
			c = "target-pkg-"
					+ Base64.encodeToString(pkgName.getBytes(), 3);
		}

		public void a(final boolean enabled) {
			this.d = enabled;
		}

		// loads the stored state; true on success
		public boolean a() {
			// A successful parse clears the write flag, so b() then stores nothing until a(true)
			// is called. An empty value or bad JSON returns false and leaves the flag as it was.
			final String json = a.a(c, true);
			if (!TextUtils.isEmpty(json)) {
				try {
					final JSONObject obj = new JSONObject(json);
					a(obj);
					a(false);
					return true;
				}
				catch (Exception e) {
					return false;
				}
			}
			return false;
		}

		// stores the state if enabled; true on success
		public boolean b() {
			if (d) {
				try {
					final JSONObject obj = new JSONObject();
					b(obj);
					// Uses the key built in the constructor, so each package has its own entry.
					a.a(c, obj.toString(), true);
					a(false);
					return true;
				}
				catch (Exception e) {
					return false;
				}
			}
			return false;
		}
	}
}
