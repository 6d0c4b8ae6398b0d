/*
 * Converts form data held in Spring MultiValueMaps to and from HTTP bodies. Reading accepts only
 * url-encoded bodies and decodes name=value pairs into a LinkedMultiValueMap. For writing,
 * isMultipart picks the format: writeForm builds url-encoded text, while writeMultipart frames
 * each non-null value as a part and hands its body to the first of three built-in converters that
 * accepts it. Each part's headers are collected in a RequestOutput and emitted just before that
 * converter's body bytes, so header setup must finish before getBody() is called.
 */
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

import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;

/**
 * {@link HttpMessageConverter} 实现，根据 Map<String, String> 和 Map<String, Object> 来判断是
 * <code>multipart/form-data</code> 还是
 * <code>application/x-www-form-urlencoded</code>.
 * <p/>
 * <p>In other words, if the map contains at least one non-String value, it is written as
 * <code>multipart/form-data</code>; 每个 part 交给其他的HttpMessageConverters写出。
 */
public class FormHttpConverter implements HttpMessageConverter {

    /**
     * Sixty-four ASCII letters, digits, '-' and '_', from which createBoundary draws each boundary
     * byte; all of them survive the US-ASCII conversion in writeMultipart unchanged.
     */
    private static final byte[] BOUNDARY_CHARS = new byte[]{'-', '_', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '0', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
            't', 'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    private final Random random = new Random();


    /**
     * Default charset for reading bodies and writing url-encoded forms when the content type names
     * none.
     */
    private Charset charset = Charset.forName("UTF-8");

    private List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();

    private List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();


    public FormHttpConverter() {
        supportedMediaTypes.add(MediaType.APPLICATION_FORM_URLENCODED);
        supportedMediaTypes.add(MediaType.MULTIPART_FORM_DATA);

        // writePart tries converters in this order and uses the first whose canWrite() accepts the part,
        // so the order decides which converter writes it.
        converters.add(new ByteArrayHttpMessageConverter());
        StringHttpMessageConverter converter = new StringHttpMessageConverter();
        // Without this, StringHttpMessageConverter adds an Accept-Charset header listing every
        // available charset to each String part.
        converter.setWriteAcceptCharset(false);
        converters.add(converter);
        converters.add(new ResourceHttpMessageConverter());
    }
    /**
     * Output for one multipart part. Headers gathered through getHeaders() are written once, as "Name:
     * value" lines and a blank line, on the first call to getBody(). Set them before asking for the
     * stream.
     */
    private class RequestOutput implements HttpOutputMessage {

        /**
         * Collected until the first getBody(). After that, getHeaders() returns a read-only view,
         * so later changes throw instead of being silently dropped.
         */
        private final HttpHeaders headers = new HttpHeaders();

        private final OutputStream outputStream;

        private boolean headersWritten = false;

        public RequestOutput(OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        @Override
        public HttpHeaders getHeaders() {
            return (this.headersWritten ? HttpHeaders.readOnlyHttpHeaders(this.headers) : this.headers);
        }

        @Override
        public OutputStream getBody() throws IOException {
            writeHeaders();
            return this.outputStream;
        }

        /**
         * Example: Content-Disposition and Content-Type headers become two "Name: value" CRLF
         * lines followed by an empty CRLF line, which separates the part headers from the body the
         * converter writes next. A header with several values gives one line per value.
         */
        private void writeHeaders() throws IOException {
            if (!this.headersWritten) {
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
                writeCrlf(this.outputStream);
                this.headersWritten = true;
            }
        }

        /**
         * US-ASCII is a charset every Java platform must support, so the catch is not expected to
         * run. Characters outside ASCII, such as in a non-ASCII field name, are replaced with '?'.
         */
        protected byte[] toBytes(String string) {
            try {
                return string.getBytes("US-ASCII");
            }
            catch (UnsupportedEncodingException e) {

                throw new IllegalStateException(e);
            }
        }

    }

    @Override
    public boolean canRead(Class clazz, MediaType mediaType) {
        if (!MultiValueMap.class.isAssignableFrom(clazz)) {
            return false;
        }
        else if (mediaType == null) {
            return true;
        }
        for (MediaType supportedMediaType : getSupportedMediaTypes()) {
            // We can't read multipart
            if (!supportedMediaType.equals(MediaType.MULTIPART_FORM_DATA) && supportedMediaType.includes(mediaType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object read(Class clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
        return readForm(clazz, inputMessage);
    }

    /**
     * Decodes with the charset named in the request's Content-Type, or UTF-8 if it names none; the
     * Content-Type header must be present. The clazz argument is not consulted: the result is
     * always a LinkedMultiValueMap in body order.
     */
    public MultiValueMap<String, String> readForm(Class<? extends MultiValueMap<String, ?>> clazz, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {

        MediaType contentType = inputMessage.getHeaders().getContentType();
        Charset charset = contentType.getCharSet() != null ? contentType.getCharSet() : this.charset;
        String body = FileCopyUtils.copyToString(new InputStreamReader(inputMessage.getBody(), charset));
        // Spring's tokenizer trims tokens and drops empty ones, so "a=1&&b" yields two pairs, not
        // three.
        String[] pairs = StringUtils.tokenizeToStringArray(body, "&");
        MultiValueMap<String, String> result = new LinkedMultiValueMap<String, String>(pairs.length);
        for (String pair : pairs) {
            int idx = pair.indexOf('=');
            // A pair without '=' maps its name to a null value, e.g. "flag" gives {flag=[null]}.
            // Repeated names, as in "a=1&a=2", collect both values under one key.
            if (idx == -1) {
                result.add(URLDecoder.decode(pair, charset.name()), null);
            }
            else {
                // Only the first '=' splits, so "k=a=b" gives name k and value "a=b".
                String name = URLDecoder.decode(pair.substring(0, idx), charset.name());
                String value = URLDecoder.decode(pair.substring(idx + 1), charset.name());
                result.add(name, value);
            }
        }
        return result;
    }

    @Override
    public boolean canWrite(Class clazz, MediaType mediaType) {
        if (!MultiValueMap.class.isAssignableFrom(clazz)) {
            return false;
        }
        else if (mediaType == null || MediaType.ALL.equals(mediaType)) {
            return true;
        }
        for (MediaType supportedMediaType : getSupportedMediaTypes()) {
            if (supportedMediaType.isCompatibleWith(mediaType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The body is cast without checking its generic types; when no value forces multipart,
     * writeForm treats every value as a String or null.
     */
    @Override
    public void write(Object requestBody, MediaType requestContentType, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {

        @SuppressWarnings("unchecked")
        MultiValueMap<String, ?> map = (MultiValueMap<String, ?>) requestBody;
        if (!isMultipart(map, requestContentType)) {
            writeForm((MultiValueMap<String, String>) map, requestContentType, outputMessage);
        }
        else {
            writeMultipart((MultiValueMap<String, Object>) map, outputMessage);
        }
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return Collections.unmodifiableList(this.supportedMediaTypes);
    }

    /**
     * An explicit content type decides by equality alone: multipart only if it equals
     * multipart/form-data, else url-encoded. Without one, any non-null, non-String value turns on
     * multipart, e.g. {name=["a"], file=[a Resource]} is multipart while {name=["a", null]} is
     * not.
     */
    private boolean isMultipart(MultiValueMap<String, ?> map, MediaType contentType) {
        if (contentType != null) {
            return MediaType.MULTIPART_FORM_DATA.equals(contentType);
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

    /**
     * Only Resource values supply a filename; for others null is passed, so the
     * Content-Disposition carries just the name.
     */
    protected String getFilename(Object o) {
        return (o instanceof Resource ? ((Resource) o).getFilename() : null);
    }

    public void writeMap(MultiValueMap<String, ?> map, MediaType contentType, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {

        if (!isMultipart(map, contentType)) {
            writeForm((MultiValueMap<String, String>) map, contentType, outputMessage);
        }
        else {
            writeMultipart((MultiValueMap<String, Object>) map, outputMessage);
        }
    }
    /**
     * An explicit content type is kept, and its charset is used, falling back to UTF-8. Without
     * one, application/x-www-form-urlencoded and UTF-8 are used.
     */
    private void writeForm(MultiValueMap<String, String> formData, MediaType contentType,
                           HttpOutputMessage message) throws IOException {

        Charset charset;

        if (contentType != null) {
            message.getHeaders().setContentType(contentType);
            charset = (contentType.getCharSet() != null ? contentType.getCharSet() : this.charset);
        }
        else {
            message.getHeaders().setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            charset = this.charset;
        }

        // Example: {a=["1", "2"], b=[null]} becomes "a=1&a=2&b". Values under one name are joined
        // by '&', a null value leaves the bare name, and names are joined by '&' in map order.
        // URLEncoder turns spaces into '+'.
        StringBuilder builder = new StringBuilder();
        for (Iterator<String> nameIterator = formData.keySet().iterator(); nameIterator.hasNext();) {
            String name = nameIterator.next();
            for (Iterator<String> valueIterator = formData.get(name).iterator(); valueIterator.hasNext();) {
                String value = valueIterator.next();
                builder.append(URLEncoder.encode(name, charset.name()));
                if (value != null) {
                    builder.append('=');
                    builder.append(URLEncoder.encode(value, charset.name()));
                }
                if (valueIterator.hasNext()) {
                    builder.append('&');
                }
            }
            if (nameIterator.hasNext()) {
                builder.append('&');
            }
        }

        byte[] bytes = builder.toString().getBytes(charset.name());
        // The length is the encoded byte count and is set before getBody() is called. With a
        // RequestOutput, headers set after getBody() are never written.
        message.getHeaders().setContentLength(bytes.length);
        FileCopyUtils.copy(bytes, message.getBody());
    }

    /**
     * Writes every part, then the closing delimiter. getBody() is called twice, and both calls
     * must return the same stream for the parts and the close to land in one body.
     */
    private void writeMultipart(final MultiValueMap<String, Object> multipartData, HttpOutputMessage outputMessage)
            throws IOException {

        byte[] boundary = createBoundary();

        Map<String, String> parameters = Collections.singletonMap("boundary", new String(boundary, "US-ASCII"));

        MediaType contentType = new MediaType(MediaType.MULTIPART_FORM_DATA, parameters);
        // The boundary must be in the content type before getBody() opens the body.
        outputMessage.getHeaders().setContentType(contentType);

        writeParts(outputMessage.getBody(), multipartData, boundary);
        writeCloseBoundary(boundary, outputMessage.getBody());
    }

    private void writeParts(OutputStream os, MultiValueMap<String, Object> parts, byte[] boundary) throws IOException {

        // Each non-null value under a name becomes its own part with that name, framed by
        // "--boundary" CRLF before and CRLF after.
        for (Map.Entry<String, List<Object>> entry : parts.entrySet()) {
            String name = entry.getKey();
            for (Object part : entry.getValue()) {
                if (part != null) {
                    writeBoundary(boundary, os);
                    HttpEntity<?> partEntity = toRequestEntity(part);
                    writePart(name, partEntity, os);
                    writeCrlf(os);
                }
            }
        }
    }

    /**
     * Values already wrapped in HttpEntity keep their own headers; bare values get an entity with
     * empty headers.
     */
    private HttpEntity<?> toRequestEntity(Object o) {
        HttpEntity<?> entity;
        if (o instanceof HttpEntity) {
            entity = (HttpEntity<?>) o;
        }
        else {
            entity = new HttpEntity<Object>(o);
        }
        return entity;
    }

    /**
     * String bodies are always labelled text/plain with UTF-8, ignoring any content type on the
     * part. Other bodies use the part's Content-Type, which may be null; converters receive that
     * value in both canWrite and write.
     */
    private void writePart(String name, HttpEntity<?> partEntity, OutputStream os) throws IOException {

        Object partBody = partEntity.getBody();
        Class<?> partType = partBody.getClass();
        HttpHeaders partHeaders = partEntity.getHeaders();
        MediaType partContentType;
        if (partBody instanceof String) {
            partContentType = new MediaType("text",
                    "plain", Charset.forName("utf-8"));
        }
        else {
            partContentType = partHeaders.getContentType();
        }
        // The first converter that accepts the body's runtime class and content type writes the
        // part, e.g. a byte[] goes to the byte array converter, a String to the string converter
        // and a Resource to the resource converter.
        for (HttpMessageConverter<?> messageConverter : this.converters) {
            if (messageConverter.canWrite(partType, partContentType)) {
                HttpOutputMessage multipartMessage = new RequestOutput(os);
                // Content-Disposition is set first and the entity's own headers are copied after
                // it, so an entity carrying a header of the same name replaces the generated
                // value.
                multipartMessage.getHeaders().setContentDispositionFormData(name, getFilename(partBody));
                if (!partHeaders.isEmpty()) {
                    multipartMessage.getHeaders().putAll(partHeaders);
                }
                @SuppressWarnings("unchecked")
                HttpMessageConverter<Object> messageConverterObject = (HttpMessageConverter<Object>) messageConverter;
                // Converters may add their own headers and then ask the RequestOutput for its
                // body, which emits the collected header block ahead of the converter's bytes.
                messageConverterObject.write(partBody, partContentType, multipartMessage);
                return;
            }
        }

        // Reached only when no converter accepts the part, e.g. a body that is neither a byte[], a
        // String nor a Resource.
        throw new HttpMessageNotWritableException("Could not write request: no suitable HttpMessageConverter "
                + "found for request type [" + partType.getName() + "]");
    }

    private void writeBoundary(byte[] boundary, OutputStream os) throws IOException {
        os.write('-');
        os.write('-');
        os.write(boundary);
        writeCrlf(os);
    }

    /**
     * The final delimiter adds "--" after the boundary, e.g. boundary abc closes as "--abc--" and
     * CRLF, marking the end of the parts.
     */
    private void writeCloseBoundary(byte[] boundary, OutputStream os) throws IOException {
        os.write('-');
        os.write('-');
        os.write(boundary);
        os.write('-');
        os.write('-');
        writeCrlf(os);
    }

    /**
     * The length is 30 to 40 bytes, since nextInt(11) yields 0 to 10; each byte is picked
     * uniformly from the 64 allowed characters.
     */
    protected byte[] createBoundary() {
        byte[] boundary = new byte[random.nextInt(11) + 30];
        for (int i = 0; i < boundary.length; i++) {
            boundary[i] = BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)];
        }
        return boundary;
    }

    private void writeCrlf(OutputStream os) throws IOException {
        os.write('\r');
        os.write('\n');
    }

}
