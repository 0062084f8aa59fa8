/*
 * Implemented by requests carrying their own action code, which ServiceContext prefers.
 */
package com.zendanix.edge.cf.model;

public interface IActionCode {
    String getAction();
}
