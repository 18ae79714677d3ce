/* Stand-in for the account/payment SDK's settings. */
package com.cyou.sdk.api.online;

/**
 * Settings used only by toString.
 */
public class SDKConfig {
	private long appId;
	private String appKey;

	public void setAppId(long appId) { this.appId = appId; }
	public void setAppKey(String appKey) { this.appKey = appKey; }

	@Override
	public String toString() {
		return "appId=" + appId + " appKey=" + appKey;
	}
}
