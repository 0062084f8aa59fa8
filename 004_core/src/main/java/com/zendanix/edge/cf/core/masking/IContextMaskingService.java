package com.zendanix.edge.cf.core.masking;

import com.zendanix.edge.cf.model.IServiceContext;

/**
 * Service allowing for masking of context usage.
 */
public interface IContextMaskingService {
    /**
     * Allow to clear log and context feeding.
     *
     * @param context
     *            context related to current request
     * @param doMasking
     *            true to enable masking
     */
    void performContextCommandMasking(IServiceContext context, boolean doMasking);
}
