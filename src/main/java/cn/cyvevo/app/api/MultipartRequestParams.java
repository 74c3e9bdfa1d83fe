/*
 * Collects the fields of a multipart POST for MultipartRequest, which reads both package-private
 * collections directly when it builds the body. texts keeps one value per key in insertion order,
 * while files keeps every part added, duplicate keys included.
 */
package cn.cyvevo.app.api;

import android.graphics.Bitmap;

import cn.cyvevo.app.utils.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Text fields and file parts of a multipart/form-data POST, sent by MultipartRequest.
 */
public class MultipartRequestParams {

    /**
     * A second put with the same key replaces the value but keeps the key's first position.
     */
    final Map<String, String> texts = new LinkedHashMap<String, String>();
    final List<FilePart> files = new ArrayList<FilePart>();

    static class FilePart {
        final String key;
        final byte[] data;
        final String fileName;
        final String contentType;

        FilePart(String key, byte[] data, String fileName, String contentType) {
            this.key = key;
            this.data = data;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

    public void putAll(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * A null value is sent as an empty field.
     */
    public void put(String key, String value) {
        texts.put(key, value == null ? "" : value);
    }

    /**
     * The bitmap is sent as JPEG and recycled.
     */
    public void put(String key, Bitmap bmp, String fileName, String contentType) throws IOException {
        // If converting the bitmap throws, the exception propagates and no part is added.
        put(key, BitmapUtils.bmpToByteArray(bmp), fileName, contentType);
    }

    public void put(String key, byte[] data, String fileName, String contentType) {
        files.add(new FilePart(key, data, fileName, contentType));
    }
}
