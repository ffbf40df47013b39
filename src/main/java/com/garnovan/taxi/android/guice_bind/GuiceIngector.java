/*
 * Keeps one process-wide Guice injector behind a static singleton. createInjector must run with at
 * least one module before any static getInstance or injectMembers call, because those go through
 * getInjector, which throws IllegalStateException while no injector exists. Only the first
 * successful createInjector builds the injector, and later calls return it.
 */
package com.garnovan.taxi.android.guice_bind;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;

import java.util.Arrays;

public class GuiceIngector {
    private Injector injector;
    private static final GuiceIngector instance = new GuiceIngector();

    public static GuiceIngector getInstance() {
        return instance;
    }

    public synchronized Injector createInjector(Module... modules) {
        if ((modules == null) || (modules.length == 0))
            throw new IllegalStateException("Missing modules");

        // A later call with different modules gets the injector built from the first call's
        // modules, and its own modules are not installed.
        if (injector == null)
            injector = Guice.createInjector(Arrays.asList(modules));
        return injector;
    }

    public Injector getInjector() {
        if (injector == null)
            throw new IllegalStateException("Inject not created");
        return injector;
    }

    public static <T> T getInstance(Class<T> clazz) {
        return instance.getInjector().getInstance(clazz);
    }

    public static <T> T getInstance(Key<T> key) {
        return instance.getInjector().getInstance(key);
    }

    public static void injectMembers(Object object) {
        instance.getInjector().injectMembers(object);
    }

}
