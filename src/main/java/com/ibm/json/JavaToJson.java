package com.ibm.json;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class can be used to convert java objects to JSON.
 * Fields and JavaBean properties that are public are converted
 * into JSON, as long as they can be converted to JSONArray,
 * JSONObject, Number, Boolean, String or null. Object cycles
 * are removed by substituting a $jref value that points to the
 * object that has already been seen in the object tree.
 */
public class JavaToJson {

    /**
     * The prefix used for $jref values
     */
    public static final String JREF_PREFIX = "$jref:";

    /**
     * You can only call static methods in this class, so prevent
     * people from trying to construct a new instance
     */
    private JavaToJson() {
    }


    /**
     * Convert a given object into a JSON value
     *
     * @throws IllegalAccessException If a public field or property accessor of the
     *         object cannot be accessed.
     * @throws IntrospectionException If we cannot introspect on the object to find the properties
     *         then we cannot convert the bean using the JavaBean convention.
     * @throws IllegalArgumentException If a field or property accessor is used with
     *         an unsuitable argument.
     * @throws InvocationTargetException If an exception occurs when accessing the fields or properties
     *         of the input object.
     */
    public static Object serialize(Object o) throws IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException {

        // Paths start at "$jref:this" and grow as values nest. Field b of element 2 of property a
        // gives "$jref:this.a[2].b".
        return serialize_r(o, new IdentityHashMap(), "$jref:this");
    }

    static Object serialize_r(Object o, Map visited, String where) throws IllegalArgumentException, IntrospectionException, IllegalAccessException, InvocationTargetException {

        // Skip null values
        if (o == null) {
            return null;
        }
        // simple types can be returned as is
        if ((o instanceof Boolean) || (o instanceof Number) || (o instanceof JSONObject) || (o instanceof JSONArray)) {
            return o;
        }
        // primitives, strings and enums are returned as strings
        if (o.getClass().isPrimitive() || (o instanceof Character) || (o instanceof String) || o.getClass().isEnum()) {
            return o.toString();
        }
        // handle the maps
        if (o instanceof Map) {
            String jref = (String)visited.get(o);
            if (jref != null) {
                return jref;
            }
            visited.put(o, where);
            Map map = (Map)o;
            JSONObject object = new JSONObject();
            for (Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
                Object key = iter.next();
                // Keys become member names unchanged, and the path appends "." plus the key.
                object.put(key, serialize_r(map.get(key), visited, where+"."+key));
            }
            return object;
        }
        // Does the bean represent a JSONArray?
        if (o.getClass().isArray() || (o instanceof Collection)) {
            Object[] array;
            if (o instanceof Collection) {
                array = ((Collection)o).toArray();
            } else {
                // Array.get boxes the elements of primitive arrays such as int[].
                array = new Object[Array.getLength(o)];
                for (int i=0; i < array.length; i++) {
                    array[i] = Array.get(o, i);
                }
            }
            JSONArray a = new JSONArray();

            // Arrays and collections are never recorded in visited, so the same list reached twice
            // is written out twice.
            for (int i=0; i < array.length; i++) {
                a.add(serialize_r(array[i], visited, where+"["+i+"]"));
            }
            return a;
        }
        // Check to see if we have already seen this object
        else if (visited.containsKey(o)) {
            // A bean seen before yields its first path string instead of its JSON, which breaks
            // cycles. Lookup is by identity, so two distinct but equal beans are both written out.
            return visited.get(o);
        }

        // Remember that we've seen this object
        visited.put(o, where);

        // Does the bean represent a JSONObject?
        JSONObject json = new JSONObject();
        // Stopping at Object.class leaves out getClass() as a property.
        BeanInfo info = Introspector.getBeanInfo(o.getClass(), Object.class);

        Map publicFields = new HashMap();
        Field[] fields = o.getClass().getFields();
        for (int i=0; i < fields.length; i++) {
            Field field = fields[i];
            int modifier = field.getModifiers();
            // Public final fields are never written out as fields.
            if (Modifier.isPublic(modifier) && !Modifier.isFinal(modifier)) {
                publicFields.put(field.getName(), field);
            }
        }
        PropertyDescriptor[] properties = info.getPropertyDescriptors();
        for (int i=0; i < properties.length; i++) {
            PropertyDescriptor prop = properties[i];
            Method reader = prop.getReadMethod();
            Method writer = prop.getWriteMethod();
            if (reader != null && Modifier.isPublic(reader.getModifiers())) {
                // A getter with no setter is written only when a public field of the same name
                // exists.
                if (writer != null || publicFields.containsKey(prop.getName())) {
                    Object val = reader.invoke(o, null);
                    json.put(prop.getName(), serialize_r(val, visited, where+"."+prop.getName()));
                    // Removed so the field is not written a second time below.
                    publicFields.remove(prop.getName());
                }
            }
        }

        // Remaining public fields are read directly.
        for (Iterator iter = publicFields.keySet().iterator(); iter.hasNext(); ) {
            String name = (String)iter.next();
            json.put(name, serialize_r(((Field)publicFields.get(name)).get(o), visited, where + "." + name));
        }
        return json;
    }
}
