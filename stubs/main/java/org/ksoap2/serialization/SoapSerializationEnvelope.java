// Replacement for the ksoap2 library (not served by any registry here): writes the request
// SoapObject as a SOAP 1.1 body and reads the method's result out of the response body.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the parameters are qualified with the method's namespace. */
    public boolean dotNet;

    private SoapObject bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public Object getResponse() {
        return response;
    }

    @Override
    public String write() {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String prefix = dotNet ? "" : "n0:";
        s.append('<').append(prefix).append(bodyOut.name)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.names.size(); i++) {
            String name = bodyOut.names.get(i);
            s.append('<').append(name).append('>').append(escape(String.valueOf(bodyOut.values.get(i))))
                    .append("</").append(name).append('>');
        }
        return s.append("</").append(prefix).append(bodyOut.name).append("></soap:Body></soap:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in)
                    .getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Bad SOAP response: " + e.getMessage(), e);
        }
        if (body == null) throw new IOException("SOAP response without a Body");
        List<Element> content = children(body);
        if (content.isEmpty()) throw new IOException("Empty SOAP Body");
        Element method = content.get(0);
        if ("Fault".equals(method.getLocalName())) {
            Element reason = (Element) method.getElementsByTagName("faultstring").item(0);
            // A fault throws a plain IOException from parse, and so from the transport's call;
            // ksoap2 instead keeps a SoapFault, its IOException subclass, and throws that from
            // getResponse.
            throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
        }
        List<Element> result = children(method);
        // Only the first result element is kept, and a leaf comes back as a plain String; ksoap2
        // gives a SoapPrimitive for a simple value and a Vector when several results come back.
        response = result.isEmpty() ? null : read(result.get(0));
    }

    /** A SoapObject for an element with child elements, else the element's text. */
    private static Object read(Element element) {
        List<Element> children = children(element);
        if (children.isEmpty()) return element.getTextContent();
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child : children) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    /** The element children of parent, in order. */
    private static List<Element> children(Node parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }
}
