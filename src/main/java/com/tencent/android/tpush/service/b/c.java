/*
 * Runnable that, when run, hands three fields of its owner b to a method of a.
 */
package com.tencent.android.tpush.service.b;

class c implements Runnable {

    final b owner;

    c(b owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        a.access$4400(this.owner.d, this.owner.b, this.owner.c);
    }
}
