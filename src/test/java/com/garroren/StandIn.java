package com.garroren;

import com.garroren.po.SOFInterface;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import stub.CryptoServer;

/** Starts the stand-in server of stubs/ once for all tests; makes certificates of other keys and test data. */
public final class StandIn {

	public static final String URL;

	static {
		try {
			// Port 0 lets the system pick a free port. The static block runs once per JVM, so all
			// test classes share this server.
			URL = "http://127.0.0.1:" + CryptoServer.start(0).getAddress().getPort();
		} catch (Exception e) {
			// A failed start surfaces as a class init error in the first test that touches
			// StandIn.
			throw new ExceptionInInitializerError(e);
		}
	}

	public static SOFInterface sof() {
		return SOFInterface.SOF_getAppInstance(URL, "1", "password", "container", "policy");
	}

	/** A self-signed SM3withSM2 certificate of a new key, as Base64 DER. */
	public static String otherCert(String subject) throws Exception {
		// Security.addProvider does nothing if BC is already installed, so calling this again adds
		// no second copy.
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", "BC");
		gen.initialize(new ECGenParameterSpec("sm2p256v1"));
		KeyPair keys = gen.generateKeyPair();
		X500Name name = new X500Name(subject);
		long now = System.currentTimeMillis();
		// The certificate is valid from a minute ago for one day, so a failed validation comes
		// from the signing key, not the dates.
		X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(
				new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(0xABC), new Date(now - 60000), new Date(now + 86400000L), name, keys.getPublic())
						.build(new JcaContentSignerBuilder("SM3withSM2").setProvider("BC").build(keys.getPrivate())));
		return Base64.getEncoder().encodeToString(cert.getEncoded());
	}

	/** n random bytes (the same for the same n), most runs of them no valid text in any charset. */
	public static byte[] binary(int n) {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	/** n bytes of ASCII text. */
	public static byte[] text(int n) {
		byte[] b = new byte[n];
		Arrays.fill(b, (byte) 'a');
		// This needs n of at least 1, because n = 0 throws ArrayIndexOutOfBoundsException.
		b[n - 1] = 'z';
		return b;
	}
}
