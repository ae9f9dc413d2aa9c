/*
 * Converts a Serializable object to a single-line Base64 string with Java serialization, and back
 * again.
 */
package com.vellanex.chan.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化的对象存成字符串, 再还原
 */
public final class SerializeUtils {

    private SerializeUtils() {
    }

    public static String serialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        }
        // The bytes are read only after the try block has closed the ObjectOutputStream, which
        // flushes its buffered data. NO_WRAP keeps line breaks out of the text.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deSerialization(String str) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)))) {
            // The object comes back typed as Object; the caller casts it to the type that was
            // stored.
            return in.readObject();
        }
    }
}
