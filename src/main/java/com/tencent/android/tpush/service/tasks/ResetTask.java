/*
 * Runnable that, on run, calls ServiceHelper.handleReset with its ConnectParams' context and
 * owner.
 */
package com.tencent.android.tpush.service.tasks;

class ResetTask implements Runnable {

    final ConnectParams owner;

    ResetTask(ConnectParams params) {
        this.owner = params;
    }

    @Override
    public void run() {
        // No callback is passed for a reset.
        ServiceHelper.handleReset(this.owner.context, this.owner.owner, null);
    }
}
