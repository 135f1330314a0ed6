package com.fenrovex.urc.config.fragment;

import com.fenrovex.base.BaseScreen;

/**
 * Logs in again. TODO
 */
public class WebAccessAuthFragment extends BaseScreen {
}
