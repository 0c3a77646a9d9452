/*
 * Carries one Result from the callback thread so that ListTimeItem.handleResponse runs on the
 * handler's thread.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.data.Result;

/*package*/ final class ResponseRunnable implements Runnable {

    final ListTimeItem owner;
    final Result response;

    /*package*/ResponseRunnable(ListTimeItem owner, Result r) {
        this.owner = owner;
        this.response = r;
    }

    @Override
    public final void run() {
        owner.handleResponse(response);
    }
}
