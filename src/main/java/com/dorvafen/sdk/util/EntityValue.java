/*
 * Holds the details of one order in a single process-wide instance that callers reach through
 * getInstance. Each setter replaces the value for everyone holding the instance, so the fields
 * describe whichever order was set last. appid and the Google check parameters are read back
 * elsewhere, for example by MF_App_Info.getCallAppid.
 */
package com.dorvafen.sdk.util;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The values of the current order
 */
public class EntityValue {
	/**
	 * Created lazily on the first getInstance call and then kept for the life of the process.
	 */
	private static EntityValue instance = null;

	private String appid;
	private String account;
	private String commit;
	private String dealPrice;
	private String productId;
	private String productName;
	private String extInfo;
	private String orderId;
	private String productNum;
	// The parameters that the Google order check posts
	private List<NameValuePair> params;

	/**
	 * synchronized so that two threads calling this at once still get the same object.
	 */
	public static synchronized EntityValue getInstance() {
		if (instance == null) {
			instance = new EntityValue();
		}
		return instance;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCommit() {
		return commit;
	}

	public void setCommit(String commit) {
		this.commit = commit;
	}

	public String getDealPrice() {
		return dealPrice;
	}

	public void setDealPrice(String dealPrice) {
		this.dealPrice = dealPrice;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}
}
