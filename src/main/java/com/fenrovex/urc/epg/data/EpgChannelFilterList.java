package com.fenrovex.urc.epg.data;

import com.fenrovex.net.WebRequest;

import java.util.ArrayList;

/**
 * The channel filters of a headend. TODO(issue 4)
 */
public class EpgChannelFilterList extends ArrayList<String> {

	public static class Parser implements WebRequest.Parser<EpgChannelFilterList> {
		@Override
		public EpgChannelFilterList parse(byte[] data) throws Exception {
			return new EpgChannelFilterList();
		}
	}
}
