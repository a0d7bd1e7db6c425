/*
 * Serialises a method call as XML-RPC through an XmlWriter, choosing each value's tag from its
 * Java type and recursing into arrays and maps. Markup is printed raw, and only names and scalar
 * texts go through the writer's escaping. It writes no XML declaration and never flushes, so the
 * caller must flush or close the writer.
 */
package com.syledor.xmlrpc;

import java.util.Base64;
import java.util.Map;

public final class XmlRpcWriter {
    private final XmlWriter writer;

    public XmlRpcWriter(XmlWriter writer) {
        this.writer = writer;
    }

    public void writeCall(String methodName, Object[] params) {
        writer.print("<methodCall>");
        element("methodName", methodName);
        writer.print("<params>");
        // A null params array writes an empty <params></params>.
        for (Object param : params == null ? new Object[0] : params) {
            writer.print("<param>");
            writeValue(param);
            writer.print("</param>");
        }
        writer.print("</params></methodCall>");
    }

    private void writeValue(Object value) {
        writer.print("<value>");
        // Only Object[] counts as an array. A List or an int[] falls to the last branch and is
        // written as a string of its toString.
        if (value instanceof Object[]) {
            writer.print("<array><data>");
            for (Object item : (Object[]) value) {
                writeValue(item);
            }
            writer.print("</data></array>");
        } else if (value instanceof Map) {
            writer.print("<struct>");
            for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
                writer.print("<member>");
                // Members follow the map's iteration order, and a null key throws
                // NullPointerException.
                element("name", member.getKey().toString());
                writeValue(member.getValue());
                writer.print("</member>");
            }
            writer.print("</struct>");
        } else if (value instanceof byte[]) {
            element("base64", Base64.getEncoder().encodeToString((byte[]) value));
        } else if (value instanceof Boolean) {
            element("boolean", (Boolean) value ? "1" : "0");
        } else {
            // Only Integer and Double get numeric tags: 5L is written as <string>5</string>, and a
            // null value throws at toString.
            element(value instanceof Integer ? "int" : value instanceof Double ? "double" : "string", value.toString());
        }
        writer.print("</value>");
    }

    private void element(String tag, String text) {
        writer.print("<" + tag + ">");
        writer.text(text);
        writer.print("</" + tag + ">");
    }
}
