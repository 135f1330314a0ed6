package com.fenrovex.urc;

import com.fenrovex.base.BaseScreen;

/**
 * The splash screen. TODO
 */
public class SplashFragment extends BaseScreen {
}
