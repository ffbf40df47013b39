/*
 * Checked exception that carries either a detail message or a wrapped cause; it adds no state
 * beyond its serialVersionUID.
 */
package com.mapbox.old_mapboxsdk.tileprovider.util;

public final class LowMemoryException extends Exception {

    private static final long serialVersionUID = 146526524087765134L;

    public LowMemoryException(String pDetailMessage) {
        super(pDetailMessage);
    }

    public LowMemoryException(Throwable pThrowable) {
        super(pThrowable);
    }

}
