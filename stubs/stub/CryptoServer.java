/*
 * Stand-in for the remote cryptographic services (signing and verification, timestamps, crypto
 * card, password device) that the library calls. It is not the real service: one SM2 key and its
 * self-signed certificates serve every container and key index, one certificate for signing
 * (certUsage 1) and one for encryption (certUsage 2), and the work is done with BouncyCastle.
 * Replies are "key=value&..." with URL-encoded values and always a respValue.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** The HTTP server, the shared key and certificates, and the signing service's endpoints. */
public class CryptoServer {

	/** One endpoint: the decoded form in, the reply fields out; any exception answers FAIL. */
	interface Endpoint {
		Map<String, String> call(Map<String, String> form) throws Exception;
	}

	static final String FAIL = "1";
	static final SecureRandom RANDOM = new SecureRandom();
	static final Map<String, Endpoint> ENDPOINTS = new HashMap<String, Endpoint>();
	static final KeyPair KEYS;
	static final X509Certificate CERT;
	static final X509Certificate ENC_CERT;
	static final X509Certificate TSA_CERT;

	/** Data gathered by the Init / Update steps of a chain, under the hashValue last returned. */
	private static final Map<String, ByteArrayOutputStream> CHAINS = new HashMap<String, ByteArrayOutputStream>();
	private static final Map<String, String> TRUST_LISTS = new LinkedHashMap<String, String>();

