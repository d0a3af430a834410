/*
 * Mutable holder pairing a WifiConfiguration with a network id and an integer state.
 */
package unnamed;

import android.net.wifi.WifiConfiguration;

public final class WifiConfigEntry {
    /**
     * -1 until setNetId is called.
     */
    private int netId = -1;
    private WifiConfiguration wifiConfig;
    
	/**
	 * Starts at 0; no values are defined in this class.
	 */
	private int state;
	
	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void setWifiConfig(WifiConfiguration wificonfig)
	{
		this.wifiConfig = wificonfig;
	}

	public final int getNetId() {
		return this.netId;
	}

	public final void setNetId(int netId) {
		this.netId = netId;
	}

	public final WifiConfiguration getWifiConfig()
	{
		return this.wifiConfig;
	}
}
