/*
 * Runnable that, on run, reads the held TaskParams' context, data and callback and forwards them
 * to ServiceHelper.handleForward.
 */
package com.tencent.android.tpush.service.tasks;

class ForwardTask implements Runnable {

    final TaskParams owner;

    ForwardTask(TaskParams params) {
        this.owner = params;
    }

    @Override
    public void run() {
        ServiceHelper.handleForward(this.owner.context, this.owner.data, this.owner.callback);
    }
}
