/*
 * Tests the stream Json helper: readMap turns a JSON object into a map of its top-level values,
 * and createWriter gives a JsonWriter whose chained calls emit compact JSON into a Writer.
 */
package com.json.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Map;

public class JsonTest {

    @Test
    public void readMapReadsAFlatObjectAndSkipsNestedValues() {
        // The input mixes every value kind, so one map shows how each is kept: scalars as strings,
        // null as a present key, arrays and objects left out.
        Map map = Json.readMap(new StringReader(
                "{\"s\":\"text\",\"n\":42,\"b\":true,\"z\":null,\"a\":[1,{\"x\":2}],\"o\":{\"y\":3}}"));
        assertEquals("text", map.get("s"));
        assertEquals("42", map.get("n"));
        assertEquals("true", map.get("b"));
        assertTrue(map.containsKey("z"));
        assertNull(map.get("z"));
        assertFalse(map.containsKey("a"));
        assertFalse(map.containsKey("o"));
        // Only s, n, b and z remain, proving the nested x and y keys were skipped too.
        assertEquals(4, map.size());
    }

    @Test
    public void readMapOfEmptyInputIsEmpty() {
        assertTrue(Json.readMap(new StringReader("")).isEmpty());
    }

    @Test
    public void writerWritesAnObject() throws Exception {
        StringWriter out = new StringWriter();
        JsonWriter writer = Json.createWriter(out);
        writer.beginObject().name("s").value("text").name("n").value(7).name("b").value(false)
                .name("bytes").value(ByteBuffer.wrap(new byte[]{1, 2, 3}))
                .name("list").beginArray().value(1).endArray().endObject();
        writer.close();
        // A ByteBuffer is written as a Base64 string, so bytes 1, 2, 3 become AQID.
        assertEquals("{\"s\":\"text\",\"n\":7,\"b\":false,\"bytes\":\"AQID\",\"list\":[1]}", out.toString());
    }
}
