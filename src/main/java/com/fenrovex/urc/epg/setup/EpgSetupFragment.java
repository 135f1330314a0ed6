package com.fenrovex.urc.epg.setup;

import com.fenrovex.base.BaseScreen;

/**
 * Picks the guide of the current room. TODO
 */
public class EpgSetupFragment extends BaseScreen {
}
