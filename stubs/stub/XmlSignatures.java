/*
 * Stand-in for the remote XML signing service: not XML-DSig. The element that xpath selects (the
 * document element without one) is serialized by the JDK and signed with SM3withSM2; the signature
 * and certificate go in a <StubSignature> element appended inside it.
 */
package stub;

import static stub.CryptoServer.b64;
import static stub.CryptoServer.ok;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class XmlSignatures {

	private static final String SIGNATURE = "StubSignature";

	static void register() {
		Map<String, CryptoServer.Endpoint> m = CryptoServer.ENDPOINTS;
		m.put("signDataXML", f -> {
			Element target = select(parse(b64(f.get("inData"))), f.get("xpath"));
			target.appendChild(signature(target));
			return ok("signedXML", b64(serialize(target.getOwnerDocument(), false)));
		});
		m.put("signDataXMLDeatch", f -> {
			Element target = select(parse(b64(f.get("inData"))), f.get("xpath"));
			return ok("signatureInfo", b64(serialize(signature(target), true)));
		});
		m.put("verifySignedDataXML", f -> {
			Element target = select(parse(b64(f.get("inData"))), f.get("xpath"));
			Element sig = (Element) target.getLastChild();
			if (sig == null || !SIGNATURE.equals(sig.getNodeName())) {
				return CryptoServer.fail();
			}
			target.removeChild(sig);
			return CryptoServer.verdict(check(target, sig));
		});
		m.put("verifySignedDataXMLDeatch", f -> {
			Element target = select(parse(b64(f.get("inData"))), f.get("xpath"));
			return CryptoServer.verdict(check(target, parse(b64(f.get("signatureInfo"))).getDocumentElement()));
		});
	}

	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static Element select(Document doc, String xpath) throws Exception {
		if (xpath == null) {
			return doc.getDocumentElement();
		}
		Element e = (Element) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODE);
		if (e == null) {
			throw new IllegalArgumentException("no element at " + xpath);
		}
		return e;
	}

	private static byte[] serialize(Node node, boolean omitDeclaration) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new DOMSource(node), new StreamResult(out));
		return out.toByteArray();
	}

	/** The signature element over target, made in target's document. */
	private static Element signature(Element target) throws Exception {
		Document doc = target.getOwnerDocument();
		Element sig = doc.createElement(SIGNATURE);
		Element value = doc.createElement("SignatureValue");
		value.setTextContent(b64(CryptoServer.sign(serialize(target, true))));
		Element cert = doc.createElement("X509Certificate");
		cert.setTextContent(b64(CryptoServer.CERT.getEncoded()));
		sig.appendChild(value);
		sig.appendChild(cert);
		return sig;
	}

	private static boolean check(Element target, Element sig) throws Exception {
		String value = sig.getElementsByTagName("SignatureValue").item(0).getTextContent();
		String cert = sig.getElementsByTagName("X509Certificate").item(0).getTextContent();
		return CryptoServer.verify(CryptoServer.cert(cert).getPublicKey(), serialize(target, true), b64(value));
	}
}
