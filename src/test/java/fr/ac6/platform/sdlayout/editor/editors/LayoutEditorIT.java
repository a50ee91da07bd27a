/*
 * Runs each EditorDriver action as a parameterized test inside an Eclipse workbench started by the
 * class itself. startWorkbench builds the framework properties from config.ini under
 * target/eclipse, adds target/test-classes as an extra bundle, boots the framework, runs the
 * application on its own thread, then creates EditorDriver through the editor bundle's class
 * loader. The driver is used only by reflection, since the bundle's EditorDriver class differs
 * from the one JUnit loads. Each test calls its action by name, closeEditors runs after every
 * test, and stopWorkbench shuts everything down once.
 */
package fr.ac6.platform.sdlayout.editor.editors;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * One test per user action that {@link EditorDriver} drives: starts the workbench assembled under
 * target/eclipse, with the test classes as a fragment of the plug-in, and runs each action inside it.
 */
@RunWith(Parameterized.class)
public class LayoutEditorIT {

	/**
	 * Typed Object because its class comes from the bundle's class loader, not this one.
	 */
	private static Object driver;
	private static Thread workbench;

	@Parameters(name = "{0}")
	public static List<String> actions() {
		// Each name must be a public no-argument method of EditorDriver; it is also the test's
		// name.
		return List.of("open", "cardProperties", "addPartition", "editPartition", "deletePartition", "editText",
				"saveAs", "gotoMarker", "projectClosed");
	}

	@Parameter
	public String action;

	@BeforeClass
	public static void startWorkbench() throws Exception {
		File eclipse = new File("target/eclipse").getAbsoluteFile();
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(new File(eclipse, "configuration/config.ini"))) {
			config.load(in);
		}
		Map<String, String> properties = new HashMap<>();
		config.forEach((key, value) -> properties.put((String) key, (String) value));
		// The "reference:" URL installs the test-classes directory in place as one more bundle.
		properties.put("osgi.bundles", config.getProperty("osgi.bundles") + ",reference:"
				+ new File("target/test-classes").getAbsoluteFile().toURI());
		properties.put("osgi.syspath", new File(eclipse, "plugins").getPath());
		properties.put("osgi.install.area", eclipse.toURI().toString());
		// Fresh temporary configuration and workspace areas keep every run independent of earlier
		// ones.
		properties.put("osgi.configuration.area", Files.createTempDirectory("configuration").toUri().toString());
		properties.put("osgi.instance.area", Files.createTempDirectory("workspace").toUri().toString());
		properties.put("eclipse.consoleLog", "true");
		EclipseStarter.setInitialProperties(properties);
		// Starts the framework and returns its context before the application itself runs.
		BundleContext context = EclipseStarter.startup(new String[0], null);
		// EclipseStarter.run blocks until the workbench closes, so it needs its own thread; the
		// driver's constructor waits for the workbench to come up.
		workbench = new Thread(() -> {
			try {
				EclipseStarter.run(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		workbench.start();
		// The driver is loaded from the bundle with the editor's symbolic name; with no such
		// bundle, driver stays null.
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getSymbolicName().equals("fr.ac6.platform.sdlayout.editor")) {
				driver = bundle.loadClass(EditorDriver.class.getName()).getConstructor().newInstance();
			}
		}
	}

	@AfterClass
	public static void stopWorkbench() throws Throwable {
		// The driver closes the workbench, join waits for EclipseStarter.run to return, then the
		// framework stops.
		call("shutdown");
		workbench.join();
		EclipseStarter.shutdown();
	}

	@After
	public void closeEditors() throws Throwable {
		call("closeEditors");
	}

	private static void call(String action) throws Throwable {
		try {
			driver.getClass().getMethod(action).invoke(driver);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so JUnit reports the driver's own AssertionError.
			throw e.getCause();
		}
	}

	@Test
	public void runsTheAction() throws Throwable {
		call(action);
	}
}
