package com.fenrovex.urc.remote;

import com.fenrovex.base.BaseScreen;

/**
 * The current room's devices. TODO
 */
public class DevicesFragment extends BaseScreen {
}
