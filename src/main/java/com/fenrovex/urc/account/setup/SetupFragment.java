package com.fenrovex.urc.account.setup;

import com.fenrovex.base.BaseScreen;

/**
 * Names the first room. TODO
 */
public class SetupFragment extends BaseScreen {
}
