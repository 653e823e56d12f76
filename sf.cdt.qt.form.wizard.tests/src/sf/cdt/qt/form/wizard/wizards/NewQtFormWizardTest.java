/*
 * Tests the Qt Form new-file wizard inside a running workbench, driving its first page's SWT
 * widgets the way a user would. Before each test, project "proj" with folder "src" is created;
 * open() builds the wizard from the new-wizard registry with a chosen selection and shows it in a
 * non-blocking dialog, storing dialog and page for the helpers. Widgets are located by position in
 * a depth-first walk, so the indices used here follow the page's creation order. Tests check field
 * values, the page's error message, Finish enablement, and the files and editors produced;
 * tearDown closes everything and deletes every project.
 */
package sf.cdt.qt.form.wizard.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import sf.cdt.qt.form.wizard.util.TemplateUtil;

/**
 * Drives the "Qt Form" wizard as Eclipse opens it from File > New > Other...
 */
public class NewQtFormWizardTest {
	/**
	 * Looked up in the workbench's new-wizard registry, so the tests fail in open() if the wizard
	 * is not registered under this id.
	 */
	private static final String WIZARD_ID = "sf.cdt.qt.form.wizard.wizards.NewQtFormWizard";

	// Text fields of the page, in their order
	private static final int NAME = 0, PROJECT = 1, FOLDER = 2, FORM_FILE = 3, CLASS_FILE = 4, HEADER_FILE = 5;

	private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	/**
	 * Display.getCurrent() is null off the UI thread, so these tests must run on the UI thread.
	 */
	private final Display display = Display.getCurrent();
	private IProject project;
	private IFolder folder;
	private TestDialog dialog;
	private Composite page;

	/** A wizard dialog whose Finish button the tests can press. */
	private static class TestDialog extends WizardDialog {
		TestDialog(IWizard wizard) {
			super(workbenchPage().getWorkbenchWindow().getShell(), wizard);
			// Without this, open() would run the event loop until the dialog closed, and the test
			// could not drive the widgets on the same thread.
			setBlockOnOpen(false);
		}

		Button finish() {
			// getButton is protected in Dialog; this exposes the Finish button so tests can check
			// whether it is enabled and press it.
			return getButton(IDialogConstants.FINISH_ID);
		}
	}

	@BeforeEach
	public void setUp() throws CoreException {
		project = createProject("proj");
		folder = project.getFolder("src");
		folder.create(true, true, null);
	}

	@AfterEach
	public void tearDown() throws CoreException {
		// Null when a test fails before open() runs.
		if (dialog != null)
			dialog.close();
		// false discards unsaved changes, closing the editors opened by Finish without prompting.
		workbenchPage().closeAllEditors(false);
		// Deletes every project, including "other" from the browse test, so each test starts from
		// an empty workspace.
		for (IProject p : root.getProjects())
			p.delete(true, null);
	}

	private static IWorkbenchPage workbenchPage() {
		// Also supplies the parent shell for TestDialog.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	private IProject createProject(String name) throws CoreException {
		IProject p = root.getProject(name);
		p.create(null);
		p.open(null);
		return p;
	}

	private IFile createFile(String name) throws CoreException {
		IFile file = folder.getFile(name);
		// Creates an empty file; creation throws if the file already exists.
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		return file;
	}

