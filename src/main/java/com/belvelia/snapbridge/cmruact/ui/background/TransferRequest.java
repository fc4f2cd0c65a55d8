/*
 * Pairs an active flag with a NisResponseHandler.ErrorCode value; both fields are package-private.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;

public final class TransferRequest {
    // アクティブフラグ
    boolean active;

    // リスナ
    NisResponseHandler.ErrorCode listener;
}
