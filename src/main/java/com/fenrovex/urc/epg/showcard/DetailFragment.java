package com.fenrovex.urc.epg.showcard;

import com.fenrovex.base.BaseScreen;

/**
 * The showcard of a listing. TODO
 */
public class DetailFragment extends BaseScreen {
}
