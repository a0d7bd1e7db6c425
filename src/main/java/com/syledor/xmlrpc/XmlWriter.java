/*
 * A PrintWriter whose text method escapes &, < and >, replacing & first so the added entities are
 * not escaped twice.
 */
package com.syledor.xmlrpc;

import java.io.PrintWriter;
import java.io.Writer;

public final class XmlWriter extends PrintWriter {
    public XmlWriter(Writer writer) {
        super(writer);
    }

    public void text(String text) {
        print(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }
}
