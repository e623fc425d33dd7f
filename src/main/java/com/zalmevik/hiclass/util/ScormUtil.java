package com.zalmevik.hiclass.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads a SCORM package's imsmanifest.xml. */
public class ScormUtil {

    /**
     * The launch page (href) of the course: the resource that the first item of the default
     * organization points at, else the first resource with an href. Unreadable XML gives "".
     */
    public static String getScormMainPage(String manifestXml) {
        if (manifestXml == null || manifestXml.trim().isEmpty()) {
            return "";
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without it, elements carry no local name and a prefixed manifest matches nothing.
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(manifestXml.trim().getBytes(StandardCharsets.UTF_8)));
            NodeList organizations = byName(doc.getDocumentElement(), "organizations");
            String defaultOrg = organizations.getLength() > 0
                    ? ((Element) organizations.item(0)).getAttribute("default") : "";
            String ref = "";
            NodeList orgs = byName(doc.getDocumentElement(), "organization");
            for (int i = 0; i < orgs.getLength() && ref.isEmpty(); i++) {
                Element org = (Element) orgs.item(i);
                if (!defaultOrg.isEmpty() && !defaultOrg.equals(org.getAttribute("identifier"))) {
                    continue;
                }
                NodeList items = byName(org, "item");
                for (int j = 0; j < items.getLength() && ref.isEmpty(); j++) {
                    ref = ((Element) items.item(j)).getAttribute("identifierref");
                }
            }
            NodeList resources = byName(doc.getDocumentElement(), "resource");
            String first = "";
            for (int i = 0; i < resources.getLength(); i++) {
                Element res = (Element) resources.item(i);
                String href = res.getAttribute("href");
                if (href.isEmpty()) {
                    continue;
                }
                if (!ref.isEmpty() && ref.equals(res.getAttribute("identifier"))) {
                    return href;
                }
                if (first.isEmpty()) {
                    first = href;
                }
            }
            return first;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Elements by local name, with or without a namespace prefix. */
    private static NodeList byName(Element root, String name) {
        NodeList list = root.getElementsByTagName(name);
        if (list.getLength() == 0) {
            list = root.getElementsByTagName("*:" + name);
        }
        return list.getLength() > 0 ? list : root.getElementsByTagNameNS("*", name);
    }
}
