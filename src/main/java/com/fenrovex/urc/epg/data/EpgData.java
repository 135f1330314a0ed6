package com.fenrovex.urc.epg.data;

import java.io.Serializable;

/**
 * One guide listing. TODO(issue 4)
 */
public class EpgData implements Serializable {

	static final long serialVersionUID = 1;

	protected String tmsId_;

	public String getTmsId() {
		return tmsId_;
	}
}
