package com.json.stream;

import com.a.b.a.a.b.c;
import com.a.m.i;

import java.io.IOException;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Adapts the delegate writer to JsonWriter; each method forwards one call and returns this for
 * chaining.
 */
final class JsonWriterAdapter implements JsonWriter {

	private final c delegate;

	public JsonWriterAdapter(final Writer writer) {
		super();
		delegate = new c(writer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter beginArray() throws IOException {
		delegate.a();
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter value(final Number value) throws IOException {
		delegate.a(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter value(final String value) {
		delegate.a(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter value(final ByteBuffer value) throws IOException {
		((Buffer) value).mark();
		// The mark before this copy and the reset after it put the caller's position back, so the
		// buffer can be reused. Only bytes from position to limit are written.
		final byte[] buffer = new byte[value.remaining()];
		value.get(buffer, 0, buffer.length);
		((Buffer) value).reset();

		delegate.a(i.b(buffer));
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter value(final boolean value) throws IOException {
		delegate.a(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter endArray() throws IOException {
		delegate.b();
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter name(final String name) throws IOException {
		delegate.b(name);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter beginObject() throws IOException {
		delegate.c();
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter endObject() throws IOException {
		delegate.d();
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws IOException {
		delegate.close();
	}

}
