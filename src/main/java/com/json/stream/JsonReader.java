package com.json.stream;

import java.io.IOException;

/**
 * Pull reader over a single JSON document, consumed one token at a time in document order.
 */
public interface JsonReader {

	void beginArray();

	void endArray();

	void beginObject();

	void endObject();

	boolean isContainer();

	boolean hasNext();

	String nextName();

	String nextValue();

	JsonToken peek();

	void skipValue();

	void close() throws IOException;

}
