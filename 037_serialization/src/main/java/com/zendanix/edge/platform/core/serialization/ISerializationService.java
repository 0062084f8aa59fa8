/*
 * Contract for converting objects to JSON or XML text and back, and for registering annotated
 * classes.
 */
package com.zendanix.edge.platform.core.serialization;

public interface ISerializationService {
	String serialize(Object obj, SerializationType type);
	Object deserialize(String xml, SerializationType type);
	void processAnnotation(@SuppressWarnings("rawtypes") Class... classes);
}
