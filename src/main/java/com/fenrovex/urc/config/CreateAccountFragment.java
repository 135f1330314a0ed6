package com.fenrovex.urc.config;

import com.fenrovex.base.BaseScreen;

/**
 * Creates the account. TODO
 */
public class CreateAccountFragment extends BaseScreen {
}
