package com.jalnerix.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.c.c.b.b_2;

/**
 * {@link org.c.c.b.e} 实现，根据 Map<String, String> 和 Map<String, Object> 来判断是
 * <code>multipart/form-data</code> 还是
 * <code>application/x-www-form-urlencoded</code>.
 * <p/>
 * <p>In other words, if the map contains at least one non-String value, it is written as
 * <code>multipart/form-data</code>; 每个 part 交给其他的HttpMessageConverters写出。
 */
public class FormHttpConverter implements org.c.c.b.e {

    /**
     * 64 ASCII characters: '-', '_', the ten digits and both letter cases. This keeps the boundary
     * unchanged by the US-ASCII conversion in writeMultipart.
     */
    private static final byte[] BOUNDARY_CHARS = new byte[]{'-', '_', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '0', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    private final Random random = new Random();


    private Charset charset = Charset.forName("UTF-8");

    private List<org.c.c.j> supportedMediaTypes = new ArrayList<org.c.c.j>();

    private List<org.c.c.b.e<?>> converters = new ArrayList<org.c.c.b.e<?>>();


    public FormHttpConverter() {
        supportedMediaTypes.add(org.c.c.j.d);
        supportedMediaTypes.add(org.c.c.j.m);

        // writePart tries converters in this order and uses the first whose b() accepts the part,
        // so the order decides which converter writes it.
        converters.add(new b_2());
        org.c.c.b.i converter = new org.c.c.b.i();
        converter.a(false);
        converters.add(converter);
        converters.add(new org.c.c.b.h());
    }
    /**
     * Output for one multipart part. Headers gathered through a() are written once, as "Name:
     * value" lines and a blank line, on the first call to b(). Set them before asking for the
     * stream.
     */
    private class RequestOutput implements org.c.c.g {

        private final org.c.c.c headers = new org.c.c.c();

        private final OutputStream outputStream;

        private boolean headersWritten = false;

        public RequestOutput(OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        @Override
        public org.c.c.c a() {
            return (this.headersWritten ? org.c.c.c.a(this.headers) : this.headers);
        }

        @Override
        public OutputStream b() throws IOException {
            writeHeaders();
            return this.outputStream;
        }

        private void writeHeaders() throws IOException {
            if (!this.headersWritten) {
                // A header with several values is written as one line per value.
                for (Map.Entry<String, List<String>> entry : this.headers.entrySet()) {
                    byte[] headerName = toBytes(entry.getKey());
                    for (String headerValueString : entry.getValue()) {
                        byte[] headerValue = toBytes(headerValueString);
                        this.outputStream.write(headerName);
                        this.outputStream.write(':');
                        this.outputStream.write(' ');
                        this.outputStream.write(headerValue);
                        writeCrlf(this.outputStream);
                    }
                }
                // The empty line ends the part's header block; the body starts right after it.
                writeCrlf(this.outputStream);
                this.headersWritten = true;
            }
        }

        /**
         * getBytes with a named charset replaces unmappable characters, so non-ASCII header text
         * does not arrive as given.
         */
        protected byte[] toBytes(String string) {
            try {
                return string.getBytes("US-ASCII");
            }
            catch (UnsupportedEncodingException e) {

                // Every Java platform must support US-ASCII, so this is not expected to be
                // reached.
                throw new IllegalStateException(e);
            }
        }

    }

    @Override
    public boolean a(Class clazz, org.c.c.j mediaType) {
        if (!org.c.d.g.class.isAssignableFrom(clazz)) {
            return false;
        }
        else if (mediaType == null) {
            return true;
        }
        for (org.c.c.j supportedMediaType : a()) {
            // We can't read multipart
            if (!supportedMediaType.equals(org.c.c.j.m) && supportedMediaType.a(mediaType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object b(Class clazz, org.c.c.d inputMessage) throws IOException, org.c.c.b.f {
        return readForm(clazz, inputMessage);
    }

    /**
     * Decodes with the content type's charset, else UTF-8. Pairs split on '&' and only the first
     * '=' splits a pair, so "a=b=c" gives name "a", value "b=c". A pair with no '=' maps its name
     * to null.
     */
    public org.c.d.g<String, String> readForm(Class<? extends org.c.d.g<String, ?>> clazz, org.c.c.d inputMessage)
            throws IOException, org.c.c.b.f {

        org.c.c.j contentType = inputMessage.a().c();
        Charset charset = contentType.e() != null ? contentType.e() : this.charset;
        String body = org.c.d.d.a(new InputStreamReader(inputMessage.b(), charset));
        String[] pairs = org.c.d.i.b(body, "&");
        org.c.d.g<String, String> result = new org.c.d.f<String, String>(pairs.length);
        for (String pair : pairs) {
            int idx = pair.indexOf('=');
            if (idx == -1) {
                result.a(URLDecoder.decode(pair, charset.name()), null);
            }
            else {
                String name = URLDecoder.decode(pair.substring(0, idx), charset.name());
                String value = URLDecoder.decode(pair.substring(idx + 1), charset.name());
                result.a(name, value);
            }
        }
        return result;
    }

    @Override
    public boolean b(Class clazz, org.c.c.j mediaType) {
        if (!org.c.d.g.class.isAssignableFrom(clazz)) {
            return false;
        }
        else if (mediaType == null || org.c.c.j.a.equals(mediaType)) {
            return true;
        }
        for (org.c.c.j supportedMediaType : a()) {
            if (supportedMediaType.b(mediaType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void a(Object requestBody, org.c.c.j requestContentType, org.c.c.g outputMessage) throws IOException, org.c.c.b.g {

        @SuppressWarnings("unchecked")
        org.c.d.g<String, ?> map = (org.c.d.g<String, ?>) requestBody;
        if (!isMultipart(map, requestContentType)) {
            writeForm((org.c.d.g<String, String>) map, requestContentType, outputMessage);
        }
        else {
            writeMultipart((org.c.d.g<String, Object>) map, outputMessage);
        }
    }

    @Override
    public List<org.c.c.j> a() {
        return Collections.unmodifiableList(this.supportedMediaTypes);
    }

    /**
     * An explicit content type decides alone. Otherwise any non-null value that is not a String
     * makes it multipart; null values and an empty map do not.
     */
    private boolean isMultipart(org.c.d.g<String, ?> map, org.c.c.j contentType) {
        if (contentType != null) {
            return org.c.c.j.m.equals(contentType);
        }
        for (String name : map.keySet()) {
            for (Object value : map.get(name)) {
                if (value != null && !(value instanceof String)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected String asText(Object o) {
        return (o instanceof org.c.b.a.e ? ((org.c.b.a.e) o).c() : null);
    }

    public void writeMap(org.c.d.g<String, ?> map, org.c.c.j contentType, org.c.c.g outputMessage)
            throws IOException, org.c.c.b.g {

        if (!isMultipart(map, contentType)) {
            writeForm((org.c.d.g<String, String>) map, contentType, outputMessage);
        }
        else {
            writeMultipart((org.c.d.g<String, Object>) map, outputMessage);
        }
    }
    /**
     * An explicit content type is kept, and its charset is used, falling back to UTF-8. Without
     * one, org.c.c.j.d and UTF-8 are used.
     */
    private void writeForm(org.c.d.g<String, String> formData, org.c.c.j contentType,
                           org.c.c.g message) throws IOException {

        Charset charset;

        if (contentType != null) {
            message.a().a(contentType);
            charset = (contentType.e() != null ? contentType.e() : this.charset);
        }
        else {
            message.a().a(org.c.c.j.d);
            charset = this.charset;
        }

        StringBuilder builder = new StringBuilder();
        // Names follow the map's iteration order and each value repeats its name. {a:["1","2"],
        // b:["x y"]} gives "a=1&a=2&b=x+y", since URLEncoder turns spaces into '+'.
        for (Iterator<String> nameIterator = formData.keySet().iterator(); nameIterator.hasNext();) {
            String name = nameIterator.next();
            for (Iterator<String> valueIterator = formData.get(name).iterator(); valueIterator.hasNext();) {
                String value = valueIterator.next();
                builder.append(URLEncoder.encode(name, charset.name()));
                if (value != null) {
                    builder.append('=');
                    builder.append(URLEncoder.encode(value, charset.name()));
                    if (valueIterator.hasNext()) {
                        builder.append('&');
                    }
                }
            }
            if (nameIterator.hasNext()) {
                builder.append('&');
            }
        }

        byte[] bytes = builder.toString().getBytes(charset.name());
        // The length is the encoded byte count and is set before b() is called. With a
        // RequestOutput, headers set after b() are never written.
        message.a().a(bytes.length);
        org.c.d.d.a(bytes, message.b());
    }

    private void writeMultipart(final org.c.d.g<String, Object> multipartData, org.c.c.g outputMessage)
            throws IOException {

        // A new random boundary is made for each request body.
        byte[] boundary = createBoundary();

        Map<String, String> parameters = Collections.singletonMap("boundary", new String(boundary, "US-ASCII"));

        org.c.c.j contentType = new org.c.c.j(org.c.c.j.m, parameters);
        // The boundary must be in the content type before b() opens the body.
        outputMessage.a().a(contentType);

        writeParts(outputMessage.b(), multipartData, boundary);
        // Closes the body with "--boundary--" CRLF after all parts.
        writeCloseBoundary(boundary, outputMessage.b());
    }

    private void writeParts(OutputStream os, org.c.d.g<String, Object> parts, byte[] boundary) throws IOException {

        // Each value under a name becomes its own part with that name, framed by "--boundary" CRLF
        // before and CRLF after.
        for (Map.Entry<String, List<Object>> entry : parts.entrySet()) {
            String name = entry.getKey();
            for (Object part : entry.getValue()) {
                writeBoundary(boundary, os);
                org.c.c.b_2<?> partEntity = toRequestEntity(part);
                writePart(name, partEntity, os);
                writeCrlf(os);
            }
        }
    }

    private org.c.c.b_2<?> toRequestEntity(Object o) {
        org.c.c.b_2<?> entity;
        if (o instanceof org.c.c.b_2) {
            entity = (org.c.c.b_2<?>) o;
        }
        else {
            entity = new org.c.c.b_2<Object>(o);
        }
        return entity;
    }

    private void writePart(String name, org.c.c.b_2<?> partEntity, OutputStream os) throws IOException {

        Object partBody = partEntity.b();
        Class<?> partType = partBody.getClass();
        org.c.c.c partHeaders = partEntity.a();
        org.c.c.j partContentType;
        // String parts always use text/plain UTF-8 whatever their own headers say. Other parts
        // take their content type from their headers, which may hold none.
        if (partBody instanceof String) {
            partContentType = new org.c.c.j("text",
                    "plain", Charset.forName("utf-8"));
        }
        else {
            partContentType = partHeaders.c();
        }
        for (org.c.c.b.e<?> messageConverter : this.converters) {
            if (messageConverter.b(partType, partContentType)) {
                // A fresh RequestOutput per part, so the name header and the part's own headers
                // are written once, ahead of that part's body.
                org.c.c.g multipartMessage = new RequestOutput(os);
                multipartMessage.a().a(name, asText(partBody));
                if (!partHeaders.isEmpty()) {
                    multipartMessage.a().putAll(partHeaders);
                }
                @SuppressWarnings("unchecked")
                org.c.c.b.e<Object> messageConverterObject = (org.c.c.b.e<Object>) messageConverter;
                messageConverterObject.a(partBody, partContentType, multipartMessage);
                return;
            }
        }

        // Reached when no converter accepts the part, after its boundary line has already gone to
        // the stream.
        throw new org.c.c.b.g("Could not write request: no suitable HttpMessageConverter "
                + "found for request type [" + partType.getName() + "]");
    }

    private void writeBoundary(byte[] boundary, OutputStream os) throws IOException {
        os.write('-');
        os.write('-');
        os.write(boundary);
        writeCrlf(os);
    }

    private void writeCloseBoundary(byte[] boundary, OutputStream os) throws IOException {
        os.write('-');
        os.write('-');
        os.write(boundary);
        os.write('-');
        os.write('-');
        writeCrlf(os);
    }

    protected byte[] createBoundary() {
        // nextInt(11) gives 0 to 10, so the boundary is 30 to 40 bytes; a draw of 4 gives 34.
        byte[] boundary = new byte[random.nextInt(11) + 30];
        for (int i = 0; i < boundary.length; i++) {
            boundary[i] = BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)];
        }
        return boundary;
    }

    /**
     * Multipart lines end with CR LF, not a bare LF.
     */
    private void writeCrlf(OutputStream os) throws IOException {
        os.write('\r');
        os.write('\n');
    }

}
