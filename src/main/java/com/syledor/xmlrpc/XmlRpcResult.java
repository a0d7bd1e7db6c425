/*
 * Turns an XML-RPC methodResponse stream into Java values. int and i4 become Integer, boolean
 * becomes Boolean, double becomes Double, base64 becomes byte[], struct becomes a HashMap and
 * array becomes Object[]. Bare text, string and unknown types become String. parse resets both
 * fields first, so one instance can be reused, and error is null exactly when the answer was read
 * as a value.
 */
package com.syledor.xmlrpc;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// A parsed methodResponse: its value, or the text of its fault or of what kept it from being read.
public final class XmlRpcResult {
    private Object value;
    private String error;

    public void parse(InputStream in) {
        value = null;
        error = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // The first nextTag skips the XML declaration and whitespace and lands on the root
            // element.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "methodResponse");
            // The second tag is fault or params. For params one more nextTag steps onto param, so
            // either way the following nextTag reaches the first value element.
            boolean fault = parser.nextTag() == XmlPullParser.START_TAG && parser.getName().equals("fault");
            if (!fault) {
                parser.nextTag();
            }
            parser.nextTag();
            value = readValue(parser);
            if (fault) {
                // A missing faultString member gives the text "null" through String.valueOf.
                error = String.valueOf(((Map<?, ?>) value).get("faultString"));
                value = null;
            }
        } catch (Exception e) {
            // Any parse or conversion failure ends here, such as a non-numeric int or an int past
            // Integer's range.
            error = "Malformed answer: " + e;
        }
    }

    // Reads the value element that the parser stands on and leaves it on the value's end tag.
    private static Object readValue(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "value");
        // An untyped value is a string that keeps its spaces: <value> x </value> gives " x ", and
        // an empty <value></value> gives "".
        String text = "";
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.next();
        }
        // Text before a child element, such as the newline and indent ahead of an array, is
        // dropped.
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            return text;
        }
        String type = parser.getName();
        Object value;
        if (type.equals("struct")) {
            Map<String, Object> struct = new HashMap<>();
            // Each pass starts on <member>: nextTag reaches <name>, nextText reads the name and
            // stops on </name>, nextTag reaches <value>, readValue stops on </value>, and nextTag
            // reaches </member>. The loop ends on </struct>, and a repeated name keeps its last
            // value.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.nextTag();
                String name = parser.nextText();
                parser.nextTag();
                struct.put(name, readValue(parser));
                parser.nextTag();
            }
            value = struct;
        } else if (type.equals("array")) {
            List<Object> array = new ArrayList<>();
            // The first nextTag enters <data>. Each nextTag in the loop finds the next <value> or
            // </data>, and the one after the loop moves to </array>. An empty array gives
            // Object[0].
            parser.nextTag();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                array.add(readValue(parser));
            }
            parser.nextTag();
            value = array.toArray();
        } else {
            text = parser.nextText();
            String s = text.trim();
            // Numbers and booleans are trimmed but strings keep their spaces. Example: <int> 5
            // </int> gives 5, and <boolean>true</boolean> gives false because only 1 is true. The
            // MIME decoder skips line breaks inside base64.
            value = type.equals("int") || type.equals("i4") ? Integer.valueOf(s) : type.equals("boolean") ? (Object) s.equals("1")
                    : type.equals("double") ? Double.valueOf(s) : type.equals("base64") ? Base64.getMimeDecoder().decode(s) : text;
        }
        // Steps from the type's end tag, or from </struct> or </array>, onto </value>, the
        // position callers rely on.
        parser.nextTag();
        return value;
    }

    public Object getValue() {
        return value;
    }

    public String getError() {
        return error;
    }
}
