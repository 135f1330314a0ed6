package com.fenrovex.urc;

import com.fenrovex.base.BaseScreen;

/**
 * The recent log lines. TODO
 */
public class ConsoleFragment extends BaseScreen {
}
