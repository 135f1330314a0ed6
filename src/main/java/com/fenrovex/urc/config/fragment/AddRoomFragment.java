package com.fenrovex.urc.config.fragment;

import com.fenrovex.base.BaseScreen;

/**
 * Adds a room. TODO
 */
public class AddRoomFragment extends BaseScreen {
}
