/*
 * Three network states, each tied to a fixed int code (0, 1 or 2) that getValue returns.
 */
package com.zaldevo.base.network;

/**
 * 网络类型
 */
public class NetworkTypes {

	public enum NetworkStatus {
		MC_NETWORK_STATUS_NONE(0), MC_NETWORK_STATUS_WIFI(1), MC_NETWORK_STATUS_WWAN(2);

		private final int value;

		NetworkStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
