package com.json.stream;

import java.io.Reader;
import java.io.Writer;

/**
 * Default engine behind Json, built on the delegate reader and writer adapters.
 */
final class DefaultJsonEngine implements JsonEngine {

	/**
	 * A null token and END_DOCUMENT both give null, which callers treat as end of input. Any other
	 * unlisted kind gives UNKNOWN rather than throwing.
	 */
	static JsonToken convertToken(final com.google.gson.stream.JsonToken token) {
		JsonToken result = null;
		if (token != null) {
			switch (token) {
			case BEGIN_ARRAY:
				result = JsonToken.BEGIN_ARRAY;
				break;
			case END_ARRAY:
				result = JsonToken.END_ARRAY;
				break;
			case BEGIN_OBJECT:
				result = JsonToken.BEGIN_OBJECT;
				break;
			case END_OBJECT:
				result = JsonToken.END_OBJECT;
				break;
			case NAME:
				result = JsonToken.FIELD_NAME;
				break;
			case BOOLEAN:
				result = JsonToken.VALUE_BOOLEAN;
				break;
			case NUMBER:
				result = JsonToken.VALUE_NUMBER;
				break;
			case NULL:
				result = JsonToken.VALUE_NULL;
				break;
			case STRING:
				result = JsonToken.VALUE_STRING;
				break;
			case END_DOCUMENT:
				break;
			default:
				result = JsonToken.UNKNOWN;
				break;
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.json.stream.JsonEngine#createReader(java.io.Reader)
	 */
	@Override
	public JsonReader createReader(final Reader reader) {
		return new JsonReaderAdapter(reader);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.json.stream.JsonEngine#createWriter(java.io.Writer)
	 */
	@Override
	public JsonWriter createWriter(final Writer writer) {
		return new JsonWriterAdapter(writer);
	}

}
