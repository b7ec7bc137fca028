/*
 * Single method that receives a Context when an overdue token is reported.
 */
package com.yx.common.interfaces;

import android.content.Context;

public interface USDKTokenOverdueCallback {
    public void tokenOverdue(Context ctx);
}
