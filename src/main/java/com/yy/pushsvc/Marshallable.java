/*
 * Writes grow one heap buffer on demand and reads consume it in order, so fields must be popped in
 * the same sequence and with the same types they were pushed. Nested objects share their parent's
 * buffer: when writing, the child adopts it and the parent takes back whatever buffer the child
 * ended with; when reading, the child advances the shared position. Maps and collections route
 * every element through one push and one pop dispatcher keyed by class.
 */
package com.yy.pushsvc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Little-endian marshalling buffer, base of every message exchanged with the native push library
 * and of the app records kept in the DB, in intent extras and passed over AIDL.
 *
 * Wire format: int32, int64 and byte as is; bytes = int32 length + data (null is written as
 * empty); string16 = uint16 length + bytes; bool = 1 byte; map = int32 count + (key, value)
 * pairs; collection = int32 count + elements. Keys and values are written by their class:
 * Integer int32, Long int64, Byte 1 byte, Boolean 1 byte, String string16 UTF-8,
 * byte[] bytes, Marshallable nested in the same buffer.
 *
 * The type is metadata for the sender (nativeHelper.sendRequest takes it separately) and is not
 * serialised. Reading past the end throws java.nio.BufferUnderflowException.
 */
public class Marshallable {
	/**
	 * Starting size of a write buffer; ensure at least doubles the capacity whenever a push would
	 * overflow.
	 */
	private static final int INITIAL_CAPACITY = 64;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private int mType = 0;
	/**
	 * Null until the first push, reset, unmarshall or marshall(ByteBuffer); popping before that
	 * throws NullPointerException.
	 */
	private ByteBuffer mBuffer = null;

	public Marshallable() {
	}

