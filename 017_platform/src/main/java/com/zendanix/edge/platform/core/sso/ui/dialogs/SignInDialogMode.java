package com.zendanix.edge.platform.core.sso.ui.dialogs;

/**
 * RESIGN_IN_MODE and SI_MASK_MODE are set by the dialog tasks before open().
 */
public enum SignInDialogMode
{
    SIGN_IN_MODE, RESIGN_IN_MODE, SI_MASK_MODE, CONFIRM_MODE
}
