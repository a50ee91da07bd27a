/*
 * Lets the user pick a partition's content location from three radio choices that drive one text
 * field. Boot and Rootfs each write a fixed relative path into the field and lock it, while Other
 * clears the field and unlocks it for typing. On OK the field's text is copied into fContentValue
 * before the dialog closes, so getContentValue is meant to be read after open() returns OK.
 */
package fr.ac6.platform.sdlayout.editor.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

public class ContentDialog extends SelectionDialog {
	
	// Label
	private static final String LABEL_BOOT_DIR = "Boot directory";
	private static final String LABEL_ROOTFS_DIR = "Rootfs directory";
	private static final String LABEL_OTHER_DIR = "Other directory";
	
	// Controls
	private Button bootDirButton;
	private Button rootfsDirButton;
	private Button otherDirButton;
	private Text otherLocationText;
	
	/**
	 * The result is kept in a plain field because the widgets are disposed when the dialog closes.
	 * It stays empty on cancel or before OK is pressed.
	 */
	private String fContentValue;
	
	
	/**
	 * This constructor is protected, so only same-package callers such as PartitionDialog can open
	 * this dialog. The help button is switched off before the dialog is created.
	 */
	protected ContentDialog(Shell parentShell) {
		super(parentShell);
		super.setHelpAvailable(false);
		fContentValue = "";
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent); 
		Composite container = new Composite(composite, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// The grid has two columns. Each radio spans both columns so it gets a row of its own,
		// while the text field below takes one column.
		container.setLayout(new GridLayout(2, false));
		
		// Boot directory
		bootDirButton = new Button(container, SWT.RADIO);
		bootDirButton.setText(LABEL_BOOT_DIR);
		bootDirButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		bootDirButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Picking Boot overwrites any typed text with "output/boot" and makes the field
				// read-only.
				enableBrowseLocation( false, "output/boot" );
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Rootfs directory
		rootfsDirButton = new Button(container, SWT.RADIO);
		rootfsDirButton.setText(LABEL_ROOTFS_DIR);
		rootfsDirButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		rootfsDirButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableBrowseLocation( false, "output/rootfs" );
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Other directory
		otherDirButton = new Button(container, SWT.RADIO);
		otherDirButton.setText(LABEL_OTHER_DIR);
		otherDirButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		otherDirButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Picking Other empties the field, so a path that was typed earlier is lost, and
				// lets the user type a new one.
				enableBrowseLocation( true, "" );
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// No radio starts selected, so until one is picked this field is enabled and empty, and OK
		// returns whatever was typed.
		otherLocationText = new Text(container, SWT.BORDER);
		otherLocationText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));		
		return composite; 
	}

	/**
	 * Every radio selection goes through here. The text is replaced each time, never appended to.
	 */
	private void enableBrowseLocation(boolean enabled, String value) {
		otherLocationText.setEnabled(enabled);
		otherLocationText.setText(value);
	}
	
	@Override
	protected void okPressed() {
		// The text must be read before super.okPressed(), which closes the dialog and disposes
		// this Text.
		fContentValue = otherLocationText.getText();
		super.okPressed();
	}

	public String getContentValue() {
		return fContentValue;
	}
}
