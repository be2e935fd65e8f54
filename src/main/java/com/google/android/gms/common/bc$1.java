package com.google.android.gms.common;

final class bc$1 extends bn {

	bc$1(byte[] data) {
		super(data);
	}

	@Override
	protected byte[] b() {
		return l.a("");
	}
}
