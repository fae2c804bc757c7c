/*
 * Builds and parses the SOAP envelopes of a TR-069 (CWMP) exchange around one DOM document. The
 * no-argument constructor makes an empty document, and one Build method then fills it with an
 * Envelope holding a Header with the cwmp:ID and a Body with a single RPC; toString turns it into
 * text for sending. The string constructor parses a received message, which getMessageID,
 * textOfTag, getParameterStructs and getType then query. Every builder adds its leaf elements
 * through the static helpers, which attach typed attributes and text.
 */
package com.Altabex.altabex.vigormesh.Soap;

import android.content.Context;
import android.util.Pair;

import com.Altabex.altabex.vigormesh.Utilities.TR069Utilities;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class SoapMessage {

    /**
     * Either the document being built or the parsed message; it stays null if a constructor fails,
     * and every later call that uses it then throws NullPointerException.
     */
    private Document xmlDoc;
    /**
     * Gives an empty document for the Build methods. Each builder appends a root Envelope, and a
     * DOM document takes only one root element, so use a fresh instance for each message you
     * build.
     */
    public SoapMessage() {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            xmlDoc = dBuilder.newDocument();
        } catch (Exception ex) {
            System.out.println("Failed to initialize xml parser");
            ex.printStackTrace();
        }
    }

    /**
     * The default factory is not namespace-aware, so prefixed names such as "cwmp:ID" are stored
     * and looked up as literal tag names, which is what the lookups by qualified name below depend
     * on.
     */
    public SoapMessage(String message) {
        try {
            // parse the XML message string
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(message));

            xmlDoc = docBuilder.parse(is);
            // Normalizing merges adjacent text nodes; the whitespace text nodes between elements
            // stay in place, which is why getParameterStructs checks node types and getType has a
            // fallback based on child positions.
            xmlDoc.getDocumentElement().normalize();

        } catch (Exception ex) {
        // Parse errors are only printed, so a malformed message leaves xmlDoc null rather than
        // failing the constructor.
        System.out.println("Failed to initialize xml parser");
            ex.printStackTrace();
        }
    }

    /**
     * The child is created by mDoc, which must be the document that owns parent; appending a node
     * from another document throws a DOMException.
     */
    public void addChild(Element parent, String childName, Document mDoc) {
        Element child = mDoc.createElement(childName);
        parent.appendChild(child);
    }

    /**
     * Adds the value as a text node, so characters such as "<" or "&" are escaped when the
     * document is serialized rather than read as markup.
     */
    public static void addChildWithValue(Element parent, String childName, String value, Document mDoc) {
        Element child = mDoc.createElement(childName);
        Text textNode = mDoc.createTextNode(value);
        child.appendChild(textNode);
        parent.appendChild(child);
    }

    /**
     * Adds a typed leaf. For example, parent download, name "DelaySeconds", attribute "xsi:type"
     * set to "xsd:unsignedInt" and value "0" give <DelaySeconds
     * xsi:type="xsd:unsignedInt">0</DelaySeconds>.
     */
    public static void addChildWithAttributeValue(Element parent, String childName, String attrName, String attrValue, String value, Document mDoc) {
        Element child = mDoc.createElement(childName);
        child.setTextContent(value);
        child.setAttribute(attrName, attrValue);
        parent.appendChild(child);
    }

    /**
     * Adds an empty element with two attributes; if both attribute names are the same, the second
     * value replaces the first.
     */
    public static void addChildWithAttributes(Element parent, String childName, String attr1Name, String attr1Value, String attr2Name, String attr2Value, Document mDoc) {
        Element child = mDoc.createElement(childName);
        child.setAttribute(attr1Name, attr1Value);
        child.setAttribute(attr2Name, attr2Value);
        parent.appendChild(child);
    }

    /**
     * Builds a cwmp:Download RPC that has the device fetch a firmware image named fileName; the
     * context and isConfig arguments are not read here.
     */
    public void BuildDownloadUpgradeFWFileRequest(String id, String fileName, Context context, Boolean isConfig) {
        Element envelope = xmlDoc.createElement("soapenv:Envelope");
        envelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        envelope.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        envelope.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        envelope.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        envelope.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        envelope.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");

        Element header = xmlDoc.createElement("soapenv:Header");
        Element cwmpID = xmlDoc.createElement("cwmp:ID");
        cwmpID.appendChild(xmlDoc.createTextNode(id));
        // Marks the ID header as mandatory, so a SOAP receiver that cannot process it must reject
        // the message instead of ignoring it.
        cwmpID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(cwmpID);
        envelope.appendChild(header);

        Element body = xmlDoc.createElement("soapenv:Body");

        Element download = xmlDoc.createElement("cwmp:Download");
        download.setAttribute("xmlns", "http://schemas.xmlsoap.org/soap/encoding/");

        // Appending the current time in milliseconds gives each upgrade request its own command
        // key.
        String rebootKey = "ManuFirmUpgr_" + Long.toString(System.currentTimeMillis());

        addChildWithValue(download, "CommandKey", rebootKey, xmlDoc);

        // file type and transfer url of the firmware image
        String fileType = "1 Firmware Upgrade Image";
        // fileName is added to a fixed base URL as it is, with no encoding, so it must already be
        // valid in a URL path.
        String address = "http://192.168.1.101/" + fileName;
        addChildWithAttributeValue(download, "FileType", "xsi:type", "xsd:string", fileType, xmlDoc);
        addChildWithAttributeValue(download, "URL", "xsi:type", "xsd:string", address, xmlDoc);
        addChildWithAttributeValue(download, "DelaySeconds", "xsi:type", "xsd:unsignedInt", "0", xmlDoc);

        body.appendChild(download);

        envelope.appendChild(body);

        // The Envelope becomes the document's root only here, after the Header and Body are filled
        // in; a second root on the same document would throw.
        xmlDoc.appendChild(envelope);
    }

    /**
     * Builds a cwmp:Download RPC for a vendor configuration file; isConfig chooses a fixed command
     * key or one stamped with the current time.
     */
    public void BuildDownloadConfigFileRequest(String id, String fileName, Context context, Boolean isConfig) {
        Element envelope = xmlDoc.createElement("soapenv:Envelope");
        envelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        envelope.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        envelope.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        envelope.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        envelope.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        envelope.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");

        Element header = xmlDoc.createElement("soapenv:Header");
        Element cwmpID = xmlDoc.createElement("cwmp:ID");
        cwmpID.appendChild(xmlDoc.createTextNode(id));
        cwmpID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(cwmpID);
        envelope.appendChild(header);

        Element body = xmlDoc.createElement("soapenv:Body");

        Element download = xmlDoc.createElement("cwmp:Download");
        download.setAttribute("xmlns", "http://schemas.xmlsoap.org/soap/encoding/");

        // isConfig is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed.
        if (isConfig) {
            String rebootKey = "ConfigDownload";
            addChildWithValue(download, "CommandKey", rebootKey, xmlDoc);
        } else {
            String rebootKey = "ManuRestore_" + Long.toString(System.currentTimeMillis());
            addChildWithValue(download, "CommandKey", rebootKey, xmlDoc);
        }

        String fileType = "3 Vendor Configuration File";
        String address = "http://192.168.1.101/" + fileName;

        addChildWithAttributeValue(download, "FileType", "xsi:type", "xsd:string", fileType, xmlDoc);
        addChildWithAttributeValue(download, "URL", "xsi:type", "xsd:string", address, xmlDoc);
        addChildWithAttributeValue(download, "DelaySeconds", "xsi:type", "xsd:unsignedInt", "0", xmlDoc);

        body.appendChild(download);
        envelope.appendChild(body);
        xmlDoc.appendChild(envelope);
    }

    /**
     * Builds a cwmp:Upload RPC asking the device to send its configuration file to the fixed base
     * URL, with no file name added; isConfig picks the command key as in the download builder.
     */
    public void BuildUploadConfigFileRequest(String id, Boolean isConfig) {
        Element envelope = xmlDoc.createElement("soapenv:Envelope");
        envelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        envelope.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        envelope.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        envelope.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        envelope.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        envelope.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");

        // set header id
        Element header = xmlDoc.createElement("soapenv:Header");
        Element cwmpID = xmlDoc.createElement("cwmp:ID");
        cwmpID.appendChild(xmlDoc.createTextNode(id));
        cwmpID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(cwmpID);
        envelope.appendChild(header);

        // define content of upload message
        Element body = xmlDoc.createElement("soapenv:Body");
        Element upload = xmlDoc.createElement("cwmp:Upload");
        upload.setAttribute("xmlns", "http://schemas.xmlsoap.org/soap/encoding/");

        // define the command key
        if (isConfig) {
            String rebootKey = "ConfigUpload";
            addChildWithValue(upload, "CommandKey", rebootKey, xmlDoc);
        } else {
            // A true isConfig gives the fixed key "ConfigUpload"; false gives a key stamped with
            // the time, which differs on each call.
            String rebootKey = "ManuBackup_" + Long.toString(System.currentTimeMillis());
            addChildWithValue(upload, "CommandKey", rebootKey, xmlDoc);
        }

        String fileType = "1 Vendor Configuration File";
        String address = "http://192.168.1.101/";
        addChildWithAttributeValue(upload, "FileType", "xsi:type", "xsd:string", fileType, xmlDoc);
        addChildWithAttributeValue(upload, "URL", "xsi:type", "xsd:string", address, xmlDoc);
        addChildWithAttributeValue(upload, "DelaySeconds", "xsi:type", "xsd:unsignedInt", "0", xmlDoc);

        body.appendChild(upload);
        envelope.appendChild(body);

        xmlDoc.appendChild(envelope);
    }


    /**
     * Builds a cwmp:GetParameterValues RPC that asks for every name in names, in list order.
     */
    public void BuildGetParameterRequest(String id, ArrayList<String> names) {
        Element envelope = xmlDoc.createElement("soapenv:Envelope");
        envelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        envelope.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        envelope.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        envelope.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        envelope.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        envelope.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");

        Element header = xmlDoc.createElement("soapenv:Header");
        Element cwmpID = xmlDoc.createElement("cwmp:ID");
        cwmpID.appendChild(xmlDoc.createTextNode(id));
        cwmpID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(cwmpID);
        envelope.appendChild(header);

        Element body = xmlDoc.createElement("soapenv:Body");

        Element parameterNames = xmlDoc.createElement("ParameterNames");
        // The declared array size has to match the number of string children, for example two
        // names give "xsd:string[2]" followed by two <string> elements; an empty list gives "[0]"
        // and no children.
        parameterNames.setAttribute("soap:arrayType", "xsd:string" + "[" + names.size() + "]");
        parameterNames.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding/");

        for (int i = 0; i < names.size(); i++) {
            addChildWithValue(parameterNames, "string", names.get(i), xmlDoc);
        }

        // The RPC element is created after its list is filled and then wraps it, so the list is
        // its only child.
        Element getParameterValues = xmlDoc.createElement("cwmp:GetParameterValues");
        getParameterValues.setAttribute("xmlns:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        getParameterValues.appendChild(parameterNames);

        body.appendChild(getParameterValues);

        envelope.appendChild(body);

        xmlDoc.appendChild(envelope);
    }

    /**
     * Builds a cwmp:SetParameterValues RPC with one ParameterValueStruct for each (name, value)
     * pair, in list order.
     */
    public void BuildSetParameterRequest(String id, ArrayList<Pair<String, String>> pairs) {
        Element envelope = xmlDoc.createElement("soapenv:Envelope");
        envelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        envelope.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        envelope.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        envelope.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        envelope.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        envelope.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");

        Element header = xmlDoc.createElement("soapenv:Header");
        Element cwmpID = xmlDoc.createElement("cwmp:ID");
        cwmpID.appendChild(xmlDoc.createTextNode(id));
        cwmpID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(cwmpID);
        envelope.appendChild(header);

        Element body = xmlDoc.createElement("soapenv:Body");

        Element parameterList = xmlDoc.createElement("ParameterList");
        // As in the get request, the size comes from the list, so three pairs give
        // "cwmp:ParameterValueStruct[3]" and three struct elements.
        parameterList.setAttribute("soap:arrayType", "cwmp:ParameterValueStruct" + "[" + pairs.size() + "]");
        parameterList.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding/");

        for (int i = 0; i < pairs.size(); i++) {
            Element parameterStruct = xmlDoc.createElement("ParameterValueStruct");
            addChildWithAttributeValue(parameterStruct, "Name", "xsi:type", "xsd:string", pairs.get(i).first, xmlDoc);
            // Name is typed xsd:string and Value soap:string; the value text is sent as is, with
            // no type conversion.
            addChildWithAttributeValue(parameterStruct, "Value", "xsi:type", "soap:string", pairs.get(i).second, xmlDoc);
            parameterList.appendChild(parameterStruct);
        }

        Element setParameterValues = xmlDoc.createElement("cwmp:SetParameterValues");
        setParameterValues.setAttribute("xmlns:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        setParameterValues.appendChild(parameterList);

        body.appendChild(setParameterValues);
        envelope.appendChild(body);

        xmlDoc.appendChild(envelope);
    }

    /**
     * Builds the reply to a device's Inform. Unlike the other builders, DOM errors here, such as a
     * second root element, are caught and printed rather than thrown.
     */
    public void BuildInformResponse(String id) {
        try {
            Element envelope = xmlDoc.createElement("soapenv:Envelope");
            // This envelope declares only the soapenv, cwmp, xsd and xsi prefixes, with no
            // encodingStyle attribute on the root; the encoding style is set on the InformResponse
            // element.
            envelope.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
            envelope.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
            envelope.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            envelope.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

            Element header = xmlDoc.createElement("soapenv:Header");
            Element cwmpID = xmlDoc.createElement("cwmp:ID");
            cwmpID.appendChild(xmlDoc.createTextNode(id));
            cwmpID.setAttribute("soapenv:mustUnderstand", "1");
            header.appendChild(cwmpID);
            envelope.appendChild(header);

            Element body = xmlDoc.createElement("soapenv:Body");

            Element informResponse = xmlDoc.createElement("cwmp:InformResponse");
            informResponse.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");

            // MaxEnvelopes is fixed at 1, so the message allows one envelope per message.
            addChildWithValue(informResponse, "MaxEnvelopes", "1", xmlDoc);

            body.appendChild(informResponse);
            envelope.appendChild(body);

            xmlDoc.appendChild(envelope);
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Builds a cwmp:Reboot RPC with the fixed command key "CmdReboot", so every reboot request
     * carries the same key.
     */
    public void BuildRebootRequest(String id) {
        Element envelope = xmlDoc.createElement("soapenv:Envelope");
        envelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/encoding");
        envelope.setAttribute("xmlns:cwmp", "urn:dslforum-org:cwmp-1-0");
        envelope.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        envelope.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        envelope.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        envelope.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");

        Element header = xmlDoc.createElement("soapenv:Header");
        Element cwmpID = xmlDoc.createElement("cwmp:ID");
        cwmpID.appendChild(xmlDoc.createTextNode(id));
        cwmpID.setAttribute("soapenv:mustUnderstand", "1");
        header.appendChild(cwmpID);
        envelope.appendChild(header);

        Element body = xmlDoc.createElement("soapenv:Body");

        //elements of body tag
        Element reboot = xmlDoc.createElement("cwmp:Reboot");
        reboot.setAttribute("xmlns:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");

        String rebootKey = "CmdReboot";
        addChildWithValue(reboot, "CommandKey", rebootKey, xmlDoc);

        body.appendChild(reboot);
        envelope.appendChild(body);

        xmlDoc.appendChild(envelope);
    }

    /**
     * Reads the text of the first cwmp:ID element and trims the whitespace around it; a message
     * without one throws NullPointerException from textOfTag.
     */
    public String getMessageID() {
        return textOfTag("cwmp:ID").trim();
    }

    /**
     * Turns each ParameterValueStruct of a parsed response into a (name, value) pair, in document
     * order. For <ParameterValueStruct><Name>A</Name><Value>1</Value></ParameterValueStruct> the
     * result holds ("A", "1").
     */
    public ArrayList<Pair<String, String>> getParameterStructs() {
        ArrayList<Pair<String, String>> paramList = new ArrayList<Pair<String, String>>();

        // create node list for tag ParameterValueStruct
        NodeList parameterNodeList = xmlDoc.getElementsByTagName("ParameterValueStruct");
        String name = "";
        String value = "";

        // we define a boolean to check if we are accessing a Name or Value tag

        for (int i = 0; i < parameterNodeList.getLength(); i++) {
            // Reset for each struct: the first element child is taken as the name and the second
            // as the value, based only on their order and not on their tag names.
            boolean isName = false;

            // we traverse all children of the ParameterValueStruct node and look for Name text node
            // and then set name = its value, we do the same for Value text node and then return a list of
            // all ParameterValueStruct.
            for (int j = 0; j < parameterNodeList.item(i).getChildNodes().getLength(); j++) {

                String textContent = parameterNodeList.item(i).getChildNodes().item(j).getTextContent();
                // Only element children count, so whitespace text nodes between Name and Value are
                // skipped.
                if (parameterNodeList.item(i).getChildNodes().item(j).getNodeType() == Node.ELEMENT_NODE) {
                    if (isName) {
                        value = textContent;
                        // Stops after the second element, so any further children of the struct
                        // are ignored.
                        break;
                    } else {
                        isName = true;
                        name = textContent;
                    }
                }
            }
            paramList.add(new Pair<String, String>(name, value));

        }
        return paramList;
    }

    /**
     * Returns the text of the first element with this exact tag name, including nested text; if
     * there is no such element, item(0) is null and the call throws NullPointerException.
     */
    public String textOfTag(String tagName) {
        return xmlDoc.getElementsByTagName(tagName).item(0).getTextContent();
    }

    /**
     * Finds the RPC method of a parsed message by the name of its first body element and passes it
     * to TR069Utilities.getMethodType. It looks only for elements literally named "soap:Body".
     */
    public TR069Utilities.RPC_Method getType() {
        Element element = xmlDoc.getDocumentElement();
        if (xmlDoc.getElementsByTagName("soap:Body").item(0).getChildNodes().item(0).getNodeName() != "#text") {
            return TR069Utilities.getMethodType(xmlDoc.getElementsByTagName("soap:Body").item(0).getChildNodes().item(0).getNodeName());
        } else {
            // Fallback for an indented message, where whitespace text nodes sit between elements:
            // the root's children are text(0), Header(1), text(2), Body(3), and the Body's
            // children are text(0), method(1), so item(3) then item(1) reaches the method element.
            return TR069Utilities.getMethodType(element.getChildNodes().item(3).getChildNodes().item(1).getNodeName());
        }
    }

    /**
     * Serializes the whole document as text for sending; if the transform fails, the error is
     * printed and whatever was written so far is returned.
     */
    @Override
    public String toString() {

        StringWriter sw = new StringWriter();

        StreamResult result = new StreamResult(sw);
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            // Leaves out the <?xml ...?> declaration, so the output starts directly with the
            // Envelope element.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            transformer.transform(new DOMSource(xmlDoc), result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A CRLF is always appended after the XML, even when the transform failed and the text
        // before it is empty.
        return sw.toString() + "\r\n";
    }
}
