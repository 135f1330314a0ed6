package com.fenrovex.urc.epg.data;

import com.fenrovex.net.JsonParser;
import com.fenrovex.net.WebRequest;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads guide and search answers: a JSON array of listings.
 */
public class EpgGuideParser implements WebRequest.Parser<ArrayList<EpgData>> {

	@Override
	public ArrayList<EpgData> parse(byte[] data) throws Exception {
		return new ArrayList<EpgData>(Arrays.asList(new JsonParser<EpgData[]>(EpgData[].class).parse(data)));
	}
}
