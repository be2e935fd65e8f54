// Stand-in for Gson's com.google.gson.stream.JsonWriter, handing on to Gson. a(String) (value)
// turns an IOException into the unchecked com.amazonaws.AmazonClientException, since its caller declares none.
package com.a.b.a.a.b;

import com.amazonaws.AmazonClientException;
import com.google.gson.stream.JsonWriter;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON tokens to a Writer.
 */
public class c implements Closeable {
    private final JsonWriter writer;

    public c(Writer out) {
        writer = new JsonWriter(out);
    }

    /** beginArray */
    public void a() throws IOException {
        writer.beginArray();
    }

    /** endArray */
    public void b() throws IOException {
        writer.endArray();
    }

    /** beginObject */
    public void c() throws IOException {
        writer.beginObject();
    }

    /** endObject */
    public void d() throws IOException {
        writer.endObject();
    }

    /** name */
    public void b(String name) throws IOException {
        writer.name(name);
    }

    /** value(String) */
    public void a(String value) {
        try {
            writer.value(value);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to write JSON: " + e.getMessage(), e);
        }
    }

    /** value(Number) */
    public void a(Number value) throws IOException {
        writer.value(value);
    }

    /** value(boolean) */
    public void a(boolean value) throws IOException {
        writer.value(value);
    }

    @Override
    public void close() throws IOException {
        writer.close();
    }
}
