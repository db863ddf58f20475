/*
 * Tests local rules that need no server: parsing of replies in both ResponseValUtil classes, the
 * text and codes of NewSOFException and NewCSSException, the codes each validator throws, the ini
 * reader behind ProFile, certificate fields and type, hex parsing, HMAC-SM3, and which log adapter
 * JITLogFactory picks. Two helpers assert both the exception class and its code.
 */
package com.garroren;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garroren.constant.Constant;
import com.garroren.log.JITLogFactory;
import com.garroren.log.Log4j1JITLog;
import com.garroren.po.SOFInterface;
import com.garroren.po.mof.exception.NewCSSException;
import com.garroren.po.mof.ini.ProFile;
import com.garroren.po.mof.utils.BCCertUtil;
import com.garroren.util.NewSOFException;
import com.garroren.util.ParamValidater;
import com.garroren.util.ResponseValUtil;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** The local rules that the jobs rest on: reply parsing, error texts and codes, settings, certificates. */
class LocalRulesTest {

	@TempDir
	File dir;

	@Test
	void replyParsingRecordsNonZeroRespValue() {
		// Constant.sorException is static; setting -1 first shows that each later call overwrote
		// it.
		Constant.sorException = -1L;
		// A non-zero respValue still lets the named field be read, and the value 5 is recorded.
		assertEquals("abc", ResponseValUtil.responseVal("respValue=5&cert=abc", "cert"));
		assertEquals(5L, Constant.sorException.longValue());
		// A missing field gives null, but respValue 7 is still recorded.
		assertNull(ResponseValUtil.responseVal("respValue=7", "cert"));
		assertEquals(7L, Constant.sorException.longValue());

		// A reply with no respValue counts as success.
		assertTrue(ResponseValUtil.responseValBoolean("cert=abc"));
		assertTrue(ResponseValUtil.responseValBoolean("respValue=0"));
		assertFalse(ResponseValUtil.responseValBoolean("respValue=9"));
		assertEquals(9L, Constant.sorException.longValue());
		// A null reply counts as failure.
		assertFalse(ResponseValUtil.responseValBoolean(null));
	}

	@Test
	void getKeyByTypeCollectsPresentFieldsOrOneNamedField() {
		// signerOrg is present but empty.
		String info = "respValue=0&timeStamp=2024&signerCN=tsa&signerOrg=";
		Map<String, String> all = ResponseValUtil.getKeyByType(0, info);
		// Type 0 yields two entries, timeStamp and signerCN; neither respValue nor the empty
		// signerOrg is among them.
		assertEquals(2, all.size());
		assertEquals("tsa", all.get("signerCN"));
		// Type 1 yields the timeStamp field alone.
		assertEquals("2024", ResponseValUtil.getKeyByType(1, info).get("timeStamp"));
		Map<String, String> unknown = ResponseValUtil.getKeyByType(99, info);
		// An unknown type yields a map whose key is null.
		assertTrue(unknown.containsKey(null));
	}

	@Test
	void mofReplyParsingErrorCodes() throws Exception {
		// The three-argument form returns the field when respValue is 0; an empty field in between
		// does not disturb the lookup.
		assertEquals("x", com.garroren.po.mof.utils.ResponseValUtil.responseVal("respValue=0&info=x", "info", "t"));
		assertEquals("x", com.garroren.po.mof.utils.ResponseValUtil.responseVal("respValue=0&extra=&info=x", "info", "t"));
		// Codes for the three-argument form: -11300021 for a non-zero respValue, -11300023 for a
		// missing field, -11300022 for a blank reply.
		assertCss("-11300021", () -> com.garroren.po.mof.utils.ResponseValUtil.responseVal("respValue=3&info=x", "info", "t"));
		assertCss("-11300023", () -> com.garroren.po.mof.utils.ResponseValUtil.responseVal("respValue=0", "info", "t"));
		assertCss("-11300022", () -> com.garroren.po.mof.utils.ResponseValUtil.responseVal(" ", "info", "t"));
		// The one-argument form throws -11300011 for a non-zero respValue or a missing one, and
		// -11300012 for null.
		assertCss("-11300011", () -> com.garroren.po.mof.utils.ResponseValUtil.responseVal("respValue=1"));
		assertCss("-11300011", () -> com.garroren.po.mof.utils.ResponseValUtil.responseVal("info=x"));
		assertCss("-11300012", () -> com.garroren.po.mof.utils.ResponseValUtil.responseVal(null));
	}

