/*
 * Lists the six work areas A to F, whose names are also their string values.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.context;

public enum WorkArea {

    A,
    B,
    C,
    D,
    E,
    F;  

     public String value() {
        return name();
     }

     /**
      * Uses valueOf, so an unknown name such as "G" throws IllegalArgumentException and null
      * throws NullPointerException.
      */
     public static WorkArea fromValue(final String v) {
         return valueOf(v);
     }
     
     public static WorkArea [] getAllValues() {
         return values();
     }
    
    
}
