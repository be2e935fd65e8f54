package com.json.stream;

import android.util.Base64;

import com.amazonaws.AmazonClientException;

import java.io.IOException;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Adapts the delegate writer to JsonWriter; each method forwards one call and returns this for
 * chaining.
 */
final class JsonWriterAdapter implements JsonWriter {

	private final com.google.gson.stream.JsonWriter delegate;

	public JsonWriterAdapter(final Writer writer) {
		super();
		delegate = new com.google.gson.stream.JsonWriter(writer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter beginArray() throws IOException {
		delegate.beginArray();
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter value(final Number value) throws IOException {
		delegate.value(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter value(final String value) {
		try {
			delegate.value(value);
		} catch (final IOException e) {
			// Its callers declare no IOException, so it comes out unchecked.
			throw new AmazonClientException("Unable to write JSON: " + e.getMessage(), e);
		}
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

		value(Base64.encodeToString(buffer, Base64.NO_WRAP));
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter value(final boolean value) throws IOException {
		delegate.value(value);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter endArray() throws IOException {
		delegate.endArray();
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter name(final String name) throws IOException {
		delegate.name(name);
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter beginObject() throws IOException {
		delegate.beginObject();
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWriter endObject() throws IOException {
		delegate.endObject();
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
