/*
 * Extends the branding service contract with raw input-stream access to images.
 */
package com.zendanix.edge.platform.core.branding;

import java.io.InputStream;

public interface IbrandingService2 extends IBrandingService {
    
    public InputStream getImageInputStream(String imageName);

}
