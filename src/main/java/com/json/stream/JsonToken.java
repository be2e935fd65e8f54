package com.json.stream;

/**
 * A possible JSON token.
 */
public enum JsonToken {

	/**
	 * The start of JSON array.
	 */
	BEGIN_ARRAY,

	/**
	 * The end of JSON array.
	 */
	END_ARRAY,

	/**
	 * The start of JSON object.
	 */
	BEGIN_OBJECT,

	/**
	 * The end of JSON object.
	 */
	END_OBJECT,

	/**
	 * The object property's name.
	 */
	FIELD_NAME,

	/**
	 * A boolean value.
	 */
	VALUE_BOOLEAN,

	/**
	 * A <tt>null</tt> value.
	 */
	VALUE_NULL,

	/**
	 * A number value.
	 */
	VALUE_NUMBER,

	/**
	 * A string value.
	 */
	VALUE_STRING,

	/**
	 * an unknown value.
	 */
	UNKNOWN;

}
