package com.fenrovex.urc.remote.action;

/**
 * An action sent to a device; action notifications carry it.
 */
public abstract class RemoteAction extends EncodableObject {
}
