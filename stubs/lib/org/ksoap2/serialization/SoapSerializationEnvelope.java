// Stand-in for the ksoap2 SOAP client library: only the members this app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/** Writes the request as a SOAP 1.1 envelope and reads the reply's single result back. */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * Nothing in this stub reads this flag, so the request is always written the same way; in
     * ksoap2 it changes how the request is written.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The result element of the reply (the only child of the method's response), or null when it has none. */
    public Object getResponse() {
        return bodyIn;
    }

    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name);
            if (property.value == null) {
                xml.append(" i:null=\"true\" />");
            } else {
                xml.append(" i:type=\"d:").append(xsdType(property.value)).append("\">")
                        .append(escape(property.value.toString())).append("</").append(property.name).append('>');
            }
        }
        xml.append("</").append(request.name).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    public void read(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = child(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
        } catch (Exception e) {
            throw new IOException("not a SOAP reply", e);
        }
        Element response = body == null ? null : child(body, null);
        if (response == null) {
            throw new IOException("a SOAP reply without a body");
        }
        // A fault is thrown here, during the transport's call; ksoap2 keeps it as the envelope's
        // bodyIn and throws it from getResponse.
        if (response.getLocalName().equals("Fault")) {
            Element faultString = child(response, "faultstring");
            throw new SoapFault(faultString == null ? "SOAP fault" : faultString.getTextContent());
        }
        Element result = child(response, null);
        // Any result becomes a SoapPrimitive of its whole text, even one with child elements, for
        // which ksoap2 would give a SoapObject.
        bodyIn = result == null ? null : new SoapPrimitive(result.getNamespaceURI(), result.getLocalName(), result.getTextContent());
    }

    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Double) return "double";
        return "string";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
