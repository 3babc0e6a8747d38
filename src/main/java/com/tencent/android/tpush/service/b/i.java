/*
 * Runnable carrying an outer a, a Context and a report type, whose run dispatches once on that
 * type.
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;

class i implements Runnable {
    final a c;
    Context b;
    int a_3;

    public i(a outer, Context context, int reportType) {
        this.c = outer;
        this.b = context;
        this.a_3 = reportType;
    }

    @Override
    public void run() {
        // Type 1 passes the context and null to access$7200, type 2 passes the context and -1L to
        // access$7300; any other value only logs.
        switch (a_3) {
            case 1: {
                a.access$7200(c, b, null);
                break;
            }
            case 2: {
                a.access$7300(c, b, -1L);
                break;
            }
            default:
                com.tencent.android.tpush.a.a.h("MessageManager", "unknown report type");
        }
    }
}
