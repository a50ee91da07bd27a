package fr.ac6.platform.sdlayout.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "fr.ac6.platform.sdlayout.editor";

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is resolved inside the bundle named by PLUGIN_ID, so the ID must match the
		// bundle's symbolic name.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
