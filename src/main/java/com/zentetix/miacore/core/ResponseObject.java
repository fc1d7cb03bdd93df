package com.zentetix.miacore.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The body of an HTTP response, read fully into memory.
 */
public class ResponseObject {

    private final byte[] body;
    private final InputStream inputStream;

    public ResponseObject(byte[] body) {
        this.body = body;
        this.inputStream = body == null ? null : new ByteArrayInputStream(body);
    }

    /**
     * The same stream on every call (callers read it in a loop); null when there was no body.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * The body as UTF-8 text; "" when there was none.
     */
    public String getString() {
        return body == null ? "" : new String(body, Charset.forName("UTF-8"));
    }
}
