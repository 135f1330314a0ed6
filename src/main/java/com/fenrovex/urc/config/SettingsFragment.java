package com.fenrovex.urc.config;

import com.fenrovex.base.BaseScreen;

/**
 * The settings. TODO
 */
public class SettingsFragment extends BaseScreen {
}
