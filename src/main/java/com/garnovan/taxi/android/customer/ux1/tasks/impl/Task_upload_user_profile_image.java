/*
 * Uploads a profile image to the backend as raw bytes and returns the same bytes decoded as a
 * bitmap. A session-restoring call runs first, so the upload is made after the session is
 * re-established.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import android.graphics.BitmapFactory;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;

import java.io.ByteArrayInputStream;

class Task_upload_user_profile_image extends Task_abstract_base<Object> {

    private byte[] data;

    public Task_upload_user_profile_image(SingletonsHolder singletonsHolder, byte[] data,
            String filePath, IFinishTaskCallback<Object> finishTaskCallback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, finishTaskCallback);

        this.data = data;
    }

    @Override
    protected Object runTask() throws Exception {

        proxy.callAnyAPIToResestablishSession();

        proxy.uploadUserProfileImage(data);

        // Decoding runs only after the upload returns. BitmapFactory.decodeStream returns null for
        // bytes it cannot decode, so the task can succeed with a null result.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
    }
}
