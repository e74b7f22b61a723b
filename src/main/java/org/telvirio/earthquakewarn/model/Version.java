/*
 * Serializable, read-only holder of the latest version's number, description and download path; it
 * declares no setters or constructor.
 */
package org.telvirio.earthquakewarn.model;

import java.io.Serializable;

/**
 * 服务器上的最新版本
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	private String versionDesc;
	private String path;

	public String getVersion() {
		return version;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public String getPath() {
		return path;
	}
}
