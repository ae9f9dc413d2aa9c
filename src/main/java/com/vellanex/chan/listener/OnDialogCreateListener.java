/*
 * Passes a newly created ProgressDialog to the registered listener.
 */
package com.vellanex.chan.listener;

import com.vellanex.chan.view.ProgressDialog;

public interface OnDialogCreateListener {

    void onDialogCreate(ProgressDialog progressDialog);

}
