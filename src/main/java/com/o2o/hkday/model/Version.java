package com.o2o.hkday.model;

/**
 * The newest Android release the server announces, as JsonParseVersionMsg builds it.
 */
public class Version {
	private String version;
	private String downloadurl;
	private String note;

	public Version(String version, String downloadurl, String note) {
		this.version = version;
		this.downloadurl = downloadurl;
		this.note = note;
	}

	public String getVersion() {
		return version;
	}

	public String getDownloadurl() {
		return downloadurl;
	}
}