	static {
		try {
			Security.addProvider(new BouncyCastleProvider());
			KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", "BC");
			gen.initialize(new ECGenParameterSpec("sm2p256v1"));
			KEYS = gen.generateKeyPair();
			CERT = selfSigned("Stub Signer", false);
			ENC_CERT = selfSigned("Stub Encryption", false);
			TSA_CERT = selfSigned("Stub TSA", true);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		registerSigning();
		Envelopes.register();
		XmlSignatures.register();
		TimeStamps.register();
		Devices.register();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		start(port);
		System.out.println("Stand-in crypto services listening on http://127.0.0.1:" + port + "/");
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// No executor is set: every request runs on the server's one thread, so the state needs no lock.
		server.createContext("/", CryptoServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex) {
		try {
			Endpoint endpoint = ENDPOINTS.get(ex.getRequestURI().getPath().substring(1));
			if (endpoint == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			Map<String, String> reply;
			try {
				reply = endpoint.call(parseForm(readAll(ex.getRequestBody())));
			} catch (Exception e) {
				reply = fail();
			}
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : reply.entrySet()) {
				if (e.getValue() != null && e.getValue().length() > 0) {
					body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			byte[] out = body.toString().getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[65536];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	static Map<String, String> parseForm(byte[] body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body, "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** A reply of respValue 0 and the given key, value pairs. */
	static Map<String, String> ok(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("respValue", "0");
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, String> fail() {
		return code(FAIL);
	}

	static Map<String, String> code(Object respValue) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("respValue", String.valueOf(respValue));
		return m;
	}

	static byte[] b64(String s) {
		return Base64.getDecoder().decode(s);
	}

	static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	static X509Certificate cert(String b64) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
				.generateCertificate(new ByteArrayInputStream(b64(b64)));
	}

	private static X509Certificate selfSigned(String cn, boolean timestamping) throws Exception {
		X500Name name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, cn)
				.addRDN(BCStyle.O, "Stub Org").addRDN(BCStyle.L, "Nanjing").addRDN(BCStyle.C, "CN")
				.addRDN(BCStyle.E, "stub@example.com").build();
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, new BigInteger(64, RANDOM).setBit(63),
				new Date(now - 86400000L), new Date(now + 3650L * 86400000L), name, KEYS.getPublic());
		if (timestamping) {
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		}
		X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider("BC").build(KEYS.getPrivate()));
		return new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
	}

	static byte[] sign(byte[] data) throws Exception {
		Signature s = Signature.getInstance("SM3withSM2", "BC");
		s.initSign(KEYS.getPrivate());
		s.update(data);
		return s.sign();
	}

	static boolean verify(PublicKey key, byte[] data, byte[] signature) throws Exception {
		Signature s = Signature.getInstance("SM3withSM2", "BC");
		s.initVerify(key);
		s.update(data);
		return s.verify(signature);
	}

	static Map<String, String> verdict(boolean valid) {
		return valid ? ok() : fail();
	}

	/** A CMS SignedData over data by the stand-in's key, holding its certificate. */
	static byte[] signMessage(byte[] data, boolean attached) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build("SM3withSM2", KEYS.getPrivate(), CERT));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(CERT)));
		return gen.generate(new CMSProcessableByteArray(data), attached).getEncoded();
	}

	/** Checks a CMS SignedData; content null means the data inside, cert null the one inside. */
	static boolean verifyMessage(byte[] message, byte[] content, String cert) throws Exception {
		CMSSignedData sd = content == null ? new CMSSignedData(message) : new CMSSignedData(new CMSProcessableByteArray(content), message);
		for (SignerInformation signer : sd.getSignerInfos().getSigners()) {
			X509CertificateHolder holder = cert != null ? new X509CertificateHolder(b64(cert))
					: (X509CertificateHolder) sd.getCertificates().getMatches(signer.getSID()).iterator().next();
			if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(holder))) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, String> parseMessage(int infoType, byte[] message) throws Exception {
		CMSSignedData sd = new CMSSignedData(message);
		SignerInformation signer = sd.getSignerInfos().getSigners().iterator().next();
		switch (infoType) {
		case 1:
			return ok("info", b64((byte[]) sd.getSignedContent().getContent()));
		case 2:
			return ok("info", b64(signer.getSignature()));
		case 3:
			Collection<?> certs = sd.getCertificates().getMatches(signer.getSID());
			return ok("info", b64(((X509CertificateHolder) certs.iterator().next()).getEncoded()));
		default:
			return fail();
		}
	}

	private static Map<String, String> parseCert(X509Certificate c, String infoType) {
		String f = "yyyy-MM-dd HH:mm:ss";
		switch (Integer.parseInt(infoType)) {
		case 1:
			return ok("info", String.valueOf(c.getVersion()));
		case 2:
			return ok("info", c.getSerialNumber().toString(16));
		case 5:
			return ok("info", c.getIssuerX500Principal().getName());
		case 6:
			return ok("info", new SimpleDateFormat(f).format(c.getNotBefore()) + " - " + new SimpleDateFormat(f).format(c.getNotAfter()));
		case 7:
			return ok("info", c.getSubjectX500Principal().getName());
		case 8:
			return ok("info", b64(c.getPublicKey().getEncoded()));
		default:
			return fail();
		}
	}

	private static Map<String, String> validate(X509Certificate c) {
		try {
			c.verify(KEYS.getPublic(), "BC");
		} catch (Exception e) {
			return code(67108872);
		}
		Date now = new Date();
		return now.after(c.getNotAfter()) ? code(67108873) : now.before(c.getNotBefore()) ? code(67108874) : ok();
	}

	/** Init opens a chain with the first piece; Update adds one; each returns a new hashValue. */
	private static Map<String, String> chain(String hashValue, String inData) throws Exception {
		ByteArrayOutputStream data = hashValue == null ? new ByteArrayOutputStream() : CHAINS.remove(hashValue);
		if (data == null) {
			return fail();
		}
		data.write(b64(inData));
		String next = UUID.randomUUID().toString();
		CHAINS.put(next, data);
		return ok("hashValue", next);
	}

	/** The whole data of a chain, which a Final ends; throws for an unknown hashValue. */
	private static byte[] chainData(String hashValue) {
		return CHAINS.remove(hashValue).toByteArray();
	}

	private static void registerSigning() {
		Map<String, Endpoint> m = ENDPOINTS;
		m.put("ExportCert", f -> ok("cert", b64(CERT.getEncoded())));
		m.put("exportCertEx", f -> ok("cert", b64(("2".equals(f.get("certUsage")) ? ENC_CERT : CERT).getEncoded())));
		m.put("genRandom", f -> {
			byte[] r = new byte[Integer.parseInt(f.get("randomLen"))];
			RANDOM.nextBytes(r);
			return ok("random", b64(r));
		});
		m.put("ParseCert", f -> parseCert(cert(f.get("cert")), f.get("infoType")));
		m.put("validateCert", f -> validate(cert(f.get("cert"))));
		m.put("signData", f -> ok("signature", b64(sign(b64(f.get("inData"))))));
		m.put("VerifySignedData", f -> verdict(verify(cert(f.get("cert")).getPublicKey(), b64(f.get("inData")), b64(f.get("signature")))));
		for (String prefix : new String[] { "SignData", "verifySignedData", "signMessage", "verifySignedMessage" }) {
			m.put(prefix + "Init", f -> chain(null, f.get("inData")));
			m.put(prefix + "Update", f -> chain(f.get("hashValue"), f.get("inData")));
		}
		m.put("SignDataFinal", f -> ok("signature", b64(sign(chainData(f.get("hashValue"))))));
		m.put("verifySignedDataFinal", f -> verdict(verify(cert(f.get("cert")).getPublicKey(), chainData(f.get("hashValue")), b64(f.get("signature")))));
		m.put("signMessageFinal", f -> ok("signedMessage", b64(signMessage(chainData(f.get("hashValue")), false))));
		m.put("verifySignedMessageFinal", f -> {
			byte[] data = chainData(f.get("hashValue"));
			String message = f.get("signMessage");
			return verdict(message == null ? verifyMessage(b64(new String(data, "UTF-8")), null, null)
					: verifyMessage(b64(message), data, f.get("cert")));
		});
		m.put("signMessage", f -> ok("signedMessage", b64(signMessage(b64(f.get("inData")), "TRUE".equals(f.get("originalText"))))));
		m.put("verifySignedMessage", f -> verdict(verifyMessage(b64(f.get("signedMessage")),
				f.containsKey("inData") ? b64(f.get("inData")) : null, null)));
		m.put("parseSignedMessage", f -> parseMessage(Integer.parseInt(f.get("infoType")), b64(f.get("signedMessage"))));
		m.put("setCertTrustList", f -> {
			TRUST_LISTS.put(f.get("ctlAltName"), f.get("ctlContent"));
			return ok();
		});
		m.put("getCertTrustListAltNames", f -> ok("altNames", String.join("|", TRUST_LISTS.keySet())));
		m.put("getCertTrustList", f -> TRUST_LISTS.containsKey(f.get("ctlAltName")) ? ok("ctlContent", TRUST_LISTS.get(f.get("ctlAltName"))) : fail());
		m.put("delCertTrustList", f -> TRUST_LISTS.remove(f.get("ctlAltName")) == null ? fail() : ok());
	}
}
