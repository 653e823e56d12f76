/*
 * Collects the settings for a new Qt form: its name, its type, the target folder and whether C++
 * wrapper files are also made. All of these go into a NewQtFormWizardModel, which the wizard reads
 * through getFormModel. createControl lays out the widgets with a FormLayout and binds each one to
 * a model property through JFace data binding. It then calls initialize, which seeds the folder
 * from the workbench selection. Typing a name, toggling the wrapper checkbox or browsing for a
 * folder updates the model, refreshes the derived file paths in the read-only fields, and reruns
 * validatePageComplete, which sets the page's complete flag and error message.
 */
package sf.cdt.qt.form.wizard.wizards;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public class NewQtFormWizardPage extends WizardPage {
	private static final String PAGE_NAME = "wizardPage";
	private static final String TITLE = "New Qt Form Wizard";
	private static final String DESCRIPTION = "Creates new Qt Form";

	/**
	 * Created in createControl before initialize runs. handleBrowse and initialize call
	 * updateTargets on it after changing the model directly, because POJO property observables do
	 * not notice setter calls and the widgets would otherwise stay stale.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * One model instance per page. The bindings, the listeners and getFormModel all share this
	 * same object.
	 */
	private NewQtFormWizardModel formModel = new NewQtFormWizardModel();

	/**
	 * Stays null when the no-argument constructor is used; initialize then leaves the folder
	 * unset.
	 */
	private ISelection selection;
	private Text formNameT;
	private Text projectT;
	private Text folderT;
	private Text formFileT;
	private Text formClassFileT;
	private Text formHeaderFileT;
	private Combo formTypeCombo;
	private Button createWrapperCB;

	public NewQtFormWizardPage() {
		super(PAGE_NAME);
		setTitle(TITLE);
		setDescription(DESCRIPTION);
	}

	public NewQtFormWizardPage(ISelection selection) {
		super(PAGE_NAME);
		setTitle(TITLE);
		setDescription(DESCRIPTION);
		this.selection = selection;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new FormLayout());

		Label lblFormName = new Label(container, SWT.NONE);
		FormData fd_lblFormName = new FormData();
		// Labels end 85 px from the left edge. Inputs start at 85 + 6 = 91 px, which is why the
		// combo and checkbox use a left offset of 91.
		fd_lblFormName.right = new FormAttachment(0, 85);
		fd_lblFormName.top = new FormAttachment(0, 10);
		fd_lblFormName.left = new FormAttachment(0, 10);
		lblFormName.setLayoutData(fd_lblFormName);
		lblFormName.setText("Form Name:");

		formNameT = new Text(container, SWT.BORDER);
		FormData fd_formNameT = new FormData();
		fd_formNameT.left = new FormAttachment(lblFormName, 6);
		fd_formNameT.right = new FormAttachment(0, 564);
		formNameT.setLayoutData(fd_formNameT);

		formTypeCombo = new Combo(container, SWT.READ_ONLY);
		// The name field has no top attachment, so its vertical position comes from this bottom
		// edge: 6 px above the combo, whose top is fixed at 34.
		fd_formNameT.bottom = new FormAttachment(formTypeCombo, -6);
		FormData fd_formTypeCombo = new FormData();
		fd_formTypeCombo.right = new FormAttachment(0, 564);
		fd_formTypeCombo.top = new FormAttachment(0, 34);
		fd_formTypeCombo.left = new FormAttachment(0, 91);
		formTypeCombo.setLayoutData(fd_formTypeCombo);
		formTypeCombo.setItems(new String[] { "Dialog with Buttons Bottom",
				"Dialog with Buttons Right", "Dialog without Buttons", "Main Window", "Widget" });
		// Starts on the Widget entry. initialize sets the model's formTypeIndex to the same
		// constant, so the widget and the model agree.
		formTypeCombo.select(NewQtFormWizardModel.TYPE_INDEX_WIDGET);

		Label lblFormType = new Label(container, SWT.NONE);
		FormData fd_lblFormType = new FormData();
		fd_lblFormType.right = new FormAttachment(0, 85);
		fd_lblFormType.top = new FormAttachment(0, 37);
		fd_lblFormType.left = new FormAttachment(0, 10);
		lblFormType.setLayoutData(fd_lblFormType);
		lblFormType.setText("Form Type:");

		createWrapperCB = new Button(container, SWT.CHECK);
		FormData fd_createWrapperCB = new FormData();
		fd_createWrapperCB.right = new FormAttachment(100, -255);
		fd_createWrapperCB.left = new FormAttachment(0, 91);
		fd_createWrapperCB.top = new FormAttachment(formTypeCombo, 6);
		createWrapperCB.setLayoutData(fd_createWrapperCB);
		createWrapperCB.setText("Create C++ wrapper class");

		projectT = new Text(container, SWT.BORDER);
		// Not editable: the project and folder texts change only through the model, either from
		// the selection in initialize or from the Browse dialog.
		projectT.setEditable(false);
		FormData fd_projectT = new FormData();
		fd_projectT.right = new FormAttachment(100, -10);
		fd_projectT.top = new FormAttachment(createWrapperCB, 6);
		projectT.setLayoutData(fd_projectT);

		Label lblProject = new Label(container, SWT.NONE);
		// The project field's left edge is 41 px after the short "Project:" label, which lines it
		// up roughly with the other inputs.
		fd_projectT.left = new FormAttachment(lblProject, 41);
		FormData fd_lblProject = new FormData();
		fd_lblProject.top = new FormAttachment(projectT, 3, SWT.TOP);
		fd_lblProject.left = new FormAttachment(0, 10);
		lblProject.setLayoutData(fd_lblProject);
		lblProject.setText("Project:");

		Button browseB = new Button(container, SWT.NONE);
		FormData fd_browseB = new FormData();
		fd_browseB.top = new FormAttachment(projectT, 6);
		fd_browseB.right = new FormAttachment(100, -10);
		browseB.setLayoutData(fd_browseB);
		browseB.setText("Browse...");

		folderT = new Text(container, SWT.BORDER);
		folderT.setEditable(false);
		FormData fd_folderT = new FormData();
		fd_folderT.top = new FormAttachment(browseB, 2, SWT.TOP);
		fd_folderT.right = new FormAttachment(browseB, -6);
		// The folder field shares the name field's left edge and stops 6 px before the Browse
		// button.
		fd_folderT.left = new FormAttachment(formNameT, 0, SWT.LEFT);
		folderT.setLayoutData(fd_folderT);

		Label lblFolder = new Label(container, SWT.NONE);
		FormData fd_lblFolder = new FormData();
		fd_lblFolder.top = new FormAttachment(browseB, 5, SWT.TOP);
		fd_lblFolder.left = new FormAttachment(lblFormName, 0, SWT.LEFT);
		lblFolder.setLayoutData(fd_lblFolder);
		lblFolder.setText("Folder:");

		formFileT = new Text(container, SWT.BORDER);
		formFileT.setEditable(false);
		FormData fd_formFileT = new FormData();
		fd_formFileT.right = new FormAttachment(formNameT, 0, SWT.RIGHT);
		fd_formFileT.top = new FormAttachment(browseB, 6);
		fd_formFileT.left = new FormAttachment(formNameT, 0, SWT.LEFT);
		formFileT.setLayoutData(fd_formFileT);

		Label lblFormFile = new Label(container, SWT.NONE);
		FormData fd_lblFormFile = new FormData();
		fd_lblFormFile.top = new FormAttachment(formFileT, 3, SWT.TOP);
		fd_lblFormFile.left = new FormAttachment(0, 10);
		lblFormFile.setLayoutData(fd_lblFormFile);
		lblFormFile.setText("Form File:");

		formClassFileT = new Text(container, SWT.BORDER);
		formClassFileT.setEditable(false);
		FormData fd_formClassFileT = new FormData();
		fd_formClassFileT.right = new FormAttachment(formNameT, 0, SWT.RIGHT);
		fd_formClassFileT.top = new FormAttachment(formFileT, 6);
		fd_formClassFileT.left = new FormAttachment(formNameT, 0, SWT.LEFT);
		formClassFileT.setLayoutData(fd_formClassFileT);

		Label lblClassFile = new Label(container, SWT.NONE);
		FormData fd_lblClassFile = new FormData();
		fd_lblClassFile.top = new FormAttachment(formClassFileT, 3, SWT.TOP);
		fd_lblClassFile.right = new FormAttachment(lblFormFile, 0, SWT.RIGHT);
		lblClassFile.setLayoutData(fd_lblClassFile);
		lblClassFile.setText("Class File:");

		formHeaderFileT = new Text(container, SWT.BORDER);
		formHeaderFileT.setEditable(false);
		FormData fd_formHeaderFileT = new FormData();
		fd_formHeaderFileT.right = new FormAttachment(formNameT, 0, SWT.RIGHT);
		fd_formHeaderFileT.top = new FormAttachment(formClassFileT, 6);
		fd_formHeaderFileT.left = new FormAttachment(formNameT, 0, SWT.LEFT);
		formHeaderFileT.setLayoutData(fd_formHeaderFileT);

		Label lblHeaderFile = new Label(container, SWT.NONE);
		FormData fd_lblHeaderFile = new FormData();
		fd_lblHeaderFile.bottom = new FormAttachment(formHeaderFileT, 0, SWT.BOTTOM);
		fd_lblHeaderFile.left = new FormAttachment(lblFormName, 0, SWT.LEFT);
		lblHeaderFile.setLayoutData(fd_lblHeaderFile);
		lblHeaderFile.setText("Header File:");
		// Must run after every bound widget exists and before initialize, because initialize calls
		// updateTargets on the context this returns.
		m_bindingContext = initDataBindings();

		initialize();
		// Listeners are attached after initialize, so the model values pushed into the widgets
		// during initialization do not trigger these handlers.
		browseB.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});

		createWrapperCB.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag is set explicitly so the model holds the new checkbox state before the
				// class and header paths are read back, whatever the order in which the binding's
				// own listener fires.
				formModel.setCreateWrapperFiles(createWrapperCB.getSelection());
				formClassFileT.setText(formModel.getClassFile());
				formHeaderFileT.setText(formModel.getHeaderFile());
				validatePageComplete();
			}
		});

		formNameT.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Derived names are recomputed on every keystroke, before validation checks them
				// against the workspace.
				updateFileNames();
				validatePageComplete();
			}
		});
	}

	/**
	 * Returns the live model, not a snapshot, so the wizard sees whatever the user last entered on
	 * this page.
	 */
	public NewQtFormWizardModel getFormModel() {
		return formModel;

	}

	/**
	 * The model computes all three paths from the raw widget text. The read-only fields are then
	 * written directly, and their text bindings carry the same values back into the model's file
	 * properties.
	 */
	private void updateFileNames() {
		formModel.updateFileNames(formNameT.getText());
		formClassFileT.setText(formModel.getClassFile());
		formHeaderFileT.setText(formModel.getHeaderFile());
		formFileT.setText(formModel.getFormFile());
	}

	/**
	 * filePath is a full workspace path. getFile only builds a handle, and exists() checks whether
	 * a resource is actually there.
	 */
	private boolean fileExists(String filePath) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile file = root.getFile(new Path(filePath));
		return file.exists();
	}

	/**
	 * Assumes the page is complete, then applies checks in a fixed order: name, folder, then
	 * existing files. It stops at the first failure, leaving only that failure's message shown.
	 */
	private void validatePageComplete() {
		setPageComplete(true);
		setErrorMessage(null);
		String formName = formModel.getFormName();
		// Null and whitespace-only names are rejected alike.
		if (formName == null || formName.trim().equals("")) {
			setPageComplete(false);
			setErrorMessage("Form name cannot be empty.");
			return;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource resource = root.findMember(new Path(formModel.getFolder()));
		// findMember returns null for a missing path. The workspace root itself is refused even
		// though it is a container, so the folder must name a project or a folder inside one.
		if (resource == null || !resource.exists() || !(resource instanceof IContainer) || resource == root) {
			setErrorMessage("Invalid folder.");
			setPageComplete(false);
			return;
		}
		boolean formFileExists = fileExists(formModel.getFormFile());
		// Without wrapper files only the .ui file can collide, and this case gets its own
		// single-file message.
		if (formFileExists && !formModel.isCreateWrapperFiles()) {
			setPageComplete(false);
			setErrorMessage("File " + formModel.getFormName() + ".ui already exists.");
			return;
		}
		// The && short-circuits, so the class and header paths are looked up only when wrapper
		// files are enabled.
		boolean classFileExists = formModel.isCreateWrapperFiles() && fileExists(formModel.getClassFile());
		boolean headerFileExists = formModel.isCreateWrapperFiles() && fileExists(formModel.getHeaderFile());
		// Lists every colliding file. For example, with wrapper files on, name "MyForm", and the
		// .ui and .h existing, files becomes "MyForm.ui, MyForm.h", the counter is 2, and the
		// plural message is chosen.
		if (formFileExists || classFileExists || headerFileExists) {
			int existingFileCounter = 0;
			String files = "";
			if (formFileExists) {
				files += formName + ".ui";
				existingFileCounter++;
			}
			if (classFileExists) {
				if (existingFileCounter > 0) {
					files += ", ";
				}
				files += formName + ".cpp";
				existingFileCounter++;
			}
			if (headerFileExists) {
				if (existingFileCounter > 0) {
					files += ", ";
				}
				files += formName + ".h";
				existingFileCounter++;
			}
			String msg;
			if (existingFileCounter == 1) {
				msg = "File "+files+" already exists.";
			}
			else {
				msg = "Files "+files+" already exists.";
			}
			setPageComplete(false);
			setErrorMessage(msg);
			return;
		}
	}

	/**
	 * The false argument keeps the dialog from offering a new container name, so only an existing
	 * container can be picked.
	 */
	private void handleBrowse() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
				ResourcesPlugin.getWorkspace().getRoot(), false, "Select new file container");
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			// Anything other than exactly one chosen container leaves the model unchanged.
			if (result.length == 1) {
				IPath path = (IPath) result[0];
				formModel.setPath(path);
				m_bindingContext.updateTargets();
			}
		}
		// Runs even when the dialog is cancelled, so the error message always reflects the current
		// model.
		validatePageComplete();
	}

	private void initialize() {
		// Only a non-empty structured selection can supply a folder; with any other selection the
		// folder stays as the model had it.
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			// When more than one element is selected, none of them is used to choose the folder.
			if (ssel.size() > 1)
				return;
			Object obj = ssel.getFirstElement();
			// C model elements are mapped to their underlying resource. If that resource is null,
			// the instanceof check below fails and no folder is set.
			if (obj instanceof ICElement) {
				ICElement element = (ICElement) obj;
				obj = element.getResource();
			}
			if (obj instanceof IResource) {
				IContainer container;
				// A selected file gives way to its parent, so the new files are placed beside it.
				if (obj instanceof IContainer)
					container = (IContainer) obj;
				else
					container = ((IResource) obj).getParent();
				formModel.setPath(container.getFullPath());
				m_bindingContext.updateTargets();
			}
		}
		// Resets the form type to Widget whether or not a folder was found. The updateTargets that
		// follows pushes this value to the combo before the first validation.
		formModel.setFormTypeIndex(NewQtFormWizardModel.TYPE_INDEX_WIDGET);
		m_bindingContext.updateTargets();
		validatePageComplete();
	}

	/**
	 * Binds seven widget and model property pairs. Null strategies use the default updates in both
	 * directions, and text fields are observed on SWT.Modify, so the model follows every keystroke
	 * rather than waiting for focus loss.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue observeTextFormNameTObserveWidget = WidgetProperties.text(SWT.Modify).observe(formNameT);
		IObservableValue formNameFormModelObserveValue = PojoProperties.value("formName").observe(formModel);
		bindingContext.bindValue(observeTextFormNameTObserveWidget, formNameFormModelObserveValue, null, null);
		IObservableValue observeSingleSelectionIndexFormTypeComboObserveWidget = WidgetProperties
				.singleSelectionIndex().observe(formTypeCombo);
		IObservableValue formTypeIndexFormModelObserveValue = PojoProperties.value("formTypeIndex")
				.observe(formModel);
		bindingContext.bindValue(observeSingleSelectionIndexFormTypeComboObserveWidget,
				formTypeIndexFormModelObserveValue, null, null);
		IObservableValue observeSelectionCreateWrapperCBObserveWidget = WidgetProperties.buttonSelection().observe(
				createWrapperCB);
		IObservableValue createWrapperFilesFormModelObserveValue = PojoProperties.value(
				"createWrapperFiles").observe(formModel);
		bindingContext.bindValue(observeSelectionCreateWrapperCBObserveWidget,
				createWrapperFilesFormModelObserveValue, null, null);
		IObservableValue observeTextProjectTObserveWidget = WidgetProperties.text(SWT.Modify).observe(projectT);
		IObservableValue projectFormModelObserveValue = PojoProperties.value("project").observe(formModel);
		bindingContext.bindValue(observeTextProjectTObserveWidget, projectFormModelObserveValue, null, null);
		IObservableValue observeTextFolderTObserveWidget = WidgetProperties.text(SWT.Modify).observe(folderT);
		IObservableValue folderFormModelObserveValue = PojoProperties.value("folder").observe(formModel);
		bindingContext.bindValue(observeTextFolderTObserveWidget, folderFormModelObserveValue, null, null);
		IObservableValue observeTextFormFileTObserveWidget = WidgetProperties.text(SWT.Modify).observe(formFileT);
		IObservableValue formFileFormModelObserveValue = PojoProperties.value("formFile").observe(formModel);
		bindingContext.bindValue(observeTextFormFileTObserveWidget, formFileFormModelObserveValue, null, null);
		IObservableValue observeTextFormClassFileTObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				formClassFileT);
		IObservableValue classFileFormModelObserveValue = PojoProperties.value("classFile").observe(formModel);
		bindingContext.bindValue(observeTextFormClassFileTObserveWidget, classFileFormModelObserveValue, null,
				null);
		IObservableValue observeTextFormHeaderFileTObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				formHeaderFileT);
		IObservableValue headerFileFormModelObserveValue = PojoProperties.value("headerFile").observe(
				formModel);
		bindingContext.bindValue(observeTextFormHeaderFileTObserveWidget, headerFileFormModelObserveValue,
				null, null);
		return bindingContext;
	}
}
