package com.fenrovex.urc.remote.action;

import com.fenrovex.coding.Codable;

/**
 * Base of the objects that are kept in encoded form.
 */
public abstract class EncodableObject implements Codable {
}
