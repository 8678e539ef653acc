/*
 * Runs each test in Robolectric after switching its test environment to install the app's content
 * providers.
 */
package com.zalnonix.app;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/** Robolectric that, as Android does, creates the manifest's content providers before the application. */
public class AndroidRunner extends RobolectricTestRunner {
    public AndroidRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The environment lives in the sandbox's class loader, so the setter is reached by
        // reflection rather than a typed call.
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // The flag must be set before super.beforeTest, which builds the application state for the
        // test.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
