package com.fenrovex.urc;

import com.fenrovex.base.BaseScreen;

/**
 * The app's name and version. TODO
 */
public class AboutFragment extends BaseScreen {
}
