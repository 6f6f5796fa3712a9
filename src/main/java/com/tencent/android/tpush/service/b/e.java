/*
 * Runnable that passes two fields of its owner d, plus null, to a method of a.
 */
package com.tencent.android.tpush.service.b;

class e implements Runnable {

    final d owner;

    e(d owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        a.access$4800(this.owner.b, this.owner.a, null);
    }
}
