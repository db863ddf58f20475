/*
 * Tests envelope encryption through SOFInterface against the server at StandIn.URL. Each test gets
 * a fresh SOFInterface with the SM3/SM2 sign method and SM4 ECB, and encrypts to the server's
 * usage-1 certificate. The tests cover data and file round trips, failure returns, adding a second
 * recipient, and combined signing and enveloping, including a tampered envelope.
 */
package com.garroren;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garroren.constant.Constant;
import com.garroren.po.SOFInterface;
import com.garroren.po.mof.utils.BCCertUtil;
import com.garroren.util.Base64Util;
import com.garroren.util.HttpRequest;
import com.garroren.util.ResponseValUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data and file encryption, recipients and sign-and-envelope through the stand-in. */
class EnvelopeTest {

	/**
	 * The algorithm code passed to SOF_setEncryptMethod and encryptDataAndSigner.
	 */
	private static final long SGD_SM4_ECB = 0x00000401;

	/**
	 * JUnit fills this with a fresh temporary directory for each test.
	 */
	@TempDir
	File dir;

	private SOFInterface sof;
	private String encCert;

	@BeforeEach
	void setUp() {
		sof = StandIn.sof();
		sof.SOF_setSignMethod(Constant.SGD_SM3_SM2);
		sof.SOF_setEncryptMethod(SGD_SM4_ECB);
		// The certificate returned for usage 1 is the recipient of every envelope built below.
		encCert = sof.SOF_getServerCertificateByUsage((short) 1);
	}

	@Test
	void encryptAndDecryptData() {
		byte[] data = "secret data".getBytes();
		String envelope = sof.SOF_encryptData(encCert, data);
		assertArrayEquals(data, sof.SOF_decryptData("container", envelope));

		// An empty certificate gives null, and SOF_getLastError then reports 111112.
		assertNull(sof.SOF_encryptData("", data));
		assertEquals(111112L, sof.SOF_getLastError());
		// Constant.encmeth is static and shared, so this change outlives the test; the next setUp
		// sets the encrypt method again.
		Constant.encmeth = -1L;
		assertNull(sof.SOF_encryptData(encCert, data));
	}

	@Test
	void encryptAndDecryptFile() throws Exception {
		File in = new File(dir, "in.bin");
		File enc = new File(dir, "in.enc");
		File out = new File(dir, "out.bin");
		// Includes a zero byte and 0xff so a binary round trip is checked, not just text.
		byte[] data = { 0, 1, 2, (byte) 0xff, 'x' };
		Files.write(in.toPath(), data);
		assertTrue(sof.SOF_encryptFile(encCert, in.getPath(), enc.getPath()));
		assertTrue(sof.SOF_decryptFile("container", enc.getPath(), out.getPath()));
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));

		// A missing input file, or an input that is not an envelope, makes the call return false
		// rather than throw.
		assertFalse(sof.SOF_encryptFile(encCert, new File(dir, "missing").getPath(), enc.getPath()));
		assertFalse(sof.SOF_decryptFile("container", in.getPath(), out.getPath()));
	}

	@Test
	void addRecipient() throws Exception {
		String other = StandIn.otherCert("CN=Recipient");
		String envelope = sof.SOF_encryptData(encCert, "for two".getBytes());
		// Adds the certificate built for CN=Recipient as a second recipient of an existing
		// envelope.
		String both = sof.SOF_envelopeAddRecip(envelope, other);

		String info = HttpRequest.sendPost(StandIn.URL + "/parseEnvelopedDataForMOF",
				envelopeForm(both));
		BCCertUtil util = new BCCertUtil();
		util.init(Base64Util.getFromBASE64ToByte(encCert));
		// The expected info is encCert's serial, a bar, then 0abc, the serial StandIn.otherCert
		// gives its certificates.
		assertEquals(util.getCertInfo().get("SN") + "|0abc", ResponseValUtil.responseVal(info, "info"));
		// Adding a recipient must not stop the original recipient from opening the envelope.
		assertArrayEquals("for two".getBytes(), sof.SOF_decryptData("container", both));

		String otherOnly = sof.SOF_encryptData(other, "not ours".getBytes());
		// An envelope made only for the other certificate cannot take a new recipient or be
		// decrypted here, so both calls return null.
		assertNull(sof.SOF_envelopeAddRecip(otherOnly, encCert));
		assertNull(sof.SOF_decryptData("container", otherOnly));
	}

	@Test
	void signAndEnvelope() throws Exception {
		// The plaintext is encoded as GBK, and the round trip must return those exact bytes.
		byte[] data = "'3774b196','Wed Feb 09 10:18:22 CST 2022';connectionID:994670465".getBytes("GBK");
		byte[] envelope = sof.encryptDataAndSigner("1", SGD_SM4_ECB, encCert, "", data);
		Map<String, String> opened = sof.DecryptDataAndVerifySigner(envelope);
		// The opened map carries the plaintext as Base64 under plainData and the signer's
		// certificate under cert.
		assertArrayEquals(data, Base64Util.getFromBASE64ToByte(opened.get("plainData")));
		assertEquals(sof.SOF_getServerCertificate(), opened.get("cert"));
		assertEquals(sof.SOF_getServerCertificate(), sof.extractCertFromSignedAndEnvelope(envelope));

		// Flips the lowest bit of the fifth byte from the end to damage the envelope.
		envelope[envelope.length - 5] ^= 1;
		Map<String, String> broken = sof.DecryptDataAndVerifySigner(envelope);
		assertNull(broken.get("plainData"));
		// A damaged envelope yields no plaintext, and respValue is anything but "0".
		assertFalse("0".equals(broken.get("respValue")));
	}

	/**
	 * Builds the form for parseEnvelopedDataForMOF, asking for info type 1 about the given
	 * envelope.
	 */
	private static Map<String, String> envelopeForm(String envelope) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("infoType", "1");
		form.put("envelopedData", envelope);
		return form;
	}
}
