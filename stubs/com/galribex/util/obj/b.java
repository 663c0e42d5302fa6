/*
 * Stand-in for the mediation host's ration (the host itself is not available here): one ad source
 * as the host configures it.
 */
package com.galribex.util.obj;

public class b {

	/** the host's key of this ration */
	public String aK;
	/** the network's ad unit id */
	public String key;
	/** the network's app secret */
	public String key2;
}
