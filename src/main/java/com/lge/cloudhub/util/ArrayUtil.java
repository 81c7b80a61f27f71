/*
 * Static helpers for Object arrays that treat null as empty, plus Java object serialization of a
 * value to bytes and back. toByteArray and toObject are inverses, and both report failure by
 * returning null rather than throwing.
 */
package com.lge.cloudhub.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ArrayUtil {

	public static boolean empty(Object[] array) {
		return (length(array) < 1);
	}

	public static int length(Object[] array) {
		// Null gives -1, not 0, so empty() is true for both a null and a zero-length array.
		return (array != null) ? array.length : -1;
	}

	public static Object[] merge(Object[] array1, Object[] array2) {
		int c1 = array1 != null ? array1.length : 0;
		int c2 = array2 != null ? array2.length : 0;
		int i = 0;
		int j = 0;

		// A null input adds nothing, so merge(null, null) returns a new zero-length array.
		Object[] merged = new Object[c1 + c2];

		for (; i < c1; i++, j++)
			merged[j] = array1[i];
		for (i = 0; i < c2; i++, j++)
			merged[j] = array2[i];

		return merged;
	}

	public static Object[] copy(Object[] array, int from) {
		int c0 = array != null ? array.length : 0;
		int c1 = c0 - from;
		// Example: length 5 with from 2 copies indices 2 to 4 into a 3-element array; a from past
		// the end yields an empty array.
		Object[] dest = new Object[Math.max(c1, 0)];

		for (int i = 0; i < c1; i++) {
			dest[i] = array[from + i];
		}
		return dest;
	}

	public static byte[] toByteArray(Object obj) {
		byte[] bytes = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;

		try {
			if (obj != null) {
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				// A value that is not Serializable throws here; the catch prints it and null is
				// returned.
				oos.writeObject(obj);
				bytes = bos.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The object stream is closed before the byte stream it wraps.
				if (oos != null)
					oos.close();
				if (bos != null)
					bos.close();
			} catch (Exception e) {

			}
		}

		return bytes;
	}

	public static Object toObject(byte[] bytes) {
		Object obj = null;
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;

		try {
			if (bytes != null) {
				bis = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(bis);
				// Truncated or non-serialized bytes fail here, and the method then returns null.
				obj = ois.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null)
					ois.close();
				if (bis != null)
					bis.close();
			} catch (Exception e) {

			}
		}

		return obj;
	}
}
