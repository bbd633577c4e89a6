package com.o2o.hkday.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through Java serialization, so nested maps and lists are copied rather than shared.
 */
public class DeepClone {

	/**
	 * Returns a deep copy of a Serializable object, or null when the object is null or cannot be
	 * serialized.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deepClone(T object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			T copy = (T) in.readObject();
			in.close();
			return copy;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
