package com.fenrovex.urc.epg.data;

import com.fenrovex.net.WebRequest;

import java.util.ArrayList;

/**
 * Reads guide and search answers. TODO(issue 4)
 */
public class EpgGuideParser implements WebRequest.Parser<ArrayList<EpgData>> {

	@Override
	public ArrayList<EpgData> parse(byte[] data) throws Exception {
		return new ArrayList<EpgData>();
	}
}
