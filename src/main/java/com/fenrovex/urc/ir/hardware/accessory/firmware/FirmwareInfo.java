package com.fenrovex.urc.ir.hardware.accessory.firmware;

/**
 * The latest firmware of the IR accessory. TODO(issue 6)
 */
public class FirmwareInfo {
}
