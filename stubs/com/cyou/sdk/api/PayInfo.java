/* Stand-in for the account/payment SDK's order description. */
package com.cyou.sdk.api;

/**
 * Order fields kept only for toString, which CYouSDK's payment log prints.
 */
public class PayInfo {
	private String orderId, gameRole, ext1, ext2;
	private int money, serverId;

	public void setOrderId(String orderId) { this.orderId = orderId; }
	public void setMoney(int money) { this.money = money; }
	public void setServerId(int serverId) { this.serverId = serverId; }
	public void setGameRole(String gameRole) { this.gameRole = gameRole; }
	public void setExt1(String ext1) { this.ext1 = ext1; }
	public void setExt2(String ext2) { this.ext2 = ext2; }

	@Override
	public String toString() {
		return "order=" + orderId + " money=" + money + " server=" + serverId + " role=" + gameRole
				+ " ext1=" + ext1 + " ext2=" + ext2;
	}
}
