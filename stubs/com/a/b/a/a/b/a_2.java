// Stand-in for Gson's com.google.gson.stream.JsonReader, handing on to Gson. Read errors
// (IOException) come out as the unchecked com.amazonaws.AmazonClientException, since the callers declare none; an empty or
// exhausted input peeks as END_DOCUMENT.
package com.a.b.a.a.b;

import com.amazonaws.AmazonClientException;
import com.google.gson.stream.JsonReader;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads JSON tokens from a Reader.
 */
public class a_2 implements Closeable {
    private final JsonReader reader;

    public a_2(Reader in) {
        reader = new JsonReader(in);
    }

    /** beginArray */
    public void a() {
        try {
            reader.beginArray();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** endArray */
    public void b() {
        try {
            reader.endArray();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** beginObject */
    public void c() {
        try {
            reader.beginObject();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** endObject */
    public void d() {
        try {
            reader.endObject();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** hasNext */
    public boolean e() {
        try {
            return reader.hasNext();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** peek */
    public b f() {
        try {
            return b.valueOf(reader.peek().name());
        } catch (EOFException e) {
            return b.END_DOCUMENT;
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** nextName */
    public String g() {
        try {
            return reader.nextName();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** nextString (numbers come back as their text) */
    public String h() {
        try {
            return reader.nextString();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** nextBoolean */
    public boolean i() {
        try {
            return reader.nextBoolean();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** nextNull */
    public void j() {
        try {
            reader.nextNull();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    /** skipValue */
    public void k() {
        try {
            reader.skipValue();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    private static AmazonClientException failed(IOException e) {
        return new AmazonClientException("Unable to read JSON: " + e.getMessage(), e);
    }
}
