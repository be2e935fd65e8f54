package com.json.stream;

import java.io.Reader;
import java.io.Writer;

/**
 * Factory for streaming readers and writers. Json holds one shared instance and creates every
 * reader and writer through it.
 */
public interface JsonEngine {

	/**
	 * Creates a <tt>JsonReader</tt> reading from the specified <tt>Reader</tt>.
	 * 
	 * @param input the source containing a JSON document
	 * @return a new <tt>JsonReader</tt>
	 */
	JsonReader createReader(Reader input);

	/**
	 * Creates a <tt>JsonWriter</tt> writing to the specified <tt>Writer</tt>.
	 * 
	 * @param output
	 *            the writer to write to
	 * @return a new <tt>JsonWriter</tt>
	 */
	JsonWriter createWriter(Writer output);
}
