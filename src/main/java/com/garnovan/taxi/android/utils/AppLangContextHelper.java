/*
 * Process-wide hook for wrapping a Context: wrap delegates to the Impl installed last, and until
 * installHelper runs, the default returns a plain ContextWrapper and logs a warning on every call.
 */
package com.garnovan.taxi.android.utils;

import android.content.Context;
import android.content.ContextWrapper;

import com.garnovan.core.lib.utils.L;

public class AppLangContextHelper {
    public static interface Impl {
        ContextWrapper wrapImpl(Context base);
    }

    public static class DefaultImpl implements Impl {
        @Override
        public ContextWrapper wrapImpl(Context base) {
            L.warn("  * wrapImpl - default");
            return new ContextWrapper(base);
        }
    }

    private static volatile Impl helper = new DefaultImpl();

    public static void installHelper(Impl helperImpl) {
        helper = helperImpl;
    }

    public static ContextWrapper wrap(Context base) {
        return helper.wrapImpl(base);
    }
}
