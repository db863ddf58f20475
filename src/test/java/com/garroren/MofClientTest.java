/*
 * Tests MOFClient built from keyvalue.conf, which is named by the mof.conf system property,
 * against the host at StandIn.URL. The cases cover the settings and certificates loaded at
 * construction, signing and verifying with certificate details, envelopes for one and two
 * certificates, a client with two settings sections, and the codes for a missing file, empty input
 * and an unknown certificate id. Each test that changes mof.conf restores it in a finally block.
 */
package com.garroren;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garroren.po.SOFInterface;
import com.garroren.po.mof.MOFClient;
import com.garroren.po.mof.SysApplicationInfo;
import com.garroren.po.mof.bean.CertIdParams;
import com.garroren.po.mof.bean.CertParams;
import com.garroren.po.mof.bean.MOFVerifyResult;
import com.garroren.po.mof.exception.NewCSSException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** MOFClient with the shipped keyvalue.conf, through the stand-in. */
class MofClientTest {

	private static final String HOST = StandIn.URL.substring("http://".length());

	/**
	 * Built once for the whole class, so tests share its settings and certificates.
	 */
	private static MOFClient client;

	@BeforeAll
	static void setUp() throws Exception {
		// mof.conf must name the settings file before the constructor runs.
		System.setProperty("mof.conf", "keyvalue.conf");
		client = new MOFClient(HOST);
	}

	@Test
	void constructorLoadsSettingsAndCertificates() throws Exception {
		SysApplicationInfo app = client.appsSet.get(0);
		assertEquals("YOUR_CERT_ID", app.getContainName());
		// keyValue is read back as the Base64 of the configured "12345678".
		assertEquals(Base64.getEncoder().encodeToString("12345678".getBytes()), app.getKeyValue());
		assertTrue(certificate(app.getSignCert()).getSubjectX500Principal().getName().contains("CN=Stub Signer"));
		// certSn is the hex serial of the encryption certificate.
		assertEquals(certificate(app.getEncCert()).getSerialNumber(), new BigInteger(app.getCertSn(), 16));
		// Given a full URL, the client keeps it as pathStr with a trailing slash.
		assertEquals(StandIn.URL + "/", new MOFClient(StandIn.URL).pathStr);

		// A missing settings file makes the constructor throw -11100020.
		System.setProperty("mof.conf", "missing.conf");
		try {
			assertCss("-11100020", () -> new MOFClient(HOST));
		} finally {
			System.setProperty("mof.conf", "keyvalue.conf");
		}
	}

	@Test
	void signAndVerify() throws Exception {
		byte[] plain = "3413443413243aaaasasa".getBytes();
		byte[] signed = client.sign("YOUR_CERT_ID", plain).getSignData();
		MOFVerifyResult result = client.verifySign(signed, plain);
		assertTrue(result.isSuccess());
		assertEquals(0, result.getErrorCode());
		X509Certificate cert = certificate(client.appsSet.get(0).getSignCert());
		// The verify result reports the signing certificate's serial as hex and its subject DN.
		assertEquals(cert.getSerialNumber(), new BigInteger(result.getSn(), 16));
		assertTrue(result.getSubjectdn().contains("CN=Stub Signer"));
		// Validity dates come back in the yyyy-MM-dd HH:mm:ss pattern.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cert.getNotAfter()), result.getNotAfter());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cert.getNotBefore()), result.getNotBefore());

		// Data changed after signing fails with -11300011, while empty plaintext is refused before
		// signing with -10701001.
		assertCss("-11300011", () -> client.verifySign(signed, "changed".getBytes()));
		assertCss("-10701001", () -> client.sign("YOUR_CERT_ID", new byte[0]));
	}

	@Test
	void envelopeForOneAndTwoCertificates() throws Exception {
		byte[] plain = "plain text".getBytes();
		byte[] one = client.encryptEnvelop(new CertParams[] { new CertIdParams("YOUR_CERT_ID") }, plain).getEnvelopData();
		assertArrayEquals(plain, client.decryptEnvelop(one).getPlainData());
		// The second certificate id, "other", does not stop this client from opening the envelope.
		byte[] two = client.encryptEnvelop(new CertParams[] { new CertIdParams("YOUR_CERT_ID"), new CertIdParams("other") }, plain)
				.getEnvelopData();
		assertArrayEquals(plain, client.decryptEnvelop(two).getPlainData());

		// An empty array of certificate parameters is rejected with _1090000d.
		assertCss("_1090000d", () -> client.encryptEnvelop(new CertParams[0], plain));
	}

	@Test
	void unmatchedCertificateIdWithTwoSections(@TempDir File dir) throws Exception {
		File conf = new File(dir, "two.conf");
		// The same settings are used for both sections, which differ only in containName.
		String section = "standard=SM2\ncontainIndex=1\nkeyValue=12345678\npolicyname=default\n";
		Files.write(conf.toPath(), ("[a]\ncontainName=first\n" + section + "[b]\ncontainName=second\n" + section).getBytes());
		System.setProperty("mof.conf", conf.getPath());
		MOFClient two;
		try {
			two = new MOFClient(HOST);
		} finally {
			System.setProperty("mof.conf", "keyvalue.conf");
		}
		byte[] plain = "plain".getBytes();
		assertTrue(two.sign("second", plain).isSuccess());
		byte[] envelop = two.encryptEnvelop(new CertParams[] { new CertIdParams("second") }, plain).getEnvelopData();
		assertArrayEquals(plain, two.decryptEnvelop(envelop).getPlainData());
		// Both sections work by their containName, and an id matching neither gives -11300006.
		assertCss("-11300006", () -> two.sign("no_such_cert", plain));

		SOFInterface sof = StandIn.sof();
		// 0x401 is the same value that EnvelopeTest names SGD_SM4_ECB.
		sof.SOF_setEncryptMethod(0x401);
		String envelope = sof.SOF_encryptData(StandIn.otherCert("CN=Other"), plain);
		// An envelope made for a certificate outside the settings also gives -11300006 on
		// decryption.
		assertCss("-11300006", () -> two.decryptEnvelop(Base64.getDecoder().decode(envelope)));
	}

	/**
	 * Parses Base64 DER into an X509Certificate through the BC provider.
	 */
	private static X509Certificate certificate(String b64) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(b64)));
	}

	/**
	 * Asserts that the call throws NewCSSException carrying this code.
	 */
	private static void assertCss(String code, Executable call) {
		assertEquals(code, assertThrows(NewCSSException.class, call).getCode());
	}
}
