/*
 * Holds a static two-element array whose anonymous bn subclasses each override b() using l.a.
 */
package com.google.android.gms.common;

final class bs {

	static final l[] a = {
			new bn(l.a("")
					) {

				@Override
				protected byte[] b() {
					return l.a("");
				}
			},
			new bn(l.a("")
			) {

				@Override
				protected byte[] b() {
					return l.a("");
				}
			}
	};
}
