/*
 * Stand-in for the ksoap2 library, which no registry serves: only the members the app calls.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/** Writes bodyOut as a SOAP 1.1 envelope and reads the return value of the reply. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public Object bodyOut;
    private Object response;

    /**
     * The version is ignored and SOAP 1.1 is always written; ksoap2 keeps it and picks the
     * envelope namespace from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public String write() {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"").append(ENV).append("\"><SOAP-ENV:Body>");
        xml.append("<n0:").append(call.name).append(" xmlns:n0=\"").append(escape(call.namespace)).append("\">");
        for (String[] property : call.properties) {
            xml.append('<').append(property[0]).append('>').append(escape(property[1]))
                    .append("</").append(property[0]).append('>');
        }
        xml.append("</n0:").append(call.name).append("></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        return xml.toString();
    }

    /** Reads the text of the first element inside the Body's response element. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        int depthOfBody = -1;
        response = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (depthOfBody < 0 && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
                depthOfBody = parser.getDepth();
            } else if (depthOfBody > 0 && parser.getDepth() == depthOfBody + 2) {
                response = parser.nextText();
                return;
            }
        }
    }

    /**
     * Gives the reply text as a String, or null; ksoap2 gives a parsed object such as
     * SoapPrimitive.
     */
    public Object getResponse() {
        return response;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
