package cn.rallatra.mforce;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of the app's tests: the app's own httpclient must win over the partial
 * org.apache.http that android-all carries, so that package is left to the app's class path.
 * Each test is a new process for the app: its process-wide singletons (the two databases, which the
 * provider attaches to each other once per process, the signed-in user, the location helpers
 * that keep the first caller's map key and context, and the request headers added at the app's
 * start) are dropped after each test.
 */
public class MForceTestRunner extends RobolectricTestRunner {

	/**
	 * Robolectric builds the runner from the test class; nothing else is set up here.
	 */
	public MForceTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Left out of instrumentation, org.apache.http loads from the app's class path, so the
		// app's httpclient wins over android-all's partial copy.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		super.afterTest(method, bootstrappedMethod);
		// The app's classes live in the test's sandbox loader, not this runner's, so the
		// singletons are reached through it.
		ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
		for (String name : new String[] {"cn.rallatra.mforce.logic.db.DatabaseHelper",
				"cn.rallatra.mforce.logic.db.MsgDbHelper", "cn.rallatra.mforce.logic.UserInfo",
				"cn.rallatra.mforce.widget.common.location.LocationHelper",
				"cn.rallatra.mforce.logic.LocationUploadScheduler"}) {
			try {
				// Passing false to forName runs no static initialiser. Every listed class must
				// have a static field named instance; a missing one fails the run instead of
				// leaving state over.
				Field instance = Class.forName(name, false, loader).getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// The headers each app start adds to every request (MForceApp: user agent, device info).
		try {
			// The list is cleared in place, so the field keeps the same list object for the next
			// test.
			Field headers = Class.forName("cn.rallatra.android.framework.http.HttpConnector", false, loader)
					.getDeclaredField("customHeaders");
			headers.setAccessible(true);
			((java.util.List<?>) headers.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
