package com.ibm.json;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

@SuppressWarnings({"rawtypes", "unchecked"})
public class JsonToJava {
	private static String CLASS_NAME = "com.ibm.json.JavaToJson";
	private static final Logger _logger = Logger.getLogger(CLASS_NAME);

    // Only static methods; not meant to be instantiated.
    private JsonToJava() { }

	public static Object deserialize(JSONObject json, Class clazz) {
		// The root path doubles as its $jref key, so a "$jref:this" string anywhere in the graph
		// resolves to the root instance, and "$jref:this.owner" resolves to the object built from
		// the root's "owner" entry.
		return deserialize_r(json, clazz, new HashMap(), "$jref:this");
	}

	/**
	 * Instantiate an object of type <code>clazz</code> populated from <code>json</code>.
	 * 
	 * @param json a hash representing the object.
	 * @param clazz the type of object to instantiate.
	 * @param models objects already created, keyed by their path or $jref value.
	 * @param path the path of <code>json</code> within the object graph.
	 * @return a <code>clazz</code> instance, or null if <code>json</code> is null.
	 */
	public static Object deserialize_r(Object json, Class clazz, Map models, String path) {

		// Null yields null for any target. For a primitive property or field, the later invoke or
		// set rejects it with a wrapped IllegalArgumentException.
		if (json == null) {
			return null;
		}
		
		//-----------------------------------------------------------------
		// Check to see if the json value is already of the correct type...
		//-----------------------------------------------------------------
		if (clazz.isAssignableFrom(json.getClass())) {
			// The input itself is returned, not a converted copy, e.g. a JSONArray for a List
			// target or any value for an Object target.
			return json;
		}
		
		//-----------------------------------------
		// Deserialize a JSON List to a Java Array:
		//-----------------------------------------
		if (clazz.isArray()) {

			if (json instanceof JSONArray) {
				JSONArray array = (JSONArray) json;

				Class componentType = clazz.getComponentType();
				Object newArray = Array.newInstance( componentType, array.size());

				for (int index = 0; index < array.size(); index++) {
					Array.set(newArray, index, deserialize_r(array.get(index), componentType, models, path + "[" + index + "]"));
				}

				return newArray;
			}
			else {
				// not a List, but the field is a java array as welll -- we might as well create an
				// array for it (of length one):
				Class componentType = clazz.getComponentType();
				// A single non-list value for an array type becomes a one-element array, with the
				// element path ending in "[0]".
				Object newArray = Array.newInstance( componentType, 1 );
				Array.set(newArray, 0, deserialize_r(json, componentType, models, path + "[0]"));
				return newArray;
			}
		}

		//-------------------------
		// Deserialize a Boolean...
		//-------------------------
		if (json instanceof Boolean) {

			if (clazz.isPrimitive()) {
				return json;
			}
			if (Boolean.class.isAssignableFrom(clazz)) {
				return json;
			}
			return getInstanceFromValue(clazz, json);
		}

		//-----------------------------------------
		// Deserialize a Number to a Java primitive:
		//-----------------------------------------
		if (json instanceof Number) {

			// Conversion goes through toString, so the value must parse as the target type: Long 3
			// into int gives 3, but Double 3.0 into int or Long 300 into byte throws
			// NumberFormatException.
			if (clazz.isPrimitive()) {
				if (clazz == byte.class) {
					return new Byte(json.toString());
				}
				else if (clazz == short.class) {
					return new Short(json.toString());
				}
				else if (clazz == int.class) {
					return new Integer(json.toString());
				}
				else if (clazz == long.class) {
					return new Long(json.toString());
				}
				else if (clazz == float.class) {
					return new Float(json.toString());
				}
				else {
					return new Double(json.toString());
				}
			}

            // If the field is not a primitive then it must be a Java wrapper for a primitive (or BigDecimal).
			if (Number.class.isAssignableFrom(clazz)) {
				Number num = null;
				try {
					// Wrapper and BigDecimal targets are built from the decimal string via their
					// String constructor. Any failure is rethrown unchecked with only the message.
					Constructor c = clazz.getConstructor(new Class[]{String.class});
					num = (Number) c.newInstance(new Object[]{ json.toString() });
				} catch (SecurityException e) {
					throw new RuntimeException(e.getMessage());
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e.getMessage());
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(e.getMessage());
				} catch (InstantiationException e) {
					throw new RuntimeException(e.getMessage());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e.getMessage());
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getMessage());
				}
				return num;
			}
			return getInstanceFromValue(clazz, json);
		}
		
		//------------------------------------------
		// Deserialize a Java String or $jref value:
		//------------------------------------------
		if (json instanceof String) {
			String jsonStr = (String) json;

			if (jsonStr.startsWith("$jref:")) { // deserialize to an already-unserialized object:
				// An unknown reference gets a fresh no-arg instance under that key. It stays empty
				// unless an object at the matching path is later deserialized.
				Object model = models.get(jsonStr);
				if (model == null) {
					try {
						model = clazz.newInstance();
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e.getMessage(), e);
					} catch (InstantiationException e) {
						throw new RuntimeException(e.getMessage(), e);
					}
					models.put(jsonStr, model);
				}
				return model;
			}
			else { // deserialize to a json String
				return getInstanceFromValue(clazz, jsonStr);
			}
		}
		
		//---------------------------------------------------------------------
		// Deserialize a JSON Hash to a java class...
		//---------------------------------------------------------------------
		if (json instanceof JSONObject) {
			return getInstanceFromJsonObject((JSONObject)json, clazz, models, path);
		}
		
		//-----------------
		// We don't know...
		//-----------------
		throw new RuntimeException("Can't figure out how to create object from value: " + json + ", desired type: " + clazz);
	}

	/**
	 * Instantiate a java bean using <code>value</code>.  The bean must provide
	 * a ctor which takes <code>value</code>.
	 * 
	 * @param clazz a java class - must have a ctor which accepts <code>value</code>.
	 * @param value an object which will be used to call ctor.
	 * @return a new <code>clazz</code> instance constructed by using <code>value</code>.
	 */
	static Object getInstanceFromValue(Class clazz, Object value) {
		Object instance = null;
		try {
			// getConstructor matches the exact runtime class of value, so a constructor taking a
			// supertype such as Object or CharSequence is not found.
			Constructor ctor = clazz.getConstructor(new Class[] { value.getClass() });

			Object[] args = new Object[] { value };
			instance = ctor.newInstance(args);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Attempting to instantiate " + clazz.getName() + " from a " + value.getClass().getName() + " ('" + value + "'):  Failed because " + " does not have a ctor(" + value.getClass().getName() + ")");
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		return instance;
	}

	/**
	 * Instantiate an instance of <code>clazz</code> and set all its public fields and public properties from the
	 * JSONObject <code>jsonMap</code>.
	 * 
	 * @param jsonMap a JSONObject that represents a java object.
	 * @param clazz the class to instantiate and populate from <code>jsonMap</code>.
	 * @return a new <code>clazz</code> instance populated by <code>jsonMap</code>.
	 */
	static Object getInstanceFromJsonObject(JSONObject jsonMap, Class clazz, Map models, String path) {

		// Collections are rejected before any instance is created or registered.
		if (Collection.class.isAssignableFrom(clazz)) {
			throw new RuntimeException("Cannot convert a JSONObject to a Java Collection.");
		}
		
		// Attempt to create a new instance using clazz's no-arg constructor:
		Object instance = models.get(path);
		// An earlier $jref may already have created an empty placeholder for this path; that
		// instance is filled in here, so every reference shares one object.
		if (instance == null) {
			try {
				instance = clazz.newInstance();
			}
			catch (IllegalAccessException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
			catch (InstantiationException e) {
				throw new RuntimeException("Failed to instantiate " + clazz.getName() + " with a no-arg constructor.");
			}
			// Registered before its entries are read, so a $jref back to this object or an
			// ancestor returns this same instance instead of recursing without end.
			models.put(path, instance);
		}

		// Collect all the class's public fields:
		Map /*String->Field*/ fields = new HashMap();
		Field[] fieldz = clazz.getFields();
		for (int z = 0; z < fieldz.length; z++) {
			Field field = fieldz[z];
			if (Modifier.isPublic(field.getModifiers())) {
				fields.put(field.getName(), field);
			}
		}

		// Store a reference to all the writable Java Bean properties on the bean's class:
		Map /*String->PropertyDescriptor*/ beans = null;
		BeanInfo beanInfo = null;
		try {
			beanInfo = Introspector.getBeanInfo(clazz);
		}
		catch (IntrospectionException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		beans = new HashMap();
		PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();
		for (int z = 0; z < props.length; z++) {
			PropertyDescriptor prop = props[z];
			// Only writable properties are kept. A property without a getter is kept only when a
			// public field of the same name exists.
			if (prop.getWriteMethod() == null) {
				continue;
			}
			if (prop.getReadMethod() == null && !fields.containsKey(prop.getName())) {
				continue;
			}
			beans.put(prop.getName(), prop);
		}

		// Recursively handle each entry in the JSONObject:
		for (Iterator iter = jsonMap.keySet().iterator(); iter.hasNext(); ) {
			String key = (String) iter.next();

			// Look for a matching Java bean:
			if (beans.containsKey(key)) {
				PropertyDescriptor prop = (PropertyDescriptor) beans.get(key);

				Object fieldInst = deserialize_r(jsonMap.get(key), prop.getPropertyType(), models, path + "." + key);

				try {
					prop.getWriteMethod().invoke(instance, new Object[] { fieldInst });
				}
				catch (IllegalArgumentException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
				catch (IllegalAccessException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
				catch (InvocationTargetException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			}
			else if (fields.containsKey(key)) {
				try {
					Field field = (Field) fields.get(key);
					field.set(instance, deserialize_r(jsonMap.get(key), field.getType(), models, path + "." + key));
				}
				catch (SecurityException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
				catch (IllegalArgumentException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
				catch (IllegalAccessException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		}
		return instance;
	}

}
