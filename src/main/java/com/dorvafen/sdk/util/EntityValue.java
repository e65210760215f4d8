package com.dorvafen.sdk.util;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The values of the current order
 */
public class EntityValue {
	private static EntityValue instance = null;

	private String appid;
	private String accout;
	private String commit;
	private String dealPrce;
	private String productId;
	private String producName;
	private String extInfo;
	private String ordederId;
	private String productNum;
	// The parameters that the Google order check posts
	private List<NameValuePair> params;

	public static synchronized EntityValue getInstace() {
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

	public void setAccout(String accout) {
		this.accout = accout;
	}

	public String getCommit() {
		return commit;
	}

	public void setCommit(String commit) {
		this.commit = commit;
	}

	public String getDealPrce() {
		return dealPrce;
	}

	public void setDealPrce(String dealPrce) {
		this.dealPrce = dealPrce;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProducName(String producName) {
		this.producName = producName;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public String getOrdederId() {
		return ordederId;
	}

	public void setOrdederId(String ordederId) {
		this.ordederId = ordederId;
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
