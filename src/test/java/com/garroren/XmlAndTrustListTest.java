/*
 * Signs XML with SOFInterface in enveloped and detached form against the local server, with or
 * without a node path. Changed content and a mismatched path must both fail verification. It then
 * stores, lists, reads and deletes certificate trust lists, which the server keeps in one map for
 * the whole process.
 */
package com.garroren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garroren.constant.Constant;
import com.garroren.po.SOFInterface;
import com.garroren.util.Base64Util;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** XML signing and certificate trust lists through the stand-in. */
class XmlAndTrustListTest {

	/**
	 * Every character is ASCII, so its GBK and UTF-8 bytes are the same, which lets the test
	 * decode the signed result as UTF-8.
	 */
	private static final String XML = "<PARAM><DBID>35</DBID><SEQUENCE>atgtca</SEQUENCE><PurchaseOrder><Company>Widgets.Org</Company>"
			+ "<Product>A large widget</Product><Amount>$16.50</Amount><Due>16 January 2010</Due></PurchaseOrder></PARAM>";
	/**
	 * The node the signature covers; passing null signs without a path.
	 */
	private static final String PATH = "/PARAM/PurchaseOrder";

	private SOFInterface sof;

	@BeforeEach
	void setUp() {
		sof = StandIn.sof();
		sof.SOF_setSignMethod(Constant.SGD_SM3_SM2);
	}

	@Test
	void signedXml() throws Exception {
		byte[] xml = XML.getBytes("GBK");
		String signed = sof.signDataXML(xml, PATH);
		assertTrue(sof.verifySignedDataXML(signed, PATH));
		assertTrue(sof.verifySignedDataXML(sof.signDataXML(xml, null), null));
		// A signature made without a path must fail when it is checked against a path.
		assertFalse(sof.verifySignedDataXML(sof.signDataXML(xml, null), PATH));
		// The enveloped result is Base64 of the signed XML text; editing the amount inside it must
		// break verification.
		String changed = new String(Base64Util.getFromBASE64ToByte(signed), "UTF-8").replace("$16.50", "$99.00");
		assertFalse(sof.verifySignedDataXML(Base64Util.getBASE64(changed.getBytes("UTF-8")), PATH));

		// Constant is static, so this -1 remains for later tests unless something resets it.
		Constant.signmeth = -1L;
		assertNull(sof.signDataXML(xml, PATH));
		assertNull(sof.signDataXMLDeatch(xml, PATH));
	}

	@Test
	void detachedXmlSignature() throws Exception {
		byte[] xml = XML.getBytes("GBK");
		String signature = sof.signDataXMLDeatch(xml, PATH);
		assertTrue(sof.verifySignedDataXMLDeatch(xml, signature, PATH));
		assertTrue(sof.verifySignedDataXMLDeatch(xml, sof.signDataXMLDeatch(xml, null), null));
		assertFalse(sof.verifySignedDataXMLDeatch(XML.replace("$16.50", "$99.00").getBytes("GBK"), signature, PATH));
		// With no path, the signature covers the whole document, so changing an element outside
		// the PurchaseOrder node must still fail.
		assertFalse(sof.verifySignedDataXMLDeatch(XML.replace("atgtca", "ccc").getBytes("GBK"), sof.signDataXMLDeatch(xml, null), null));
	}

	@Test
	void trustLists() {
		assertTrue(sof.SOF_setCertTrustList("first", "cert-one"));
		assertTrue(sof.SOF_setCertTrustList("second", "cert-two"));
		// The server's map keeps insertion order and lives for the whole process, so other names
		// may also be present; wrapping the list in bars makes the check match whole names in
		// sequence.
		assertTrue(("|" + sof.SOF_getCertTrustListAltNames() + "|").contains("|first|second|"));
		assertEquals("cert-two", sof.SOF_getCertTrustList("second"));
		assertTrue(sof.SOF_delCertTrustList("first"));
		assertFalse(("|" + sof.SOF_getCertTrustListAltNames() + "|").contains("|first|"));
		assertNull(sof.SOF_getCertTrustList("first"));
		assertFalse(sof.SOF_delCertTrustList("unknown"));
		// An empty name is expected to be refused.
		assertFalse(sof.SOF_setCertTrustList("", "cert"));
	}
}
