package com.pririra;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import com.pririra.playservices.PlayServices;

import java.util.stream.Stream;

/**
 * Robolectric, with the replacement server (stubs/server) kept outside the sandboxes, so that one server on port 443
 * serves every test configuration of the run, and with Google Play services on the phone (stubs/playservices).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        // Adds the Play services shadows to the ones the test's own configuration already asks
        // for.
        return Stream.concat(Stream.of(super.getExtraShadows(method)), Stream.of(PlayServices.SHADOWS)).toArray(Class<?>[]::new);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Loaded outside the sandbox, StubServer's classes exist once per JVM, so its static
        // server and port are shared by every configuration.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.pririra.stubserver").build();
    }
}
