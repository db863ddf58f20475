package com.garroren.bean;

/**
 * Plain holder for the fields parsed from a timestamp reply; every value is kept as a string with
 * no checks, so callers must parse or validate them.
 */
public class TimeStamp {
	
	private  String timeStamp;  //时间戳
	
	/**
	 * The signer name fields below come from the timestamp server's subject; any of them may stay
	 * null if the reply omits it.
	 */
	private  String signerCN;   //时间戳服务器主体名字
	
	/**
	 * Kept so a caller can match the stamped data against its own copy.
	 */
	private  String originData; //原始数据
	
	/**
	 * Holds the certificate as text; how it is encoded depends on whoever calls the setter.
	 */
	private  String tsCert;     //TSA证书
	
	private  String tsSource;   //时间源
	
	/**
	 * Kept as a string rather than a boolean, so any flag format the server sends is stored
	 * unchanged.
	 */
	private  String tsPrecision;     //是否有时间精度
	
	/**
	 * Stored as given; nothing here checks it against a fixed set of values.
	 */
	private  String responseType;    //响应消息类型
    
	private  String signerCountry;  //主体国家
	
	private  String signerOrg;     //主体组织
	
	private  String signerCity;    //所在市
	
	private  String signerEmail;   //email

	/**
	 * @return the timeStamp
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param timeStamp the timeStamp to set
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the signerCN
	 */
	public String getSignerCN() {
		return signerCN;
	}

	/**
	 * @param signerCN the signerCN to set
	 */
	public void setSignerCN(String signerCN) {
		this.signerCN = signerCN;
	}

	/**
	 * @return the originData
	 */
	public String getOriginData() {
		return originData;
	}

	/**
	 * @param originData the originData to set
	 */
	public void setOriginData(String originData) {
		this.originData = originData;
	}

	/**
	 * @return the tsCert
	 */
	public String getTsCert() {
		return tsCert;
	}

	/**
	 * @param tsCert the tsCert to set
	 */
	public void setTsCert(String tsCert) {
		this.tsCert = tsCert;
	}

	/**
	 * @return the tsSource
	 */
	public String getTsSource() {
		return tsSource;
	}

	/**
	 * @param tsSource the tsSource to set
	 */
	public void setTsSource(String tsSource) {
		this.tsSource = tsSource;
	}

	/**
	 * @return the tsPrecision
	 */
	public String getTsPrecision() {
		return tsPrecision;
	}

	/**
	 * @param tsPrecision the tsPrecision to set
	 */
	public void setTsPrecision(String tsPrecision) {
		this.tsPrecision = tsPrecision;
	}

	/**
	 * @return the responseType
	 */
	public String getResponseType() {
		return responseType;
	}

	/**
	 * @param responseType the responseType to set
	 */
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	/**
	 * @return the signerCountry
	 */
	public String getSignerCountry() {
		return signerCountry;
	}

	/**
	 * @param signerCountry the signerCountry to set
	 */
	public void setSignerCountry(String signerCountry) {
		this.signerCountry = signerCountry;
	}

	/**
	 * @return the signerOrg
	 */
	public String getSignerOrg() {
		return signerOrg;
	}

	/**
	 * @param signerOrg the signerOrg to set
	 */
	public void setSignerOrg(String signerOrg) {
		this.signerOrg = signerOrg;
	}

	/**
	 * @return the signerCity
	 */
	public String getSignerCity() {
		return signerCity;
	}

	/**
	 * @param signerCity the signerCity to set
	 */
	public void setSignerCity(String signerCity) {
		this.signerCity = signerCity;
	}

	/**
	 * @return the signerEmail
	 */
	public String getSignerEmail() {
		return signerEmail;
	}

	/**
	 * @param signerEmail the signerEmail to set
	 */
	public void setSignerEmail(String signerEmail) {
		this.signerEmail = signerEmail;
	}
	
}