	/**
	 * The varargs array becomes the selection, so open() with no arguments passes an empty
	 * selection. The page control is read after dialog.open() because controls are created only
	 * when the dialog opens.
	 */
	private void open(Object... selection) throws CoreException {
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(WIZARD_ID)
				.createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selection));
		dialog = new TestDialog(wizard);
		dialog.open();
		page = (Composite) wizard.getPages()[0].getControl();
	}

	/**
	 * Depth-first walk in which a parent comes before its children and children keep getChildren()
	 * order; the control itself is included when it matches.
	 */
	private static <T> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	private String text(int index) {
		// Walks the page again on every call, so it always reads the current value.
		return find(page, Text.class).get(index).getText();
	}

	private void type(String name) {
		// Text.setText sends a Modify event, which the page relies on to refresh the file fields
		// and revalidate.
		find(page, Text.class).get(NAME).setText(name);
	}

	private static void press(Button button, boolean selection) {
		// Setting the selection programmatically fires no event, so the Selection listener is
		// notified explicitly.
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private void setWrapper(boolean checked) {
		// The first Button on the page is the wrapper check box; index 1 is the Browse button.
		press(find(page, Button.class).get(0), checked);
	}

	private void assertFiles(String folderPath, String name) {
		// For example, "/proj/src" and "Login" give "/proj/src/Login.ui".
		assertEquals(folderPath + "/" + name + ".ui", text(FORM_FILE));
		assertEquals(folderPath + "/" + name + ".cpp", text(CLASS_FILE));
		assertEquals(folderPath + "/" + name + ".h", text(HEADER_FILE));
	}

	private void assertError(String message) {
		assertEquals(message, ((NewQtFormWizardPage) dialog.getCurrentPage()).getErrorMessage());
		assertFalse(dialog.finish().isEnabled());
	}

	private void finish(String name, int typeIndex) {
		type(name);
		Combo combo = find(page, Combo.class).get(0);
		// Combo.select fires no event, so the Selection listener is notified by hand.
		combo.select(typeIndex);
		combo.notifyListeners(SWT.Selection, new Event());
		press(dialog.finish(), true);
		// readAndDispatch returns false once the queue is empty, so this drains the work queued by
		// Finish before the test inspects the results.
		while (display.readAndDispatch()) {
		}
	}

	private String contents(String name) throws Exception {
		return new String(folder.getFile(name).getContents().readAllBytes());
	}

	@Test
	public void wizardIsRegisteredAndOpensOnSelectedFolder() throws Exception {
		open(folder);
		NewQtFormWizardPage wizardPage = (NewQtFormWizardPage) dialog.getCurrentPage();
		assertEquals("New Qt Form Wizard", wizardPage.getTitle());
		assertEquals("Creates new Qt Form", wizardPage.getDescription());
		assertEquals("NewForm", text(NAME));
		assertEquals("Widget", find(page, Combo.class).get(0).getText());
		assertTrue(find(page, Button.class).get(0).getSelection());
		assertEquals("proj", text(PROJECT));
		assertEquals("/proj/src", text(FOLDER));
		assertFiles("/proj/src", "NewForm");
		assertNull(wizardPage.getErrorMessage());
		assertTrue(dialog.finish().isEnabled());
	}

	@Test
	public void selectionGivesTheTargetFolder() throws Exception {
		IFile file = createFile("a.txt");
		open(file);
		assertEquals("/proj/src", text(FOLDER));
		dialog.close();

		// The lambda implements ICElement's only method, standing in a selection for a C element
		// whose resource is the project; the folder field then becomes the project path.
		open((ICElement) () -> project);
		assertEquals("proj", text(PROJECT));
		assertEquals("/proj", text(FOLDER));
		assertFiles("/proj", "NewForm");
		dialog.close();

		// An empty selection leaves the folder blank, which the page rejects.
		open();
		assertEquals("", text(FOLDER));
		assertError("Invalid folder.");
	}

	@Test
	public void typedNameUpdatesFilesAndIsValidated() throws Exception {
		open(folder);
		type("Login");
		assertFiles("/proj/src", "Login");
		assertTrue(dialog.finish().isEnabled());

		// The new file does not notify the page, so the name is typed again to revalidate; with
		// the wrapper off, only the .ui file is checked.
		createFile("Login.ui");
		setWrapper(false);
		type("Login");
		assertError("File Login.ui already exists.");

		createFile("Login.cpp");
		createFile("Login.h");
		setWrapper(true);
		type("");
		assertError("Form name cannot be empty.");
		type("Login");
		// When several files clash, all of them are named in a single message.
		assertError("Files Login.ui, Login.cpp, Login.h already exists.");
	}

	@Test
	public void browseSetsProjectAndFolder() throws Exception {
		createProject("other");
		open(folder);
		// Queued before Browse is clicked: the modal container dialog runs its own event loop,
		// which then executes this runnable to select "other" and press OK.
		display.asyncExec(() -> {
			// JFace sets each window's shell data to the window, which identifies the container
			// dialog's shell.
			Shell shell = Stream.of(display.getShells())
					.filter(s -> s.getData() instanceof ContainerSelectionDialog).findFirst().get();
			Tree tree = find(shell, Tree.class).get(0);
			TreeItem item = Stream.of(tree.getItems()).filter(i -> i.getText().equals("other")).findFirst().get();
			tree.setSelection(item);
			Event event = new Event();
			// The item is set so the tree's listeners see which entry was chosen.
			event.item = item;
			tree.notifyListeners(SWT.Selection, event);
			find(shell, Button.class).stream().filter(b -> b.getText().equals(IDialogConstants.OK_LABEL))
					.findFirst().get().notifyListeners(SWT.Selection, new Event());
		});
		// Returns only after the modal dialog has closed, so the fields below already reflect the
		// choice.
		find(page, Button.class).get(1).notifyListeners(SWT.Selection, new Event());
		assertEquals("other", text(PROJECT));
		assertEquals("/other", text(FOLDER));
		assertFiles("/other", "NewForm");
		assertTrue(dialog.finish().isEnabled());
	}

	@Test
	public void wrapperCheckBoxEmptiesAndRestoresClassFiles() throws Exception {
		// Created before opening, so the page's very first validation already fails.
		createFile("NewForm.cpp");
		open(folder);
		assertError("File NewForm.cpp already exists.");
		setWrapper(false);
		// Unchecking clears both class fields, and only the .ui file is then checked, so Finish
		// becomes enabled.
		assertEquals("", text(CLASS_FILE));
		assertEquals("", text(HEADER_FILE));
		assertTrue(dialog.finish().isEnabled());
		type("NewForm");
		assertTrue(dialog.finish().isEnabled());
		// Checking the box again rebuilds the class file names from the form name and brings back
		// the clash.
		setWrapper(true);
		assertFiles("/proj/src", "NewForm");
		assertError("File NewForm.cpp already exists.");
	}

	@Test
	public void finishCreatesFormAndWrapperAndOpensThem() throws Exception {
		open(folder);
		// The model's type index is also the combo's item index.
		finish("MainWin", NewQtFormWizardModel.TYPE_INDEX_MAIN_WINDOW);
		String form = contents("MainWin.ui");
		String header = contents("MainWin.h");
		String source = contents("MainWin.cpp");
		assertTrue(form.contains("<widget class=\"QMainWindow\" name=\"MainWin\">"), form);
		assertTrue(header.contains("#ifndef MAINWIN_H") && header.contains("class MainWin : public QMainWindow"),
				header);
		assertTrue(header.contains(TemplateUtil.getUsername()), header);
		assertTrue(source.contains("#include \"MainWin.h\"") && source.contains(TemplateUtil.getUsername()), source);
		for (String text : new String[] { form, header, source })
			assertFalse(text.contains("${"), text);
		// Compared as a set, so exactly these three editors must be open, in any order.
		Set<String> editors = Stream.of(workbenchPage().getEditorReferences()).map(IEditorReference::getName)
				.collect(Collectors.toSet());
		assertEquals(Set.of("MainWin.ui", "MainWin.cpp", "MainWin.h"), editors);
	}

	@Test
	public void eachFormTypeMakesOnlyItsFormWithoutWrapper() throws Exception {
		// Expected root widget class for each combo index 0 to 4.
		String[] widgetClasses = { "QDialog", "QDialog", "QDialog", "QMainWindow", "QWidget" };
		for (int index = 0; index < widgetClasses.length; index++) {
			open(folder);
			setWrapper(false);
			finish("Form" + index, index);
			assertFalse(folder.getFile("Form" + index + ".cpp").exists());
			assertFalse(folder.getFile("Form" + index + ".h").exists());
			Element ui = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(folder.getFile("Form" + index + ".ui").getContents()).getDocumentElement();
			assertEquals("Form" + index, ui.getElementsByTagName("class").item(0).getTextContent());
			Element widget = (Element) ui.getElementsByTagName("widget").item(0);
			assertEquals(widgetClasses[index], widget.getAttribute("class"));
			// Only indices 0 and 1 must have exactly two connection elements.
			assertEquals(index < 2, ui.getElementsByTagName("connection").getLength() == 2);
		}
	}
}
