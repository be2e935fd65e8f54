package com.json.stream;

import com.a.b.a.a.b.a_2;
import com.a.b.a.a.b.b;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Adapts the delegate reader to JsonReader; each method forwards to exactly one delegate call.
 */
final class JsonReaderAdapter implements JsonReader {

	private final a_2 delegate;

	public JsonReaderAdapter(final Reader reader) {
		super();
		delegate = new a_2(reader);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beginArray() {
		delegate.a();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endArray() {
		delegate.b();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beginObject() {
		delegate.c();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endObject() {
		delegate.d();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isContainer() {
		// Tests the same token that peek reports. This lets a caller decide between skipValue and
		// nextValue before consuming anything.
		final b token = delegate.f();
		return b.BEGIN_ARRAY.equals(token) || b.BEGIN_OBJECT.equals(token);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasNext() {
		return delegate.e();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String nextName() {
		return delegate.g();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String nextValue() {
		// JSON null becomes Java null and booleans become "true" or "false". Every other kind goes
		// through one String-returning call, so numbers arrive as text.
		final b token = delegate.f();
		String value;

		if (b.NULL.equals(token)) {
			delegate.j();
			value = null;
		} else if (b.BOOLEAN.equals(token)) {
			value = delegate.i() ? "true" : "false";
		} else {
			value = delegate.h();
		}

		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonToken peek() {
		// Null covers both END_DOCUMENT and an empty or exhausted input. Only EOFException is
		// swallowed; anything else propagates.
		JsonToken token = null;
		try {
			token = DefaultJsonEngine.convertToken(delegate.f());
		} catch (final Exception e) {
			// An EOFException from the delegate yields a null token.
			if (!(e instanceof EOFException)) {
				throw e;
			}
		}

		return token;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void skipValue() {
		delegate.k();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws IOException {
		delegate.close();		
	}

}
