/*
 * Drives SOFInterface against the local HTTP server that StandIn starts, checking instance
 * settings, certificate queries, random bytes, certificate validation, and data and file
 * signatures, some of them checked directly with BouncyCastle as well as through the library. Each
 * test gets its instance from setUp with the SM3/SM2 sign method already set. Several tests write
 * static Constant fields, and those values stay for any test that runs later in the same JVM.
 */
package com.garroren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garroren.constant.Constant;
import com.garroren.po.SOFInterface;
import com.garroren.po.signVerify.SignData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SOFInterface's instance, certificate, random and data / file signing jobs, and SignData, through the stand-in. */
class SofSigningTest {

	/**
	 * Exceeds 10 MiB by 1000 bytes; the tests expect signatures of data this large to verify just
	 * as signatures of short data do.
	 */
	private static final int OVER_10_MIB = 10 * 1024 * 1024 + 1000;

	/**
	 * JUnit makes a new temporary directory for each test and deletes it afterwards, so files
	 * written in one test never reach another.
	 */
	@TempDir
	File dir;

	private SOFInterface sof;

	@BeforeEach
	void setUp() {
		// The first use of StandIn runs its static initializer, which starts the server once on a
		// free port; every later call reuses that URL and the same credentials.
		sof = StandIn.sof();
		sof.SOF_setSignMethod(Constant.SGD_SM3_SM2);
	}

	@Test
	void instanceMethodsAndLastError() {
		assertNotNull(sof);
		// An empty password is expected to give no instance, while the same call with a password,
		// as in StandIn.sof(), gives one.
		assertNull(SOFInterface.SOF_getAppInstance(StandIn.URL, "1", "", "container", "policy"));
		assertEquals(Constant.SGD_SM3_SM2, sof.SOF_getSignMethod().longValue());
		sof.SOF_setEncryptMethod(0x401);
		assertEquals(0x401, sof.SOF_getEncryptMethod());
		// The test writes the static field directly and expects a stored -1 to read back as 0.
		Constant.encmeth = -1L;
		assertEquals(0, sof.SOF_getEncryptMethod());
		// getLastError is expected to report whatever Constant.sorException holds; this value is
		// the code the server's validate answers for a certificate its key did not sign.
		Constant.sorException = 67108872L;
		assertEquals(67108872L, sof.SOF_getLastError());
	}

