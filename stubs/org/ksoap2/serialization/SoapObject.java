/*
 * Stand-in for the ksoap2 library, which no registry serves: only the members the app calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A SOAP call: the method's element and its parameters, in order. */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<String[]>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // The value is turned to text at once, unlike ksoap2, which keeps the object.
        properties.add(new String[]{name, String.valueOf(value)});
        return this;
    }
}
