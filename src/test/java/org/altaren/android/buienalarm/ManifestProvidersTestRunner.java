package org.altaren.android.buienalarm;

import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Installs the manifest's content providers before Application.onCreate, as a device does, and gives the process the
 * default uncaught-exception handler a device has, which logs a background thread's crash (Crashlytics hands on to it).
 */
public class ManifestProvidersTestRunner extends RobolectricTestRunner {
    public ManifestProvidersTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            error.printStackTrace();
        });
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