	@Test
	void certificatesRandomAndValidation() throws Exception {
		String cert = sof.SOF_getServerCertificate();
		// Looking up the "BC" provider only works once it is registered, which CryptoServer's
		// static initializer does when StandIn starts the server.
		X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
				.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(cert)));
		// Usage 1 is expected to give the signing certificate, the same one as the default; on the
		// server only certUsage "2" selects the encryption certificate.
		assertEquals(cert, sof.SOF_getServerCertificateByUsage((short) 1));
		// Info types follow the server's parseCert: 2 gives the serial in lowercase hex, 8 the
		// Base64 DER public key, and 7 the subject name; 3 and -1 fall to its default failure,
		// which the library is expected to return as null.
		assertEquals(x509.getSerialNumber().toString(16), sof.SOF_getCertInfo(cert, 2));
		assertEquals(Base64.getEncoder().encodeToString(x509.getPublicKey().getEncoded()), sof.SOF_getCertInfo(cert, 8));
		assertTrue(sof.SOF_getCertInfo(cert, 7).contains("CN=Stub Signer"));
		assertNull(sof.SOF_getCertInfo(cert, 3));
		assertNull(sof.SOF_getCertInfo(cert, -1));

		// For a length of 0 the server's random field is empty, and handle leaves empty values out
		// of the reply, so null is expected rather than an empty string.
		assertEquals(16, Base64.getDecoder().decode(sof.SOF_genRandom((short) 16)).length);
		assertNull(sof.SOF_genRandom((short) 0));

		// The server's own certificate passes its key check and lies within its validity, so 1 is
		// expected; a certificate from another key fails that check and is expected to give -1.
		assertEquals(1, sof.SOF_validateCert(cert));
		assertEquals(-1, sof.SOF_validateCert(StandIn.otherCert("CN=Other")));
	}

	@Test
	void signAndVerifyData() throws Exception {
		String cert = sof.SOF_getServerCertificate();
		byte[] data = "123".getBytes();
		// Verification must fail for changed data, for a signature over other data, and for an
		// empty signature.
		String signature = sof.SOF_signData(data);
		assertTrue(sof.SOF_verifySignedData(cert, data, signature));
		assertFalse(sof.SOF_verifySignedData(cert, "124".getBytes(), signature));
		assertFalse(sof.SOF_verifySignedData(cert, data, sof.SOF_signData("124".getBytes())));
		assertFalse(sof.SOF_verifySignedData(cert, data, ""));

		// With -1 as the sign method, signing is expected to yield null.
		Constant.signmeth = -1L;
		assertNull(sof.SOF_signData(data));
	}

	@Test
	void signAndVerifyBinaryDataOver10MiBInPieces() throws Exception {
		String cert = sof.SOF_getServerCertificate();
		byte[] data = StandIn.binary(OVER_10_MIB);
		String signature = sof.SOF_signData(data);
		// A plain SM3withSM2 check over the whole array shows that the signature covers exactly
		// these bytes, however the library passed them to the server.
		Signature sm2 = Signature.getInstance("SM3withSM2", "BC");
		sm2.initVerify(CertificateFactory.getInstance("X.509", "BC").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(cert))));
		sm2.update(data);
		assertTrue(sm2.verify(Base64.getDecoder().decode(signature)));
		assertTrue(sof.SOF_verifySignedData(cert, data, signature));
		// Incrementing one byte near the start must break verification.
		data[5]++;
		assertFalse(sof.SOF_verifySignedData(cert, data, signature));
	}

	@Test
	void signAndVerifyFiles() throws Exception {
		String cert = sof.SOF_getServerCertificate();
		File small = new File(dir, "small.txt");
		Files.write(small.toPath(), "small file".getBytes());
		String signature = sof.SOF_signFile(small.getPath());
		assertTrue(sof.SOF_verfySignedFile(cert, small.getPath(), signature));

		File large = new File(dir, "large.bin");
		// The large file is ASCII text, whereas the large data above is random bytes, so large
		// input that decodes as text is covered too.
		Files.write(large.toPath(), StandIn.text(OVER_10_MIB));
		String largeSignature = sof.SOF_signFile(large.getPath());
		assertTrue(sof.SOF_verfySignedFile(cert, large.getPath(), largeSignature));
		// A signature of the small file must not verify the large file or the empty one.
		assertFalse(sof.SOF_verfySignedFile(cert, large.getPath(), signature));

		File empty = new File(dir, "empty.txt");
		empty.createNewFile();
		assertFalse(sof.SOF_verfySignedFile(cert, empty.getPath(), signature));
	}

	@Test
	void signDataHelpersBothPaths() throws Exception {
		String cert = sof.SOF_getServerCertificate();
		// Info type 8 gives the Base64 public key, which the SignData helpers take as their last
		// argument.
		String pk = sof.SOF_getCertInfo(cert, 8);
		String url = StandIn.URL + "/";
		byte[] small = "few bytes".getBytes();
		// The helpers are given the URL with a trailing slash, unlike the URL given to
		// SOFInterface.
		String signature = SignData.SOF_signData(small, url, "1", "password", pk);
		assertTrue(SignData.SOF_verifySignedData(cert, small, signature, url, pk));
		assertFalse(SignData.SOF_verifySignedData(cert, "other".getBytes(), signature, url, pk));

		byte[] large = StandIn.binary(OVER_10_MIB);
		String largeSignature = SignData.SOF_signData(large, url, "1", "password", pk);
		assertTrue(SignData.SOF_verifySignedData(cert, large, largeSignature, url, pk));
		// A helper signature over large data must also verify through SOFInterface.
		assertTrue(sof.SOF_verifySignedData(cert, large, largeSignature));
		// Without a public key, the helper is expected to return null for large data.
		assertNull(SignData.SOF_signData(large, url, "1", "password", null));

		// 8 MiB lies between the short input and OVER_10_MIB, so this covers large data that stays
		// under 10 MiB.
		byte[] onePiece = StandIn.binary(8 * 1024 * 1024);
		assertTrue(SignData.SOF_verifySignedData(cert, onePiece, SignData.SOF_signData(onePiece, url, "1", "password", pk), url, pk));
	}
}
