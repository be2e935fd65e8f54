package com.google.android.gms.common;

final class bc {
	static final l[] a = {new bc$1(l.a("")),
			new bc$2(l.a(""))};
}
