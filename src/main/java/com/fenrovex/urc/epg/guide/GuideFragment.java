package com.fenrovex.urc.epg.guide;

import com.fenrovex.base.BaseScreen;

/**
 * The current room's guide. TODO
 */
public class GuideFragment extends BaseScreen {
}
