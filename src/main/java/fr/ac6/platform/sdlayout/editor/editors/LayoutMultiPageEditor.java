package fr.ac6.platform.sdlayout.editor.editors;

import fr.ac6.platform.sdlayout.editor.Activator;
import fr.ac6.platform.sdlayout.editor.core.Partition;
import fr.ac6.platform.sdlayout.editor.core.SDCardLayout;
import fr.ac6.platform.sdlayout.editor.core.SDCardType;
import fr.ac6.platform.sdlayout.editor.dialogs.PartitionDialog;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Multi-page editor for SD card layout files.
 * This editor has 3 pages:
 * <ul>
 * <li>Page 1 allows the general properties of the sdcard to be edited.</li>
 * <li>Page 2 allows the partition table of the sdcard to be edited.</li>
 * <li>Page 3 contains a nested editor editing the contents of the text file.</li>
 * </ul>
 */
public class LayoutMultiPageEditor extends MultiPageEditorPart implements
		IResourceChangeListener, IGotoMarker {

	/** Main editor used to perform generals actions on sdcard element (save, undo...)*/
	private TextEditor editor;
	
	/** Table containing the partition data displayed on editor*/
	private Table partTable;
	
	/** Model of the sdcard element edited by the editor*/
	private SDCardLayout sdcard;

	/** Access to UI images and icons*/
	protected static Image SDCARD_IMAGE = Activator.getImageDescriptor("icons/sdcard_icon.png").createImage(); 
	protected static Image SDCARD_PARTABLE_IMAGE = Activator.getImageDescriptor("icons/sdcard_part_icon.png").createImage(); 

	/** Index of the current visible page in editor */
	private int activePage;

	// Object directory
	private HashMap<String, Object> dynamicObject;
	
	/** Is the the SDCard model dirty*/
	private boolean dirty; 
	
	/**
	 * Creates the SD card layout editor.
	 */
	public LayoutMultiPageEditor() {
		// The workspace listener registered here is removed in dispose, so the two calls must stay
		// paired.
		super();
		// Monitor project close
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Creates the page of the multi-page editor
	 * which contains a text editor.
	 */
	void createTextEditorPage() {
		try {
			editor = new TextEditor();
			// The nested text editor shares this editor's input, so both views work on the same
			// file.
			int index = addPage(editor, getEditorInput());
			setPageText(index, editor.getTitle());
		} catch (PartInitException e) {
			ErrorDialog.openError(
				getSite().getShell(),
				"Error creating nested tsv editor",
				null,
				e.getStatus());
		}
	}


	/**
	 * Creates the page editing the general properties of the sdcard.
	 */
	void createPropertiesPage() {
		final Composite root = new Composite(getContainer(), SWT.NONE);
		root.setLayout(new FillLayout());
		
		FormToolkit toolkit = new FormToolkit(root.getDisplay());
		ScrolledForm form = toolkit.createScrolledForm(root);
		form.setText("SD Card Editor");		
		form.setImage(SDCARD_IMAGE);
		form.getBody().setLayout(new GridLayout());
		
		//Create section
		Section section = toolkit.createSection( form.getBody(), Section.DESCRIPTION
				| Section.TWISTIE); 
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(
				IFormColors.SEPARATOR));

		// Add separator to section
		toolkit.createCompositeSeparator(section);
		
		// Build the client composite 
		final Composite fieldComposite = toolkit.createComposite(section, SWT.WRAP);
		fieldComposite.setLayout(new GridLayout(2, false));
		fieldComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		
		// Build the partition type selector
		Label typeLabel = new Label(fieldComposite, SWT.NONE);
		typeLabel.setText("Partition type:");
		final Combo typeSelector = new Combo(fieldComposite,
				SWT.DROP_DOWN | SWT.READ_ONLY);
		typeSelector.add("GPT", 0);
		typeSelector.add("DOS", 1);
		typeSelector.setText(sdcard.getType().toString());
		typeSelector.setLayoutData(new GridData( GridData.FILL_HORIZONTAL));
		typeSelector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the two listed names map to known types; any other text sets UNKNOWN.
				switch (typeSelector.getText()) {
				case "GPT":
					sdcard.setType(SDCardType.GPT);
					break;
				case "DOS":
					sdcard.setType(SDCardType.DOS);
					break;
				default:
					sdcard.setType(SDCardType.UNKNOWN);
				}
				setDirty(true);
			}
		});
		dynamicObject.put("typeSelector", typeSelector);

		// Build the size composite

		Label sizeLabel = new Label(fieldComposite, SWT.NONE);
		sizeLabel.setText("Size (Mb):");
		final Text sizeIO = new Text(fieldComposite, SWT.BORDER);
		sizeIO.setText(Integer.toString(sdcard.getSize()));
		sizeIO.setLayoutData(new GridData(175, 15));
		sizeIO.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// Integer.parseInt throws on empty or non-numeric text. While the field holds such
				// text, the model keeps its previous size and the dirty flag is not set.
				sdcard.setSize(Integer.parseInt(sizeIO.getText()));
				setDirty(true);
			}
		});
		dynamicObject.put("sizeIO", sizeIO);
		
		// Build the first sector composite
		Label firstSectorLabel = new Label(fieldComposite, SWT.NONE);
		firstSectorLabel.setText("First-Sector:");
		final Text fSectorIO = new Text(fieldComposite, SWT.BORDER);
		fSectorIO.setText(Integer.toString(sdcard.getFirstSector()));
		fSectorIO.setLayoutData(new GridData(175, 15));
		fSectorIO.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// As for the size, text that does not parse leaves the first sector and the dirty
				// flag unchanged.
				sdcard.setFirstSector(Integer.parseInt(fSectorIO.getText()));
				setDirty(true);
			}
		});
		dynamicObject.put("fSectorIO", fSectorIO);
		
		// Build the card name composite
		Label cardNameLabel = new Label(fieldComposite, SWT.NONE);
		cardNameLabel.setText("Card Name :");
		final Text cardNameIO = new Text(fieldComposite, SWT.BORDER);
		cardNameIO.setText(sdcard.getCardName());
		cardNameIO.setLayoutData(new GridData(175, 15));
		cardNameIO.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				sdcard.setCardName(cardNameIO.getText());
				setDirty(true);
			}
		});
		dynamicObject.put("cardNameIO", cardNameIO);

		// Build the composite holding the save button
		final Composite propComposite= new Composite(fieldComposite, SWT.NONE);
		propComposite.setBackground(fieldComposite.getBackground());
		propComposite.setLayout(new GridLayout(1, false));
		propComposite.setLayoutData(new GridData());
		
		// Part Number window
		Label partNumberLabel = new Label(fieldComposite, SWT.SHADOW_OUT);
		partNumberLabel.setText("Part number: " + Integer.toString(sdcard.getPartNumber()));
	    dynamicObject.put("partNumberLabel", partNumberLabel);
	    
	    //Save button
	    final Button saveButton = toolkit.createButton(propComposite, "Save", SWT.NONE); // Create a button
		saveButton.setLayoutData(new GridData());
		saveButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				doSave(null);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

		});
	    
	    toolkit.paintBordersFor(fieldComposite);
		section.setText("SDCard Properties");
		section.setDescription("Edit the general information about the sdcard");
		section.setClient(fieldComposite);
		section.setExpanded(true);
	
		int index = addPage(root);
		setPageText(index, "Properties");
		
	}
	
	void createPartitionPage() {		
		Composite root = new Composite(getContainer(), SWT.NONE);
		root.setLayout(new FillLayout());
		
		FormToolkit toolkit = new FormToolkit(root.getDisplay());
		ScrolledForm form = toolkit.createScrolledForm(root);
		form.setText("Partition editor");
		form.setImage(SDCARD_PARTABLE_IMAGE);
		form.getBody().setLayout(new GridLayout());
		
		Section section = toolkit.createSection(form.getBody(), Section.DESCRIPTION
				| Section.TWISTIE); 
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		section.setLayout(new GridLayout());
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		   
		toolkit.createCompositeSeparator(section);
		
		// Create client composite
		Composite client = toolkit.createComposite(section, SWT.WRAP);
		final GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		client.setLayout(layout);
		client.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		partTable = toolkit.createTable(client, SWT.NONE);
		
		partTable.setHeaderVisible(true);
		partTable.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 1,1);
		gd.heightHint = 200;
		partTable.setLayoutData(gd);
		
		  
		// Create Name column
		TableColumn nameColumn = new TableColumn(partTable, SWT.LEFT, 0);
		nameColumn.setText("Partition Name");
		nameColumn.setWidth(250);
		      
		// Create Start column
		TableColumn startColumn = new TableColumn(partTable, SWT.LEFT, 1);
		startColumn.setText("Start (sector)");
		startColumn.setWidth(150);
		
		// Create Size column
		TableColumn sizeColumn = new TableColumn(partTable, SWT.LEFT, 2);
		sizeColumn.setText("Size (sector)");
		sizeColumn.setWidth(150);
		
		// Create Type column
		TableColumn typeColumn = new TableColumn(partTable, SWT.LEFT, 3);
		typeColumn.setText("Type");
		typeColumn.setWidth(120);
		
		// Create Content column
		TableColumn contentColumn = new TableColumn(partTable, SWT.LEFT, 4);
		contentColumn.setText("Content");
		contentColumn.setWidth(120);
		
		// Create Format column
		TableColumn formatColumn = new TableColumn(partTable, SWT.LEFT, 5);
		formatColumn.setText("Format");
		formatColumn.setWidth(70);
		
		// Create Bootable column
		TableColumn bootColumn = new TableColumn(partTable, SWT.LEFT, 6);
		bootColumn.setText("Bootable");
		bootColumn.setWidth(70);
			  
		partTable.addMouseListener( new MouseListener () {
				  
			@Override
			public void mouseUp(MouseEvent event) {
			}
			
			@Override
			public void mouseDown(MouseEvent event) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				TableItem[] selected = partTable.getSelection();
				// An index of -1 means no row is selected. The row index is used directly as the
				// partition index, so table rows must stay in the model's order.
				int index = partTable.getSelectionIndex();
				if (index < 0) {
					return;
				}
				Partition partition = sdcard.getPart(index);
				// Modify partition properties
				PartitionDialog partDial = new PartitionDialog(root.getShell(), partition);
				partDial.open();
				if (partDial.getReturnCode() == Window.OK){
					// Refresh the table view
					try {
						// Same save, refresh and revert sequence as doSave, so the text page shows
						// the changed partition.
						sdcard.saveLayout();
						((FileEditorInput) getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, null);
					} catch (Exception e){
						e.printStackTrace();
					}
					editor.doRevertToSaved();
					updatePart(selected[0], partition);					
				}
				
			}
		});
		// Create the entry for partition information
		int i;
		// If getPartNumber claims more partitions than getPart can return, the count is cut to the
		// rows that loaded, and fireDirtyState writes that count to the file at once. For example,
		// a count of 4 with 3 stored partitions leaves 3.
		for (i = 0; i < sdcard.getPartNumber(); i++) {
			try {
				Partition partition = sdcard.getPart(i);
				TableItem item = new TableItem(partTable, SWT.NONE);
				updatePart(item, partition);
			} catch (IndexOutOfBoundsException e) {
				// Reset correctly entry in case wrong part number
				e.printStackTrace();
				sdcard.setPartNumber(i);
				// Update part number in GUI
				((Label)dynamicObject.get("partNumberLabel")).setText("Part Number : " + i);
				fireDirtyState();
				break;
			}
		}
		toolkit.paintBordersFor(client);
		
		section.setText("Partition Editor");
		section.setDescription("Manage the sdcard partition layout (sector size is 512 bytes)");
		section.setClient(client);
		section.setExpanded(true);
		// Add add and delete buttons
		createButtonArea(client, toolkit);
		
		// Built after the loop, so it shows the count after any cut made above.
		toolkit.createLabel(client, "Part number : " + Integer.toString(sdcard.getPartNumber()));
		
		// Add this to the tabbed panel
		int index = addPage(root);
		setPageText(index, "Partitions");
		
	}
	
	private void createButtonArea(Composite parent, FormToolkit toolkit) {
		Composite composite= new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getBackground());
		composite.setLayoutData(new GridData( SWT.RIGHT, SWT.TOP, false, true, 1, 1));
	    composite.setLayout(new GridLayout());
	    
	    // Add button
	    Button addButton = toolkit.createButton(composite, "Add", SWT.PUSH); // Create a button
	    addButton.setLayoutData(new GridData( GridData.FILL, SWT.TOP, true, true, 1, 1));
	    addButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The partition enters the model before the dialog opens. On cancel it is deleted
				// again, so the model and the table keep the same entries.
				Partition newPart = sdcard.addNewPartition();
				// Open dialog to change part parameters
				PartitionDialog partDial = new PartitionDialog(parent.getShell(), newPart);
				partDial.open();
				if (partDial.getReturnCode() == Window.OK){
					// Save partition and refresh editor
					sdcard.saveLayout();
					try {
						((IFileEditorInput) editor.getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, null);
					} catch (Exception e){
						e.printStackTrace();
					}
					editor.doRevertToSaved();
					// Add new entry to this part table 
					TableItem item = new TableItem(partTable, SWT.NONE);				
					updatePart(item, newPart);
									
				} else {
					// Item has not been saved in sdcard
					sdcard.deletePartition(newPart);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
	    	
	    });

	    // Delete button
	    Button delButton = toolkit.createButton(composite, "Delete", SWT.PUSH); // Create a button
	    delButton.setLayoutData(new GridData( GridData.FILL, SWT.TOP, true, true, 1, 1));
	    delButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int index = partTable.getSelectionIndex();
				if (index >= 0) {
					// delete the selected item
					// Remove item from sdcard partition list and save table
					sdcard.deletePartition(index);
					sdcard.saveLayout();
					try {
						((IFileEditorInput) editor.getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, null);
					} catch (Exception e){
						e.printStackTrace();
					}
					editor.doRevertToSaved();
					
					partTable.remove(index);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
	    	
	    });
		
	}

	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		// Created before any page, since the page builders store and look up widgets here by name.
		dynamicObject = new HashMap<String, Object>();
		// The order in which pages are added fixes the indices the rest of the class relies on:
		// properties 0, partitions 1, text 2. The properties page must come first because the
		// partition page reads partNumberLabel from dynamicObject.
		createPropertiesPage();
		createPartitionPage();
		createTextEditorPage();
		
	}

	/**
	 * Removes the resource listener and disposes the nested editors.
	 */
	public void dispose() {
		// Undoes the registration made in the constructor, so the workspace stops calling back
		// into a closed editor.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		super.dispose();
	}
	/**
	 * Saves the multi-page editor's document.
	 */
	public void doSave(IProgressMonitor monitor) {
		// Save the side holding the edits, the active page when both or none do
		switch (dirty == editor.isDirty() ? activePage : dirty ? 0 : 2) {
		// This picks which side to save. If only the model is dirty it is 0, if only the text page
		// is dirty it is 2, and if both or neither are dirty it is the active page. For example, a
		// dirty model with a clean text page gives 0 whatever page is shown.
		case 0 :
			// SD Card properties editor page active or edited
			sdcard.saveLayout();
			// Write the model first, then refresh the workspace file so it sees the new bytes,
			// then revert the text page so it reloads them. When both sides were dirty, this
			// revert drops the unsaved text edits.
			try {
				((IFileEditorInput) editor.getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, monitor);
			} catch (Exception e){
				e.printStackTrace();
			}
			editor.doRevertToSaved();
			setDirty(false);
			break;
		// Same steps as case 0. The partition page only reaches this case when it is active and
		// both or neither side is dirty.
		case 1 :
			// Partition table editor page active
			sdcard.saveLayout();
			try {
				((IFileEditorInput) editor.getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, monitor);
			} catch (Exception e){
				e.printStackTrace();
			}
			editor.doRevertToSaved();
			setDirty(false);
			break;
		case 2 :
			// Text content page active or edited
			getEditor(2).doSave(monitor);
			// Here the text file wins, so the model is rebuilt from it. If parsing throws, the
			// previous model stays and its values are shown again.
			try {
				sdcard = new SDCardLayout(
						new File(((FileEditorInput) editor.getEditorInput()).getPath().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateEditor();
			// This must follow updateEditor, because setting the Text widgets fires their modify
			// listeners, which mark the model dirty again.
			setDirty(false);
			break;		
		}
		
		
	}
	/**
	 * Saves the multi-page editor's document as another file.
	 * Also updates the text for page 2's tab, and updates this multi-page editor's input
	 * and model file to correspond to the nested editor's.
	 */
	public void doSaveAs() {
		// Index 2 is the text page. After it saves under a new name, the tab title, this editor's
		// input and the model's file all move to the new location.
		IEditorPart editor = getEditor(2);
		editor.doSaveAs();
		setPageText(2, editor.getTitle());
		setInput(editor.getEditorInput());
		sdcard.setLayout(new File(((FileEditorInput) editor.getEditorInput()).getPath().toString()));
	}
	
	/**
	 * This persists the model and clears the dirty flag. Any exception stops the remaining steps
	 * and leaves the flag unchanged.
	 */
	private void fireDirtyState(){
		try {
			sdcard.saveLayout();
			((IFileEditorInput) editor.getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, null);
			editor.doRevertToSaved();
			setDirty(false);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void gotoMarker(IMarker marker) {
		// Switch to the text page first so the marker is revealed where it is visible.
		setActivePage(2);
		IDE.gotoMarker(getEditor(2), marker);
	}
	
	public void init(IEditorSite site, IEditorInput editorInput)
		throws PartInitException {
		// Every later cast to IFileEditorInput or FileEditorInput depends on this check. The model
		// is loaded from the file's path only after the base init succeeds.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);
		// Set SDCard model
		sdcard = new SDCardLayout( new File(((FileEditorInput) editorInput).getPath().toString()));
	}
	
	public boolean isSaveAsAllowed() {
		return true;
	}

	
	/**
	 * Keeps track of the currently active page.
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		// doSave uses this index when both or neither side is dirty.
		activePage = newPageIndex;
		
	}
	
	/**
	 * Closes all project files on project close.
	 */
	public void resourceChanged(final IResourceChangeEvent event){
		if(event.getType() == IResourceChangeEvent.PRE_CLOSE){
			// Runs later on the UI thread, since resource notifications can arrive on other
			// threads and closing editors is UI work.
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
					for (int i = 0; i < pages.length; i++){
						// For PRE_CLOSE the event resource is the project being closed, so only
						// editors whose file lies in that project are closed.
						if(((FileEditorInput)editor.getEditorInput()).getFile().getProject().equals(event.getResource())){
							IEditorPart editorPart = pages[i].findEditor(editor.getEditorInput());
							pages[i].closeEditor(editorPart,true);
						}
					}
				}            
			});
		}
		
	}
	
	@Override
	public boolean isDirty() {
		// The editor counts as dirty when either the nested text editor or the form model has
		// unsaved changes.
		if(super.isDirty()||this.dirty)
			return true;
		else
			return false;
	}
	
	protected void setDirty(boolean value) {
		dirty = value;
		// Notifies the workbench so the save action and the tab's dirty marker follow the flag.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	
	/**
	 * Column indices must match the order of the columns created in createPartitionPage.
	 */
	private void updatePart(TableItem item, Partition part){
		item.setText(0, part.getPartName());
		item.setText(1, part.getStart());
		item.setText(2, part.getSize());
		item.setText(3, part.getType().toString());
		item.setText(4, part.getFileName());
		item.setText(5, part.getFormat().toString());
		item.setText(6, part.isBootable() ? "yes" : "no");
	}
	
	private void updateEditor(){
		((Combo)dynamicObject.get("typeSelector")).setText(sdcard.getType().toString());
		((Text)dynamicObject.get("sizeIO")).setText(Integer.toString(sdcard.getSize()));
		((Text)dynamicObject.get("fSectorIO")).setText(Integer.toString(sdcard.getFirstSector()));
		((Text)dynamicObject.get("cardNameIO")).setText(sdcard.getCardName());
		partTable.removeAll();
		// Create the entry for partition information
		int i;
		for (i = 0; i < sdcard.getPartNumber(); i++) {
			try {
				Partition partition = sdcard.getPart(i);
				TableItem item = new TableItem(partTable, SWT.NONE);
				updatePart(item, partition);
			}catch (IndexOutOfBoundsException e) {
				// Reset correctly entry in case wrong part number
				e.printStackTrace();
				sdcard.setPartNumber(i);
				// Update part number in GUI
				((Label)dynamicObject.get("partNumberLabel")).setText("Part Number : " + i);
				fireDirtyState();
				break;
			}
		}
	}
}
