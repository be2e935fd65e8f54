/*
 * Builds a static two-entry array once, at class initialization; each entry passes bytes from l.a
 * to bn and overrides b().
 */
package com.google.android.gms.common;

final class bc {
	static final l[] a = {new bc$1(l.a("")),
			new bc$2(l.a(""))};

	static final class bc$1 extends bn {

		bc$1(byte[] data) {
			super(data);
		}

		@Override
		protected byte[] b() {
			return l.a("");
		}
	}

	static final class bc$2 extends bn {

		bc$2(byte[] data) {
			super(data);
		}

		@Override
		protected byte[] b() {
			return l.a("");
		}
	}
}