	@Test
	void exceptionTextsJoinCodeDescriptionAndStack() {
		// getMessage joins the code and description with nothing in between: "-1" and "desc" give
		// "-1desc".
		assertEquals("-1desc", new NewSOFException("-1", "desc").getMessage());
		// In the three-argument form, toString shows a blank third argument as XXX#, and a null
		// code likewise, so (null, "pos", null) gives XXX#XXX#; the position text does not appear.
		assertEquals("-1XXX#", new NewSOFException("-1", "pos", " ").toString());
		assertEquals("XXX#XXX#", new NewSOFException(null, "pos", (String) null).toString());
		// The four-argument NewCSSException message is code, description and stack joined: "E01",
		// "d" and "st" give "E01dst", without the position.
		assertEquals("E01dst", new NewCSSException("E01", "pos", "d", "st").getMessage());
		// With a single message, both exceptions fall back to the standard class-name-and-message
		// form of toString.
		assertEquals(NewCSSException.class.getName() + ": plain", new NewCSSException("plain").toString());
		assertEquals(NewSOFException.class.getName() + ": plain", new NewSOFException("plain", new RuntimeException()).toString());
	}

	@Test
	void validatorsThrowTheirCodes() throws Exception {
		// Each empty or null parameter gets its own code, -10100001 to -10100005.
		assertSof("-10100001", () -> ParamValidater.validateUrl(""));
		assertSof("-10100002", () -> ParamValidater.validateKeyIndex(null));
		assertSof("-10100003", () -> ParamValidater.validateKeyValue(""));
		assertSof("-10100004", () -> ParamValidater.validateContainName(""));
		assertSof("-10100005", () -> ParamValidater.validatePolicyname(""));
		// A blank URL passes; only the empty one is rejected.
		ParamValidater.validateUrl(" ");

		// Codes from the mof validators, including two that begin with an underscore rather than a
		// minus sign.
		assertCss("-10701001", () -> com.garroren.po.mof.utils.ParamValidater.validatePlain(new byte[0]));
		assertCss("_1090000d", () -> com.garroren.po.mof.utils.ParamValidater.validateCertParamsArr(null));
		// An empty certificate use (-10701118) and an unknown one (-10701119) are told apart;
		// "SIGN" passes.
		assertCss("-10701118", () -> com.garroren.po.mof.utils.ParamValidater.validateCertUse(""));
		assertCss("-10701119", () -> com.garroren.po.mof.utils.ParamValidater.validateCertUse("sealing"));
		com.garroren.po.mof.utils.ParamValidater.validateCertUse("SIGN");
		assertCss("-10701120", () -> com.garroren.po.mof.utils.ParamValidater.validateAsymmAlg("RSA"));
		assertCss("-10703107", () -> com.garroren.po.mof.utils.ParamValidater.validateType("certid"));
		// A blank certificate string is rejected just as an empty one would be.
		assertCss("_11200008", () -> com.garroren.po.mof.utils.ParamValidater.validateCert(" "));
	}

