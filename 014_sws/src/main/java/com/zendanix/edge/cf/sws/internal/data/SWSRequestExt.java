package com.zendanix.edge.cf.sws.internal.data;

import com.zendanix.edge.cf.sws.data.SWSRequest;

/**
 * Extention for {@link SWSRequest}
 * contains web module
 */
public class SWSRequestExt extends SWSRequest {

  /**
   * Stays null until set; the flow reports it as it is.
   */
  private String webModule;

  public SWSRequestExt() {
    super();
  }

  public SWSRequestExt(long lockId) {
    super(lockId);
  }

  /**
   * set web module
   *
   * @param webModule web module
   */
  public void setWebModule(String webModule) {
    this.webModule = webModule;
  }

  /**
   * get web module
   *
   * @return web module
   */
  public String getWebModule() {
    return webModule;
  }

  /**
   * Make a clone and set new values
   */
  @Override
  public SWSRequest clone() {
    // Keeps the lock id and web module so the clone stays tied to the same lock and reports the
    // same module.
    SWSRequestExt cloned = new SWSRequestExt(getLockId());
    cloned.setAction(this.actionCode);
    cloned.setPayload(this.copyPayload());
    cloned.setPayloadAsBody(this.payloadAsBody);
    cloned.setWebModule(this.webModule);

    return cloned;
  }

}
