package com.lorlemex.mintlocksdk;

/**
 * Told when a command could not be written to the lock.
 */
interface SendErrorCallback {
    void onSendError(int cmd);
}
