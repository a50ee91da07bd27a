/*
 * Drives the layout editor inside a running workbench. Every public action runs its steps on the
 * UI thread through ui, and openLayout first creates a fresh file from LAYOUT in a "layouts"
 * project, opens it, and keeps page, file, editor and folder for the later steps. Widgets are
 * found by walking the control tree (search, find), and fields by the label created just before
 * them (field). Buttons are pressed by sending Selection events directly. Dialogs block the UI
 * thread while open, so answer must queue their handler before the step that opens them; the
 * handler then runs inside the dialog's own event loop.
 */
package fr.ac6.platform.sdlayout.editor.editors;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Drives the SD card layout editor in the running workbench as a user does, through its widgets
 * and dialogs. Each public method is one user action; it throws an AssertionError when it fails.
 */
public class EditorDriver {

	/**
	 * Every action writes this exact text into its own new file, so checks can rely on values such
	 * as "mycard" and 131072.
	 */
	private static final String LAYOUT = "Type\tSize(Mb)\tFirst Sector\tPart number\tCard Name\n"
			+ "dos\t1024\t2048\t2\tmycard\n"
			+ "*****\n"
			+ "PartName\tStart(sector)\tSize(sector)\tType\tContent\tFormat\tBootable\n"
			+ "boot\tauto\t131072\tfilesystem\toutput/boot\tvfat\tYes\n"
			+ "rootfs\tauto\tauto\tfilesystem\toutput/rootfs\text4\tNo\n";

	/**
	 * A UI step allowed to throw checked exceptions, which ui catches because the Runnable given
	 * to syncExec cannot throw them.
	 */
	private interface Job {
		void run() throws Exception;
	}

	private interface Answer {
		void run(Shell shell) throws Exception;
	}

	private final Display display;
	private IWorkbenchPage page;
	private IFile file;
	private LayoutMultiPageEditor editor;
	private CTabFolder folder;
	/**
	 * Written by a handler queued through answer; ui clears it before each job and rethrows it
	 * afterwards, ahead of the job's own failure.
	 */
	private Throwable dialogError;

