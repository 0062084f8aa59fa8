/*
 * Sign-in dialog contract: a mode and its data, open() returning a status, and the resulting
 * sign-in context, plus three SLAP status codes.
 */
package com.zendanix.edge.platform.core.sso.ui.dialogs;

import com.zendanix.edge.platform.core.sso.SignInContext;

public interface ISignInDialog
{

    public int open();

    public void setMode(SignInDialogMode mode);

    public void setModeData(String modeData);

    public SignInContext getSignInContext();

    public static final int SLAP_STATUS_OK = 0;

    public static final int SLAP_STATUS_FALLBACK = 1;

    public static final int SLAP_STATUS_SWT_FALLBACK = 2;
}
