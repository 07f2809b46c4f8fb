/*
 * Holds one Wi-Fi scan reading (network name, access point address, signal level, frequency) with
 * a creation time in milliseconds. A node is built empty or from an Android ScanResult, and
 * newNode copies it.
 */
package evvero.mobile.sitt;

import android.net.wifi.ScanResult;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SittSignalNode {
	public String ssid;
	public String bssid;
	public double level;
	public int frequency;
	public long createdTime;
	
	/**
	 * Copies every field, including createdTime, so the copy keeps the original's timestamp, not
	 * the current time.
	 */
	public static SittSignalNode newNode(SittSignalNode signalNode){
		SittSignalNode newSignalNode = new SittSignalNode();
		newSignalNode.ssid = signalNode.ssid;
		newSignalNode.bssid = signalNode.bssid;
		newSignalNode.level = signalNode.level;
		newSignalNode.frequency = signalNode.frequency;
		newSignalNode.createdTime = signalNode.createdTime;
		
		return newSignalNode;
	}
	

	public SittSignalNode(){
		// getTimeInMillis counts from the epoch, so the zone and locale given here do not change
		// createdTime.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("US"), Locale.US);
		this.createdTime = calendar.getTimeInMillis();
	}
	
	public SittSignalNode(ScanResult result){
		this.ssid = result.SSID;
		this.bssid = result.BSSID;
		this.level = result.level;
		this.frequency = result.frequency;
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("US"), Locale.US);
		this.createdTime = calendar.getTimeInMillis();
	}
}
