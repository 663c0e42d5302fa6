/*
 * Command codes passed to handleEvent with an optional operation payload, such as a URL or a file
 * path.
 */
package com.zenvelio.sdk.core;

public interface State {
	
	public byte SHOW_AD = 0x01;
	public byte LOAD_AD = 0x02;
	public byte CANCEL = 0x03;
	public byte AD_RECEIVED = 0x04;
	public byte PRELOAD_DONE = 0x05;
	public byte DOWNLOAD_DONE = 0x06;
	public byte CLICK_AD = 0x07;
	public byte INSTALL_DONE = 0x08;
	public byte CLOSE_AD = 0x09;
	public byte PRELOAD_FAILED = 0x0A;
	
	
	void handleEvent(byte command, Object operation);
	
}
