// Stand-in for the Flutter engine (Flutter's Android embedding is not served): only the members this project calls.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes null, booleans, numbers, strings, byte arrays, lists and maps as tagged little-endian
 * values, and decodes them back (ints as Integer or Long, floating point as Double).
 */
public class StandardMessageCodec implements MessageCodec<Object> {
  private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7,
      BYTES = 8, LIST = 12, MAP = 13;

  @Override
  public ByteBuffer encodeMessage(Object message) {
    if (message == null) return null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeValue(out, message);
    byte[] bytes = out.toByteArray();
    ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
    buffer.put(bytes);
    return buffer;
  }

  @Override
  public Object decodeMessage(ByteBuffer message) {
    if (message == null) return null;
    message.rewind();
    message.order(ByteOrder.LITTLE_ENDIAN);
    Object value = readValue(message);
    if (message.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    return value;
  }

  private static void writeBytes(ByteArrayOutputStream out, ByteBuffer buffer) {
    out.write(buffer.array(), 0, buffer.position());
  }

  private static void writeSize(ByteArrayOutputStream out, int size) {
    // Sizes always take four bytes here; Flutter's codec puts a size under 254 in one byte, so a
    // two-item list starts 12, 2, 0, 0, 0 here but 12, 2 there.
    writeBytes(out, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size));
  }

  private void writeValue(ByteArrayOutputStream out, Object value) {
    if (value == null) {
      out.write(NULL);
    } else if (value instanceof Boolean) {
      out.write((Boolean) value ? TRUE : FALSE);
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      out.write(INT);
      writeSize(out, ((Number) value).intValue());
    } else if (value instanceof Long) {
      out.write(LONG);
      writeBytes(out, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong((Long) value));
    } else if (value instanceof Number) {
      out.write(DOUBLE);
      // Written without the padding that Flutter's codec puts before a double.
      writeBytes(out, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(((Number) value).doubleValue()));
    } else if (value instanceof CharSequence) {
      out.write(STRING);
      byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
      writeSize(out, bytes.length);
      out.write(bytes, 0, bytes.length);
    } else if (value instanceof byte[]) {
      out.write(BYTES);
      writeSize(out, ((byte[]) value).length);
      out.write((byte[]) value, 0, ((byte[]) value).length);
    } else if (value instanceof List) {
      out.write(LIST);
      writeSize(out, ((List<?>) value).size());
      for (Object item : (List<?>) value) writeValue(out, item);
    } else if (value instanceof Map) {
      out.write(MAP);
      writeSize(out, ((Map<?, ?>) value).size());
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        writeValue(out, entry.getKey());
        writeValue(out, entry.getValue());
      }
    } else {
      throw new IllegalArgumentException("Unsupported value: " + value + " of type " + value.getClass());
    }
  }

  private Object readValue(ByteBuffer buffer) {
    if (!buffer.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    byte type = buffer.get();
    switch (type) {
      case NULL: return null;
      case TRUE: return true;
      case FALSE: return false;
      case INT: return buffer.getInt();
      case LONG: return buffer.getLong();
      case DOUBLE: return buffer.getDouble();
      case STRING: {
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
      }
      case BYTES: {
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes;
      }
      case LIST: {
        int size = buffer.getInt();
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(readValue(buffer));
        return list;
      }
      case MAP: {
        int size = buffer.getInt();
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < size; i++) map.put(readValue(buffer), readValue(buffer));
        return map;
      }
      default: throw new IllegalArgumentException("Message corrupted");
    }
  }
}