	/**
	 * Polls every 200 ms with no upper bound until the workbench is running, has finished starting
	 * and has a window; openLayout reads window 0, so that window has to exist.
	 */
	public EditorDriver() throws InterruptedException {
		while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isStarting()
				|| PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
			Thread.sleep(200);
		}
		display = PlatformUI.getWorkbench().getDisplay();
	}

	public void open() throws Exception {
		ui(() -> {
			openLayout("open.tsv");
			check(folder.getItemCount() == 3, "three pages");
			checkEquals("Properties", folder.getItem(0).getText());
			checkEquals("Partitions", folder.getItem(1).getText());
			checkEquals("open.tsv", folder.getItem(2).getText());
			// The combo shows "DOS" in upper case for the "dos" in the file, and the Bootable
			// column below shows lower-case "yes" and "no".
			checkEquals("DOS", ((Combo) field("Partition type:")).getText());
			checkEquals("1024", ((Text) field("Size (Mb):")).getText());
			checkEquals("2048", ((Text) field("First-Sector:")).getText());
			checkEquals("mycard", ((Text) field("Card Name :")).getText());
			checkRow(0, "boot", "auto", "131072", "filesystem", "output/boot", "vfat", "yes");
			checkRow(1, "rootfs", "auto", "auto", "filesystem", "output/rootfs", "ext4", "no");
			check(table().getItemCount() == 2, "one row a partition");
		});
	}

	public void cardProperties() throws Exception {
		ui(() -> {
			openLayout("properties.tsv");
			Combo type = (Combo) field("Partition type:");
			choose(type, "GPT");
			// Combo.select sends no event, so the Selection listener is notified by hand for the
			// editor to take up the new type.
			type.notifyListeners(SWT.Selection, new Event());
			((Text) field("Size (Mb):")).setText("2048");
			((Text) field("First-Sector:")).setText("34");
			((Text) field("Card Name :")).setText("renamed");
			press(folder, "Save");
			// The saved card line uses upper-case "GPT" and keeps the partition count of 2.
			check(fileText().contains("\nGPT\t2048\t34\t2\trenamed\n"), "card line saved: " + fileText());
		});
	}

	public void addPartition() throws Exception {
		ui(() -> {
			openLayout("add.tsv");
			// Queued before Add is pressed below, because the dialog that Add opens blocks until
			// it is closed; the shell is recognised by its "Partition Name:" label.
			answer("Partition Name:", shell -> {
				find(shell, Label.class, "Create a new partition");
				((Text) field(shell, "Partition Name:")).setText("data");
				((Combo) field(shell, "Size (in sectors):")).setText("8192");
				choose((Combo) field(shell, "Type:"), "system");
				// A second handler, queued before pressing Select, answers the nested dialog
				// holding a "Boot directory" button; after Select returns, Content must read
				// "output/boot".
				answer("Boot directory", content -> {
					Button boot = find(content, Button.class, "Boot directory");
					boot.setSelection(true);
					boot.notifyListeners(SWT.Selection, new Event());
					press(content.getDefaultButton());
				});
				press(shell, "Select");
				checkEquals("output/boot", ((Text) field(shell, "Content:")).getText());
				choose((Combo) field(shell, "Format:"), "ext3");
				((Button) field(shell, "Bootable:")).setSelection(true);
				press(shell.getDefaultButton());
			});
			press(folder, "Add");
			checkRow(2, "data", "auto", "8192", "system", "output/boot", "ext3", "yes");
			// The new partition reaches the file as soon as the dialog is confirmed, without
			// pressing Save.
			check(fileText().contains("\ndata\tauto\t8192\tsystem\toutput/boot\text3\tYes\n"), "partition saved");

			// A cancelled dialog must add no row, and a later Save must write back exactly the
			// text kept here.
			String saved = fileText();
			answer("Partition Name:", shell -> press(shell, "Cancel"));
			press(folder, "Add");
			check(table().getItemCount() == 3, "no row for a cancelled partition");
			press(folder, "Save");
			checkEquals(saved, fileText());
		});
	}

	public void editPartition() throws Exception {
		ui(() -> {
			openLayout("edit.tsv");
			table().setSelection(1);
			answer("Partition Name:", shell -> {
				find(shell, Label.class, "Edit the partition 'rootfs'");
				checkEquals("rootfs", ((Text) field(shell, "Partition Name:")).getText());
				checkEquals("output/rootfs", ((Text) field(shell, "Content:")).getText());
				checkEquals("ext4", ((Combo) field(shell, "Format:")).getText());
				((Combo) field(shell, "Size (in sectors):")).setText("4096");
				((Button) field(shell, "Bootable:")).setSelection(true);
				press(shell.getDefaultButton());
			});
			// The event carries no item, so the row edited is the one selected above.
			table().notifyListeners(SWT.MouseDoubleClick, new Event());
			checkRow(1, "rootfs", "auto", "4096", "filesystem", "output/rootfs", "ext4", "yes");
			check(fileText().contains("\nrootfs\tauto\t4096\tfilesystem\toutput/rootfs\text4\tYes\n"), "partition saved");
		});
	}

	public void deletePartition() throws Exception {
		ui(() -> {
			openLayout("delete.tsv");
			// With nothing selected, Delete must leave both rows in place.
			table().deselectAll();
			press(folder, "Delete");
			check(table().getItemCount() == 2, "nothing deleted without a selection");
			table().setSelection(0);
			press(folder, "Delete");
			check(table().getItemCount() == 1, "row deleted");
			checkEquals("rootfs", table().getItem(0).getText(0));
			check(!fileText().contains("\nboot\t") && fileText().contains("\nrootfs\t"), "line deleted: " + fileText());
		});
	}

	public void editText() throws Exception {
		ui(() -> {
			openLayout("text.tsv");
			// selectPage also fires the Selection event, so the editor reacts to the page change
			// before the widget is reached.
			selectPage(2);
			// The StyledText widget is reached through the text editor's Control adapter.
			StyledText text = (StyledText) editor.getAdapter(ITextEditor.class).getAdapter(Control.class);
			text.setText(LAYOUT.replace("mycard", "newcard").replace("131072", "65536"));
			check(editor.isDirty(), "dirty after typing");
			// Saving from the text page must also refresh the form fields and the table from the
			// new text.
			editor.doSave(null);
			check(fileText().contains("newcard"), "text saved");
			checkEquals("newcard", ((Text) field("Card Name :")).getText());
			checkRow(0, "boot", "auto", "65536", "filesystem", "output/boot", "vfat", "yes");

			// Edits go both ways: text edits saved from the Properties page, then form edits saved
			// from the text page.
			text.setText(LAYOUT.replace("mycard", "fromtext"));
			selectPage(0);
			press(folder, "Save");
			check(fileText().contains("fromtext"), "text saved from the Properties page");
			((Text) field("Card Name :")).setText("fromform");
			selectPage(2);
			editor.doSave(null);
			check(fileText().contains("fromform"), "properties saved from the text page");
		});
	}

	public void saveAs() throws Exception {
		ui(() -> {
			openLayout("saveas.tsv");
			answer("Save As", shell -> {
				// The Save As dialog's name field is found by its initial content, the current
				// file name.
				find(shell, Text.class, "saveas.tsv").setText("copy.tsv");
				press(shell.getDefaultButton());
			});
			editor.doSaveAs();
			IFile copy = file.getProject().getFile("copy.tsv");
			check(copy.exists(), "new file written");
			// The copy holds the unchanged LAYOUT; after the editor is retargeted to it, later
			// saves go there and the first file keeps LAYOUT.
			checkEquals(LAYOUT, new String(copy.getContents().readAllBytes()));
			checkEquals("copy.tsv", folder.getItem(2).getText());
			checkEquals(copy, ((IFileEditorInput) editor.getEditorInput()).getFile());
			((Text) field("Card Name :")).setText("copied");
			press(folder, "Save");
			check(new String(copy.getContents().readAllBytes()).contains("copied"), "later saves go to the new file");
			checkEquals(LAYOUT, fileText());
		});
	}

	public void gotoMarker() throws Exception {
		ui(() -> {
			openLayout("marker.tsv");
			IMarker marker = file.createMarker(IMarker.TASK);
			marker.setAttribute(IMarker.LINE_NUMBER, 5);
			// The checks read the editor already stored, so the already open editor is expected to
			// switch to its text page and go to the marker.
			IDE.openEditor(page, marker);
			check(folder.getSelectionIndex() == 2, "text page shown");
			ITextEditor text = editor.getAdapter(ITextEditor.class);
			check(((ITextSelection) text.getSelectionProvider().getSelection()).getStartLine() == 4, "at the marker's line");
		});
	}

	public void projectClosed() throws Exception {
		ui(() -> {
			openLayout("closed.tsv");
			// The editor is closed in a later pass of the event loop, so polling happens outside
			// ui: up to 50 checks 100 ms apart, about 5 s, each reading the count through its own
			// syncExec.
			file.getProject().close(null);
		});
		for (int i = 0; i < 50 && editors() > 0; i++) {
			Thread.sleep(100);
		}
		check(editors() == 0, "editor closed with its project");
	}

	public void closeEditors() throws Exception {
		// false discards unsaved changes instead of prompting, which would block the UI thread.
		ui(() -> page.closeAllEditors(false));
	}

	public void shutdown() {
		// Closing the workbench ends its event loop, so EclipseStarter.run returns on the thread
		// started by the test class.
		display.syncExec(() -> PlatformUI.getWorkbench().close());
	}

	private int editors() throws Exception {
		// A one-element array, since the lambda cannot assign a local variable.
		int[] count = new int[1];
		ui(() -> count[0] = page.getEditorReferences().length);
		return count[0];
	}

	private void openLayout(String name) throws Exception {
		page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("layouts");
		// The project is created once and reused by later actions; it is opened every time since
		// projectClosed closes it.
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		file = project.getFile(name);
		// IFile.create fails on an existing file, so every action passes its own file name.
		file.create(new ByteArrayInputStream(LAYOUT.getBytes()), true, null);
		editor = (LayoutMultiPageEditor) IDE.openEditor(page, file);
		// The page container is the CTabFolder whose first tab reads "Properties", as textOf
		// reports it.
		folder = find(editor.getSite().getShell(), CTabFolder.class, "Properties");
	}

	private String fileText() throws Exception {
		// Reads the bytes on disk through the file's location, showing what a save actually wrote.
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()));
	}

	private void selectPage(int index) {
		// setSelection alone sends no event; the Selection event with the item lets the multi-page
		// editor switch pages.
		folder.setSelection(index);
		Event event = new Event();
		event.item = folder.getItem(index);
		folder.notifyListeners(SWT.Selection, event);
	}

	private Table table() {
		// The first table found in depth-first order; the folder holds the partitions table.
		return find(folder, Table.class, null);
	}

	/**
	 * Only as many columns as texts given are compared.
	 */
	private void checkRow(int row, String... texts) {
		TableItem item = table().getItem(row);
		for (int column = 0; column < texts.length; column++) {
			checkEquals(texts[column], item.getText(column));
		}
	}

	private Control field(String label) {
		return field(folder, label);
	}

	/** The control that follows the label, as the pages and dialogs lay them out. */
	private static Control field(Composite root, String label) {
		Label found = find(root, Label.class, label);
		Control[] siblings = found.getParent().getChildren();
		// Relies on each field being created right after its label in the same parent.
		return siblings[Arrays.asList(siblings).indexOf(found) + 1];
	}

	private static void choose(Combo combo, String item) {
		combo.select(Arrays.asList(combo.getItems()).indexOf(item));
	}

	private static void press(Composite root, String text) {
		press(find(root, Button.class, text));
	}

	private static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Answers the next dialog, found by its title or one of its texts, from within its own event loop. */
	private void answer(String marker, Answer answer) {
		// Runs in a later pass of the event loop, which the open dialog keeps running. Of all
		// shells that match by title or by a control's text, the last in getShells order is kept;
		// if none matches, the null shell makes the handler fail. A failure is stored in
		// dialogError and the shell closed so the blocked step can return.
		display.asyncExec(() -> {
			Shell shell = null;
			for (Shell candidate : display.getShells()) {
				if (candidate.getText().equals(marker) || search(candidate, Control.class, marker) != null) {
					shell = candidate;
				}
			}
			try {
				answer.run(shell);
			} catch (Throwable e) {
				dialogError = e;
				if (shell != null) {
					shell.close();
				}
			}
		});
	}

	/**
	 * syncExec waits for the job to finish. The dialog error is checked first; an Error such as
	 * AssertionError is rethrown as is, any other failure wrapped in AssertionError.
	 */
	private void ui(Job job) throws Exception {
		Throwable[] failure = new Throwable[1];
		dialogError = null;
		display.syncExec(() -> {
			try {
				job.run();
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		for (Throwable e : new Throwable[] { dialogError, failure[0] }) {
			if (e instanceof Error) {
				throw (Error) e;
			}
			if (e != null) {
				throw new AssertionError(e);
			}
		}
	}

	private static <T extends Control> T find(Composite root, Class<T> type, String text) {
		T found = search(root, type, text);
		check(found != null, "no " + type.getSimpleName() + " " + text);
		return found;
	}

	/**
	 * Pre-order, depth-first: the control itself is tested before its children, and a null text
	 * matches any control of the type.
	 */
	private static <T extends Control> T search(Control control, Class<T> type, String text) {
		if (type.isInstance(control) && (text == null || text.equals(textOf(control)))) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = search(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Only these kinds of control report a text, a CTabFolder that of its first tab; for the rest,
	 * null, so only a null search text matches them.
	 */
	private static String textOf(Control control) {
		if (control instanceof Label) {
			return ((Label) control).getText();
		}
		if (control instanceof Button) {
			return ((Button) control).getText();
		}
		if (control instanceof Text) {
			return ((Text) control).getText();
		}
		if (control instanceof CTabFolder && ((CTabFolder) control).getItemCount() > 0) {
			return ((CTabFolder) control).getItem(0).getText();
		}
		return null;
	}

	private static void check(boolean condition, String what) {
		if (!condition) {
			throw new AssertionError(what);
		}
	}

	private static void checkEquals(Object expected, Object actual) {
		check(Objects.equals(expected, actual), "expected <" + expected + "> but was <" + actual + ">");
	}
}
