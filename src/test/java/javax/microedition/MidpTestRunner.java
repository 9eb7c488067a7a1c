package javax.microedition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but the sandbox also loads the javax.microedition classes: Robolectric
 * leaves every javax.* class to the JVM's own loader, where this wrapper's activities and views
 * would meet the JVM's Android classes instead of the sandbox's. And the game's package is
 * installed signed, as on a device (Facebook's onCreate reads the signing certificate), and the
 * device has its ANDROID_ID. Tests begin
 * behind the integrity check: it counts as started in the test's process, so a game launched by a
 * test starts none of its own (IntegrityTest runs it).
 */
public class MidpTestRunner extends RobolectricTestRunner {
    public MidpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration config = super.createClassLoaderConfig(method);
        return new Configuration(config);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return SignedPackage.class;
    }

    public static final class SignedPackage extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).signatures =
                    new Signature[] {new Signature(new byte[] {1})};
            com.solsatra.android.GAND.GloftTCMF.IntegrityChecker.getInstance().enabled = true;
            // A device has its ANDROID_ID.
            android.provider.Settings.Secure.putString(application.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5eed0a11d0000001");
        }
    }

    private static final class Configuration extends InstrumentationConfiguration {
        @SuppressWarnings("unchecked")
        Configuration(InstrumentationConfiguration c) {
            super(get(c, "classNameTranslations"), get(c, "interceptedMethods"), get(c, "instrumentedPackages"),
                    get(c, "instrumentedClasses"), get(c, "classesToNotAcquire"), get(c, "packagesToNotAcquire"),
                    get(c, "classesToNotInstrument"), get(c, "packagesToNotInstrument"), get(c, "classesToNotInstrumentRegex"));
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
        }

        @SuppressWarnings("unchecked")
        private static <T> T get(InstrumentationConfiguration c, String name) {
            try {
                Field field = InstrumentationConfiguration.class.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(c);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