	@Test
	void settingsFileSectionsContinuationsAndFormatError() throws Exception {
		File ini = new File(dir, "app.conf");
		// Lines starting with -> continue the previous value, giving "abcdef", and only the first
		// = splits a line, so k gets "v=w"; blank lines are skipped.
		Files.write(ini.toPath(), "\n[app]\nkeyValue=abc\n->def\n\n[other]\nk=v=w\n".getBytes());
		ProFile proFile = new ProFile();
		proFile.load(ini.getPath());
		String[] sections = proFile.getSections();
		Arrays.sort(sections);
		assertArrayEquals(new String[] { "app", "other" }, sections);
		assertEquals("abcdef", proFile.getValue("app", "keyValue"));
		assertEquals("v=w", proFile.getValue("other", "k"));

		// A key before any section header is a format error, which ProFile.load rethrows as
		// -11100020.
		Files.write(ini.toPath(), "k=v\n[app]\n".getBytes());
		assertCss("-11100020", () -> new ProFile().load(ini.getPath()));
	}

	@Test
	void certificateInfoTypeAndHex() throws Exception {
		// The escaped comma keeps "Org,Inc" as one O value.
		byte[] der = Base64.getDecoder().decode(StandIn.otherCert("CN=Test,O=Org\\,Inc,C=CN"));
		BCCertUtil util = new BCCertUtil();
		assertTrue(util.init(der));
		Hashtable info = util.getCertInfo();
		// The serial comes back as hex text, 0abc.
		assertEquals("0abc", info.get("SN"));
		assertEquals("Test", info.get("CN"));
		assertEquals("Org,Inc", info.get("O"));
		// notafter_str follows the yyyy-MM-dd HH:mm:ss pattern of DateUtil.
		assertTrue(((String) info.get("notafter_str")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("SM2", BCCertUtil.getCertType(der));
		// A self-signed RSA certificate signed with SHA256withRSA, so getCertType must report RSA
		// instead of SM2.
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		KeyPair keys = rsa.generateKeyPair();
		X500Name name = new X500Name("CN=RSA");
		assertEquals("RSA", BCCertUtil.getCertType(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(), name,
				keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded()));
		// Bytes that are not a certificate give a null type and a false init.
		assertNull(BCCertUtil.getCertType(new byte[] { 1, 2 }));
		assertFalse(new BCCertUtil().init(new byte[] { 1, 2 }));

		// Hex is read in pairs: "7f" gives 127, "ff" gives -1, and the odd trailing "0" is
		// dropped.
		assertArrayEquals(new byte[] { 127, -1 }, BCCertUtil.parseHexStr2Byte("7fff0"));
		// An empty hex string gives null, not an empty array.
		assertNull(BCCertUtil.parseHexStr2Byte(""));
	}

	@Test
	void hmacSm3() throws Exception {
		SOFInterface sof = StandIn.sof();
		byte[] key = "secret".getBytes();
		byte[] message = "message".getBytes();
		// The JCA HMACSM3 from the BC provider serves as the reference value.
		Mac mac = Mac.getInstance("HMACSM3", "BC");
		mac.init(new SecretKeySpec(key, "HMACSM3"));
		assertArrayEquals(mac.doFinal(message), sof.hmacSm3(key, message));
		// An empty key or a null message gives null.
		assertNull(sof.hmacSm3(new byte[0], message));
		assertNull(sof.hmacSm3(key, null));
	}

	@Test
	void logFactoryChoosesLog4j() {
		// Both getLog overloads return the log4j 1.x adapter, and the factory records its choice
		// as logType 1.
		assertTrue(JITLogFactory.getLog("rules") instanceof Log4j1JITLog);
		assertTrue(JITLogFactory.getLog(LocalRulesTest.class) instanceof Log4j1JITLog);
		assertEquals(1, JITLogFactory.logType);
	}

	/**
	 * Asserts that the call throws NewSOFException carrying this code.
	 */
	private static void assertSof(String code, Executable call) {
		assertEquals(code, assertThrows(NewSOFException.class, call).getCode());
	}

	/**
	 * Asserts that the call throws NewCSSException carrying this code.
	 */
	private static void assertCss(String code, Executable call) {
		assertEquals(code, assertThrows(NewCSSException.class, call).getCode());
	}
}
