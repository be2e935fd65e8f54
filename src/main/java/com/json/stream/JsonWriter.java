package com.json.stream;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Streaming JSON writer. Every method except close returns this, so calls can be chained.
 */
public interface JsonWriter {

	JsonWriter beginArray() throws IOException;

	JsonWriter value(Number value) throws IOException;

	JsonWriter value(String value);

	JsonWriter value(ByteBuffer value) throws IOException;

	JsonWriter value(boolean value) throws IOException;

	JsonWriter endArray() throws IOException;

	JsonWriter name(String name) throws IOException;

	JsonWriter beginObject() throws IOException;

	JsonWriter endObject() throws IOException;

	void close() throws IOException;

}
