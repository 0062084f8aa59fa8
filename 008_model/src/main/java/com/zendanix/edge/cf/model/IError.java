/*
 * Cloneable error described by a code, description and type.
 */
package com.zendanix.edge.cf.model;

public interface IError extends IClone<IError> {
    String getCode();

    String getDescription();

    String getType();

}
