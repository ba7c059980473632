// Replacement for the ksoap2 library (not served by any registry here): writes the request
// SoapObject as a SOAP 1.1 body and reads the method's result out of the response body.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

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
        Element method = firstChild(body);
        if (method == null) throw new IOException("Empty SOAP Body");
        if ("Fault".equals(method.getLocalName())) {
            Element reason = (Element) method.getElementsByTagName("faultstring").item(0);
            throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
        }
        Element result = firstChild(method);
        response = result == null ? null : read(result);
    }

    /** A SoapObject for an element with child elements, else the element's text. */
    private static Object read(Element element) {
        Element child = firstChild(element);
        if (child == null) return element.getTextContent();
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = next(child)) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static Element firstChild(Element parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private static Element next(Element element) {
        Node n = element.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }
}
