package com.json.stream;

import com.amazonaws.AmazonClientException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Adapts the delegate reader to JsonReader; each method forwards to exactly one delegate call.
 */
final class JsonReaderAdapter implements JsonReader {

	private final com.google.gson.stream.JsonReader delegate;

	public JsonReaderAdapter(final Reader reader) {
		super();
		delegate = new com.google.gson.stream.JsonReader(reader);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beginArray() {
		try {
			delegate.beginArray();
		} catch (final IOException e) {
			throw failed(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endArray() {
		try {
			delegate.endArray();
		} catch (final IOException e) {
			throw failed(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beginObject() {
		try {
			delegate.beginObject();
		} catch (final IOException e) {
			throw failed(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endObject() {
		try {
			delegate.endObject();
		} catch (final IOException e) {
			throw failed(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isContainer() {
		// Tests the same token that peek reports. This lets a caller decide between skipValue and
		// nextValue before consuming anything.
		final com.google.gson.stream.JsonToken token = peekToken();
		return com.google.gson.stream.JsonToken.BEGIN_ARRAY.equals(token)
				|| com.google.gson.stream.JsonToken.BEGIN_OBJECT.equals(token);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasNext() {
		try {
			return delegate.hasNext();
		} catch (final IOException e) {
			throw failed(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String nextName() {
		try {
			return delegate.nextName();
		} catch (final IOException e) {
			throw failed(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String nextValue() {
		// JSON null becomes Java null and booleans become "true" or "false". Every other kind goes
		// through one String-returning call, so numbers arrive as text.
		final com.google.gson.stream.JsonToken token = peekToken();
		String value;

		try {
			if (com.google.gson.stream.JsonToken.NULL.equals(token)) {
				delegate.nextNull();
				value = null;
			} else if (com.google.gson.stream.JsonToken.BOOLEAN.equals(token)) {
				value = delegate.nextBoolean() ? "true" : "false";
			} else {
				value = delegate.nextString();
			}
		} catch (final IOException e) {
			throw failed(e);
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
			token = DefaultJsonEngine.convertToken(peekToken());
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
		try {
			delegate.skipValue();
		} catch (final IOException e) {
			throw failed(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws IOException {
		delegate.close();		
	}

	/**
	 * The delegate's next token; an empty or exhausted input peeks as END_DOCUMENT.
	 */
	private com.google.gson.stream.JsonToken peekToken() {
		try {
			return delegate.peek();
		} catch (final EOFException e) {
			return com.google.gson.stream.JsonToken.END_DOCUMENT;
		} catch (final IOException e) {
			throw failed(e);
		}
	}

	/**
	 * Read errors come out unchecked, since the JsonReader methods declare none.
	 */
	private static AmazonClientException failed(final IOException e) {
		return new AmazonClientException("Unable to read JSON: " + e.getMessage(), e);
	}

}
