/*
 * Checks that JavaToJson turns Java objects into JSON objects and that JsonToJava rebuilds them.
 * Node has getter and setter pairs plus a public array field, and links two instances through
 * child and parent to form a cycle. Mark has only public fields of primitive array and char type.
 */
package com.ibm.json;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.json.java.JSONObject;

import java.io.StringWriter;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class JsonRoundTripTest {

    public static class Node {
        private String name;
        private int size;
        private Node child;
        private Node parent;
        public String[] tags;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }
        public Node getChild() { return child; }
        public void setChild(Node child) { this.child = child; }
        public Node getParent() { return parent; }
        public void setParent(Node parent) { this.parent = parent; }
    }

    public static class Mark {
        public int[] sizes = {1, 2};
        public char letter = 'x';
    }

    @Test
    void primitiveArraysAndCharactersAreValues() throws Exception {
        JSONObject json = (JSONObject) JavaToJson.serialize(new Mark());
        // The int array is expected as a JSON list of numbers, and the char as a one-letter
        // string.
        assertEquals(Arrays.asList(1, 2), json.get("sizes"));
        assertEquals("x", json.get("letter"));
    }

    @Test
    void cycleGoesToTextAndBack() throws Exception {
        Node root = new Node();
        root.setName("root");
        root.setSize(3);
        root.tags = new String[] {"a", "b"};
        Node child = new Node();
        child.setName("child");
        child.setParent(root);
        root.setChild(child);

        StringWriter text = new StringWriter();
        ((JSONObject) JavaToJson.serialize(root)).serialize(text, true);
        // The child's link back to the root is expected to be written as a reference string
        // instead of the root again, which keeps the cycle from recursing without end.
        assertTrue(text.toString().contains("\"parent\":\"$jref:this\""), text.toString());

        Node back = (Node) JsonToJava.deserialize(JSONObject.parse(text.toString()), Node.class);
        assertEquals("root", back.getName());
        assertEquals(3, back.getSize());
        assertArrayEquals(new String[] {"a", "b"}, back.tags);
        assertEquals("child", back.getChild().getName());
        // Deserializing resolves the reference to the very object being built, so the cycle is
        // restored by identity.
        assertSame(back, back.getChild().getParent());
        assertNull(back.getParent());
    }
}