	public void setType(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Returns the bytes written so far.
	 */
	public byte[] marshall() {
		if (mBuffer == null) {
			return new byte[0];
		}
		byte[] out = new byte[mBuffer.position()];
		// Copies through a duplicate so this buffer's position is untouched and more pushes can
		// follow. With 10 bytes written into a 64-byte buffer, flip limits the copy to bytes 0 to
		// 9 and the result is 10 bytes long.
		ByteBuffer dup = mBuffer.duplicate();
		dup.flip();
		dup.get(out);
		return out;
	}

	/**
	 * Adopts buf as the write target, so a nested object writes into its parent's buffer.
	 */
	public void marshall(ByteBuffer buf) {
		mBuffer = buf;
		mBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Wraps the bytes as the read buffer, positioned at 0.
	 */
	public void unmarshall(byte[] buf) {
		// A null array becomes an empty buffer, so the first pop throws BufferUnderflowException
		// instead of NullPointerException.
		mBuffer = ByteBuffer.wrap(buf == null ? new byte[0] : buf);
		mBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Adopts buf without copying, so reading advances the shared buffer.
	 */
	public void unmarshall(ByteBuffer buf) {
		mBuffer = buf;
		mBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Starts a fresh write buffer; a new one, because a buffer adopted from a parent may still be
	 * shared.
	 */
	public void reset() {
		mBuffer = ByteBuffer.allocate(INITIAL_CAPACITY);
		mBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	public boolean hasRemainingBuffer() {
		return mBuffer != null && mBuffer.hasRemaining();
	}

	private void ensure(int size) {
		if (mBuffer == null) {
			reset();
		}
		// Growth example: with capacity 64 and position 62, pushInt needs 4 bytes but only 2
		// remain, so the new capacity is max(128, 66) = 128. Pushing 200 bytes at position 10
		// gives max(128, 214) = 214.
		if (mBuffer.remaining() < size) {
			int capacity = Math.max(mBuffer.capacity() * 2, mBuffer.position() + size);
			ByteBuffer bigger = ByteBuffer.allocate(capacity);
			bigger.order(ByteOrder.LITTLE_ENDIAN);
			mBuffer.flip();
			bigger.put(mBuffer);
			mBuffer = bigger;
		}
	}

	public void pushByte(byte b) {
		ensure(1);
		mBuffer.put(b);
	}

	public void pushBool(boolean b) {
		pushByte(b ? (byte) 1 : (byte) 0);
	}

	public void pushInt(int i) {
		ensure(4);
		mBuffer.putInt(i);
	}

	public void pushInt64(long l) {
		ensure(8);
		mBuffer.putLong(l);
	}

	public void pushBytes(byte[] bytes) {
		if (bytes == null) {
			bytes = new byte[0];
		}
		ensure(4 + bytes.length);
		mBuffer.putInt(bytes.length);
		mBuffer.put(bytes);
	}

	public void pushString16(String str) {
		// Null and empty strings both become length 0, so a null reads back as an empty string.
		byte[] bytes = (str == null) ? new byte[0] : str.getBytes(UTF8);
		// The limit counts UTF-8 bytes, not chars: 30000 characters of three-byte text is 90000
		// bytes and is rejected.
		if (bytes.length > 0xFFFF) {
			throw new IllegalArgumentException("string16 too long: " + bytes.length);
		}
		ensure(2 + bytes.length);
		// Lengths above 32767 wrap to a negative short, so 40000 is stored as -25536; popString16
		// masks with 0xFFFF to read 40000 back.
		mBuffer.putShort((short) bytes.length);
		mBuffer.put(bytes);
	}

	public <K, V> void pushMap(Map<K, V> map, Class<V> valueClass) {
		if (map == null) {
			pushInt(0);
			return;
		}
		pushInt(map.size());
		for (Map.Entry<K, V> entry : map.entrySet()) {
			K key = entry.getKey();
			pushElement(key, key == null ? valueClass : key.getClass());
			pushElement(entry.getValue(), valueClass);
		}
	}

	public <T> void pushCollection(Collection<T> collection, Class<T> elemClass) {
		if (collection == null) {
			pushInt(0);
			return;
		}
		pushInt(collection.size());
		for (T elem : collection) {
			pushElement(elem, elemClass);
		}
	}

	private void pushElement(Object value, Class<?> clazz) {
		if (clazz == Integer.class) {
			// Null scalars are written as zero or false, so they read back as 0 or false, never
			// null.
			pushInt(value == null ? 0 : (Integer) value);
		} else if (clazz == Long.class) {
			pushInt64(value == null ? 0L : (Long) value);
		} else if (clazz == Byte.class) {
			pushByte(value == null ? 0 : (Byte) value);
		} else if (clazz == Boolean.class) {
			pushBool(value != null && (Boolean) value);
		} else if (clazz == String.class) {
			pushString16((String) value);
		} else if (clazz == byte[].class) {
			pushBytes((byte[]) value);
		} else if (Marshallable.class.isAssignableFrom(clazz)) {
			Marshallable nested = (Marshallable) value;
			if (nested == null) {
				// A null nested value is replaced by a fresh instance made through its no-argument
				// constructor.
				nested = (Marshallable) newInstance(clazz);
			}
			ensure(0);
			nested.marshall(mBuffer);
			// The nested object may have grown the buffer into a new one.
			mBuffer = nested.mBuffer;
		} else {
			throw new IllegalArgumentException("unsupported type " + clazz.getName());
		}
	}

	public byte popByte() {
		return mBuffer.get();
	}

	public boolean popBool() {
		return mBuffer.get() != 0;
	}

	public int popInt() {
		return mBuffer.getInt();
	}

	public long popInt64() {
		return mBuffer.getLong();
	}

	public byte[] popBytes() {
		int len = mBuffer.getInt();
		// The length is checked before allocating, so a corrupt or negative length throws
		// BufferUnderflowException rather than allocating a huge array or hitting
		// NegativeArraySizeException.
		if (len < 0 || len > mBuffer.remaining()) {
			throw new java.nio.BufferUnderflowException();
		}
		byte[] bytes = new byte[len];
		mBuffer.get(bytes);
		return bytes;
	}

	public String popString16(String charsetName) {
		int len = mBuffer.getShort() & 0xFFFF;
		if (len > mBuffer.remaining()) {
			throw new java.nio.BufferUnderflowException();
		}
		byte[] bytes = new byte[len];
		mBuffer.get(bytes);
		return new String(bytes, Charset.forName(charsetName));
	}

	@SuppressWarnings("unchecked")
	public <K, V> Map<K, V> popMap(Class<K> keyClass, Class<V> valueClass) {
		// A TreeMap returns entries in the keys' natural order rather than the order written, and
		// it needs keys that are mutually Comparable.
		Map<K, V> map = new TreeMap<K, V>();
		int count = popInt();
		for (int i = 0; i < count; i++) {
			K key = (K) popElement(keyClass);
			V value = (V) popElement(valueClass);
			map.put(key, value);
		}
		return map;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> Collection<T> popCollection(Class<? extends Collection> collectionClass, Class<T> elemClass) {
		// collectionClass needs a public no-argument constructor, as ArrayList.class has;
		// otherwise newInstance throws IllegalArgumentException.
		Collection<T> collection = (Collection<T>) newInstance(collectionClass);
		int count = popInt();
		for (int i = 0; i < count; i++) {
			collection.add((T) popElement(elemClass));
		}
		return collection;
	}

	private Object popElement(Class<?> clazz) {
		if (clazz == Integer.class) {
			return popInt();
		} else if (clazz == Long.class) {
			return popInt64();
		} else if (clazz == Byte.class) {
			return popByte();
		} else if (clazz == Boolean.class) {
			return popBool();
		} else if (clazz == String.class) {
			return popString16("utf-8");
		} else if (clazz == byte[].class) {
			return popBytes();
		} else if (Marshallable.class.isAssignableFrom(clazz)) {
			Marshallable nested = (Marshallable) newInstance(clazz);
			// The child adopts this same buffer, so whatever it pops advances this object's read
			// position too.
			nested.unmarshall(mBuffer);
			return nested;
		}
		throw new IllegalArgumentException("unsupported type " + clazz.getName());
	}

	private static Object newInstance(Class<?> clazz) {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
		}
	}
}
