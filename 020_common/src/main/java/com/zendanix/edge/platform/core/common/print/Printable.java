/*
 * Declares one no-argument, no-result operation that Printer invokes when run.
 */
package com.zendanix.edge.platform.core.common.print;

public interface Printable {
    void print();
}
