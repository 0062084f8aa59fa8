/*
 * Adapts a Printable to Runnable, so a thread or executor can trigger its print call. The
 * Printable is fixed at construction.
 */
package com.zendanix.edge.platform.core.common.print;

public class Printer implements Runnable {
    private final Printable printable;

    public Printer(Printable printable) {
        this.printable = printable;
    }

    public void run() {
        printable.print();
    }
}
