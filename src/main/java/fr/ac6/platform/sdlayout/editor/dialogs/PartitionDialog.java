/*
 * Edits one Partition in place through a title-area dialog. createDialogArea builds label and
 * control rows, then init() copies the partition's current values into those controls. okPressed
 * writes every control back into the same Partition through its setters and maps the type and
 * format combo text to enum constants. Cancel leaves the partition untouched. The content row's
 * Select button opens ContentDialog and copies its result into the content field.
 */
package fr.ac6.platform.sdlayout.editor.dialogs;

import fr.ac6.platform.sdlayout.editor.core.PartFormat;
import fr.ac6.platform.sdlayout.editor.core.PartType;
import fr.ac6.platform.sdlayout.editor.core.Partition;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PartitionDialog extends TitleAreaDialog {
	
	private static final String PAGE_TITLE_NEW = "Create a new partition"; 
	private static final String PAGE_TITLE_EDIT = "Edit the partition \'\'{0}\'\'";
	private static final String PAGE_DESCRIPTION = "Enter the partition information";
	
	// Labels
	private static final String LABEL_PARTITION_NAME = "Partition Name:";
	private static final String LABEL_PARTITION_START = "Start (sector):";
	private static final String LABEL_PARTITION_SIZE = "Size (in sectors):";
	private static final String LABEL_PARTITION_TYPE = "Type:";
	private static final String LABEL_PARTITION_CONTENT = "Content:";
	private static final String LABEL_PARTITION_FORMAT = "Format:";
	private static final String LABEL_PARTITION_BOOTABLE = "Bootable:";
	
	// Controls
	private Text partNameText;
	private Combo partStartSectorCombo;
	private Combo partSizeCombo;
	private Combo partTypeCombo;
	private Text partContentText; 
	private Combo partFormatCombo;
	private Button bootableCheckbox;
	
	/**
	 * This object is shared with the caller, who reads the edited values from it after OK.
	 * create() and okPressed() dereference it without a check, so it must be non-null.
	 */
	private Partition fPart;
	
	
	public PartitionDialog(Shell parentShell, Partition partition) {
		super(parentShell);
		fPart = partition;
	}
	
	@Override
	public void create() {
		// super.create() builds the controls first, so the title and message are set afterwards.
		// An empty name gives the "new" title. A name such as boot gives "Edit the partition
		// 'boot'", because MessageFormat turns each pair of quotes into one.
		super.create();		
		if ( !fPart.getPartName().isEmpty() ) { 
			setTitle(MessageFormat.format(PAGE_TITLE_EDIT, fPart.getPartName()));
		}
		else {
			setTitle(PAGE_TITLE_NEW);
		}
		setMessage(PAGE_DESCRIPTION, IMessageProvider.INFORMATION);
	}
	
	/**
	 * This runs from createDialogArea once all controls exist. The type and format combos are
	 * read-only, so setText selects an entry only when the enum's toString matches one of the
	 * listed items; otherwise they stay blank.
	 */
	public void init() {
		if ( fPart == null ) return;
		
		partNameText.setText(fPart.getPartName());
		partStartSectorCombo.setText(fPart.getStart());
		partSizeCombo.setText(fPart.getSize());
		partContentText.setText(fPart.getFileName());
		partTypeCombo.setText(fPart.getType().toString());
		partFormatCombo.setText(fPart.getFormat().toString());
		bootableCheckbox.setSelection(fPart.isBootable());
		
		// An explicit start or size is added as an extra dropdown entry, so the user can switch
		// back to it after trying auto. For example, start 2048 gives the entries auto and 2048.
		if ( ! fPart.getStart().equals("auto") )
			partStartSectorCombo.add(fPart.getStart());
		if ( ! fPart.getSize().equals("auto") )
			partSizeCombo.add(fPart.getSize());
	}
	
	@Override
	public Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// The three columns are label, control and an extra column that only the Select button
		// uses. Every other control spans two columns.
		GridLayout layout = new GridLayout(3, false);
		container.setLayout(layout);
		
		// These calls set the row order. init() must run after them because it writes into the
		// controls they create.
		createPartNameForm(container);
		createStartForm(container);
		createSizeForm(container);
		createTypeForm(container);
		createContentForm(container);
		createFormatForm(container);
		createBootableForm(container);
		init();
		return area;
	}
	
	private void createPartNameForm(Composite parent) {
		Label partNameLabel = new Label(parent, SWT.NONE);
		partNameLabel.setText(LABEL_PARTITION_NAME);
		partNameText = new Text(parent, SWT.BORDER);
		partNameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));	
	}
	
	private void createStartForm(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(LABEL_PARTITION_START);
		partStartSectorCombo = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN);
		// The combo is editable, so besides the auto entry any typed text is accepted and stored
		// unparsed as a string.
		partStartSectorCombo.add("auto");
		partStartSectorCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
	}
	
	private void createSizeForm(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(LABEL_PARTITION_SIZE);
		partSizeCombo = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN);
		partSizeCombo.add("auto");
		partSizeCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
	}
	
	private void createTypeForm(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(LABEL_PARTITION_TYPE);
		// READ_ONLY limits the choice to these items. Their text must match the case labels in
		// okPressed exactly.
		partTypeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		partTypeCombo.add("binary",0);
		partTypeCombo.add("filesystem",1);
		partTypeCombo.add("system",2);
		partTypeCombo.add("shadow",3);
		partTypeCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
	}
	
	private void createContentForm(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(LABEL_PARTITION_CONTENT);
		partContentText = new Text(parent, SWT.BORDER);
		partContentText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));	
		Button selectButton = new Button(parent, SWT.PUSH);
		selectButton.setText("Select");
		selectButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The content dialog is a child of this dialog's shell, and open() blocks until it
				// closes. Only OK replaces the content text; cancel keeps the previous value.
				ContentDialog dialog = new ContentDialog(getShell()); 
				if ( dialog.open() == Window.OK ) {
					partContentText.setText(dialog.getContentValue());
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private void createFormatForm(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(LABEL_PARTITION_FORMAT);
		partFormatCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		partFormatCombo.add("vfat",0);
		partFormatCombo.add("ext2",1);
		partFormatCombo.add("ext3",2);
		partFormatCombo.add("ext4",3);
		partFormatCombo.add("bin",4);
		partFormatCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
	}
	
	private void createBootableForm(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(LABEL_PARTITION_BOOTABLE);
		// The checkbox has no text of its own; the label to its left names it.
		bootableCheckbox = new Button(parent, SWT.CHECK);
	}
	
	@Override
	protected void okPressed() {
		// Start and size are copied verbatim, so the word auto is stored as-is.
		fPart.setPartName(partNameText.getText());
		fPart.setStart(partStartSectorCombo.getText());
		fPart.setSize(partSizeCombo.getText());
		fPart.setFileName(partContentText.getText());
		
		// Set type
		switch (partTypeCombo.getText()) {
			case "binary":
				fPart.setType(PartType.BINARY);
				break;
			case "filesystem":
				fPart.setType(PartType.FILESYSTEM);				
				break;
			case "system":
				fPart.setType(PartType.SYSTEM);
				break;
			case "shadow":
				fPart.setType(PartType.SHADOW);
				break;
		}
		
		// Set format
		switch (partFormatCombo.getText()) {
			case "vfat":
				fPart.setFormat(PartFormat.VFAT);
				break;
			case "ext2":
				fPart.setFormat(PartFormat.EXT2);
				break;
			case "ext3":
				fPart.setFormat(PartFormat.EXT3);
				break;
			case "ext4":
				fPart.setFormat(PartFormat.EXT4);
				break;
			case "bin":
				fPart.setFormat(PartFormat.BIN);
				break;
		}
		
		fPart.setBootable(bootableCheckbox.getSelection());
		// The dialog closes with the OK return code only after every field has been written to the
		// partition.
		super.okPressed();
	}
}
