package com.fenrovex.urc.ir.hardware.accessory.firmware;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The latest firmware of the IR accessory: its version and where to get it.
 */
public class FirmwareInfo {

	@JsonProperty("version")
	protected String version_;

	@JsonProperty("url")
	protected String url_;

	public String getVersion() {
		return version_;
	}

	public String getUrl() {
		return url_;
	}
}
