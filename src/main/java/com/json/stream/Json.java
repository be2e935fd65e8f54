package com.json.stream;

import com.amazonaws.AmazonClientException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Json {

	/**
	 * volatile so all threads see the current engine. A null engine makes both create methods
	 * throw IllegalStateException.
	 */
	private static volatile JsonEngine engine = new DefaultJsonEngine();

	public static JsonReader createReader(final Reader input) {
		if (engine == null) {
			throw new IllegalStateException("Json engine is unavailable.");
		}
		return engine.createReader(input);
	}

	public static JsonWriter createWriter(final Writer output) {
		if (engine == null) {
			throw new IllegalStateException("Json engine is unavailable.");
		}
		return engine.createWriter(output);
	}

	/**
	 * Reads one flat object into name-to-string pairs. Nested arrays and objects are skipped, JSON
	 * null stores a null value, and the non-empty result is unmodifiable.
	 */
	public static Map readMap(final Reader required) {
		final JsonReader reader = createReader(required);
		try {
			Map result;
			// An empty document gives an empty map instead of an error.
			if (reader.peek() == null) {
				result = Collections.emptyMap();
			} else {
				result = new HashMap();
				reader.beginObject();
				while (reader.hasNext()) {
					final String name = reader.nextName();
					if (reader.isContainer()) {
						reader.skipValue();
					} else {
						final String value = reader.nextValue();
						result.put(name, value);
					}
				}
				reader.endObject();
				reader.close();
				result = Collections.unmodifiableMap(result);
			}

			return result;
		} catch (final IOException e) {
			throw new AmazonClientException("Unable to parse JSON String.", e);
		} finally {
			// Also closes the reader after an empty document or a failure; a second close does
			// nothing.
			try {
				reader.close();
			} catch (final IOException e) {
				// Nothing is left to release.
			}
		}
	}

}
