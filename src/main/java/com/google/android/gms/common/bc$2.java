package com.google.android.gms.common;

final class bc$2 extends bn {

	bc$2(byte[] data) {
		super(data);
	}

	@Override
	protected byte[] b() {
		return l.a("");
	}
}
