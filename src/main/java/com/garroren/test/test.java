/*
 * With the sign method set to SGD_SM3_SM2, signs a GBK-encoded XML document at the node path
 * /PARAM/PurchaseOrder in two ways. First the signature is embedded and verified from the signed
 * output alone. Then it is detached and verified together with the original bytes. WriteByteToFile
 * is a standalone helper that writes a byte array into a named file inside a directory, creating
 * the directory first if it is absent.
 */
package com.garroren.test;

import com.garroren.po.SOFInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class test {
	public static void main(String arg[]) {
		try {

			
			SOFInterface sv = SOFInterface.SOF_getAppInstance(System.getProperty("svs.url", "http://192.168.1.122:8085"), "3", "YOUR_APP_SECRET", "YOUR_APP_CERT_ID",
					"YOUR_LICENSE_KEY");

			String inData = "<PARAM><DBID>35</DBID><SEQUENCE>atgtca</SEQUENCE><PurchaseOrder><Company>Widgets.Org</Company><Product>A large widget</Product><Amount>$16.50</Amount><Due>16 January 2010</Due></PurchaseOrder></PARAM>";
		
			long SGD_SM3_SM2 = 0x00020201;
			sv.SOF_setSignMethod(SGD_SM3_SM2);
			
			byte[] inDataByte = inData.getBytes("GBK");
			
			String path="/PARAM/PurchaseOrder";
			
			//验证
			String data = sv.signDataXML(inDataByte,path);
			System.out.println("签名数据："+data);
			// The Boolean is unboxed in the ternary below, so a null result would throw
			// NullPointerException, which the catch block then prints.
			Boolean status = sv.verifySignedDataXML(data,path);
			System.out.println(status ? "验签成功" : "验签失败");
			
			
			//验证脱离
			String data1 = sv.signDataXMLDeatch(inDataByte,path);
			System.out.println("签名数据："+data1);
			// Detached verification needs three things: the original bytes, the signature and the
			// same node path used for signing.
			Boolean status1 = sv.verifySignedDataXMLDeatch(inDataByte,data1,path);
			System.out.println(status1 ? "验签成功" : "验签失败");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void WriteByteToFile(String path, String name, byte[] data) {
		try {
			File tempFile = new File(path);
			// mkdirs creates any missing parent directories too, so a nested path such as a/b/c
			// works in one call.
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}
			String fileName = tempFile.getPath() + File.separator + name;
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening the stream replaces any existing contents, and the whole array is then
			// written in a single call.
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(data, 0, data.length);
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
