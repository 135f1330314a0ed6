package com.fenrovex.urc.epg.data;

import com.fenrovex.net.JsonParser;
import com.fenrovex.net.WebRequest;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The channel filters of a headend: the names of the kinds of station it carries.
 */
public class EpgChannelFilterList extends ArrayList<String> {

	/**
	 * Reads a JSON array of filter names.
	 */
	public static class Parser implements WebRequest.Parser<EpgChannelFilterList> {
		@Override
		public EpgChannelFilterList parse(byte[] data) throws Exception {
			EpgChannelFilterList filters = new EpgChannelFilterList();
			filters.addAll(Arrays.asList(new JsonParser<String[]>(String[].class).parse(data)));
			return filters;
		}
	}
}
