/*
 * Holds one NetworkBlockDialog, created when this class is first used.
 */
package com.syledor.tools.net;

final class NetworkBlockDialogHolder {
    static final NetworkBlockDialog INSTANCE = new NetworkBlockDialog((byte) 0);
}
