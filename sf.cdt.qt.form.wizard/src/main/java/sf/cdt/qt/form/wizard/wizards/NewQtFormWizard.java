/*
 * Implements an Eclipse new-file wizard that writes a Qt .ui form, and optionally its .cpp and .h
 * files, into the workspace. The workbench calls init first, then addPages builds the single page
 * from the stored selection, and performFinish reads that page's model. On Finish, createFormFiles
 * runs in a forked thread. It loads the template whose index matches the chosen form type,
 * substitutes name, user and date, creates each file and schedules it to open on the UI thread. A
 * CoreException from that thread is carried out as an InvocationTargetException and shown in an
 * error dialog.
 */
package sf.cdt.qt.form.wizard.wizards;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import sf.cdt.qt.form.wizard.util.TemplateUtil;
import sf.cdt.qt.form.wizard.wizards.xml.TemplateXMLElement;
import sf.cdt.qt.form.wizard.wizards.xml.TemplatesXMLElement;

/**
 * Wizard that creates a new Qt form (.ui) file and, optionally, the wrapper
 * class files (.cpp and .h) from the XML templates, and opens them in editors.
 */

public class NewQtFormWizard extends Wizard implements INewWizard
{
  private NewQtFormWizardPage page;
  /**
   * Stored by init and passed to the page constructor in addPages.
   */
  private ISelection          selection;

  /**
   * Constructor for NewQtFormWizard.
   */
  public NewQtFormWizard()
  {
    super();
    // Lets the container show the progress bar that createFormFiles reports into.
    setNeedsProgressMonitor(true);
  }

  /**
   * Adding the page to the wizard.
   */

  @Override
  public void addPages()
  {
    page = new NewQtFormWizardPage(selection);
    addPage(page);
  }

  /**
   * This method is called when 'Finish' button is pressed in the wizard. We
   * will create an operation and run it using wizard as execution context.
   */
  @Override
  public boolean performFinish()
  {

    IRunnableWithProgress op = new IRunnableWithProgress()
    {
      public void run(IProgressMonitor monitor)
        throws InvocationTargetException
      {
        try {
          // A checked CoreException cannot escape run, so it is wrapped here and unwrapped again
          // in performFinish.
          createFormFiles(monitor);
        }
        catch (CoreException e) {
          throw new InvocationTargetException(e);
        }
        finally {
          // Runs even when creation fails or ends early, so the task is always closed.
          monitor.done();
        }
      }
    };

    try {
      // Forking moves op off the UI thread; cancelable is false, so the monitor offers no Cancel.
      getContainer().run(true, false, op);
    }
    catch (InterruptedException e) {
      // Returning false keeps the wizard open.
      return false;
    }
    catch (InvocationTargetException e) {
      // Unwraps the CoreException thrown in run so that its message appears in the dialog, for
      // example when a target file already exists.
      Throwable realException = e.getTargetException();
      MessageDialog.openError(getShell(), "Error", realException.getMessage());
      return false;
    }
    return true;
  }

  private TemplatesXMLElement getXmlTemplates()
    throws JAXBException
  {
    // The absolute path is resolved from the classpath root, and the XML is read and unmarshalled
    // anew on each call.
    InputStream input
      = this.getClass().getResourceAsStream(TemplateUtil.TEMPLATE_FILE);
    JAXBContext jaxbContext = JAXBContext.newInstance(
      TemplatesXMLElement.class);
    Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
    return (TemplatesXMLElement)jaxbUnmarshaller.unmarshal(input);
  }

  private TemplateXMLElement getXmlTemplate(int index)
    throws JAXBException
  {
    TemplatesXMLElement templates = getXmlTemplates();
    // Linear search: the first template whose index equals the form type index wins, and null
    // means no match.
    for (TemplateXMLElement template: templates.getTemplateList()) {
      if (template.getIndex() == index) {
        return template;
      }
    }
    return null;
  }

  /**
   * All arguments must be non-null, since String.replace rejects a null replacement. The two form
   * name placeholders differ before the closing brace, so replacing the first leaves the second
   * intact; for example, name MyForm yields MyForm and MYFORM.
   */
  private String resolveVariables(String txt, String name, String user, String date)
  {
    txt = txt.replace("${form.name}", name);
    txt = txt.replace("${user}", user);
    txt = txt.replace("${date}", date);
    txt = txt.replace("${form.name.uppercase}", name.toUpperCase());
    return txt;
  }

  /**
   * The worker method. It looks up the template for the selected form type,
   * creates the form file and, if requested, the class and header files, and
   * opens each newly created file in an editor.
   */

  private void createFormFiles(IProgressMonitor monitor)
    throws CoreException
  {
    NewQtFormWizardModel formModel = page.getFormModel();
    TemplateXMLElement template = null;
    try {
      template = getXmlTemplate(formModel.getFormTypeIndex());
    }
    catch (JAXBException e) {
      e.printStackTrace();
      // This call always throws, so template is null below only when no index matched.
      throwCoreException("Cannot get XML configuration file", e);
    }
    // With no match the method ends without creating anything, and performFinish still returns
    // true and closes the wizard.
    if (template == null) {
      System.out.println("Cannot find template for index = " + formModel.getFormTypeIndex());
      return;
    }
    // Get name, user and date
    String name = formModel.getFormName();
    String user = TemplateUtil.getUsername();
    String date = TemplateUtil.getDateString();
    // There are two ticks per file, one for creating it and one for opening it: a single form file
    // gives 2, and with wrappers three files give 6.
    int tasks = (formModel.isCreateWrapperFiles()) ? 6 : 2;
    monitor.beginTask("Creating file " + name + ".ui", tasks);

    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    String formText = template.getFormElement().getText();
    formText = formText.trim();
    formText = resolveVariables(formText, name, user, date);
    // getBytes encodes with the platform default charset.
    InputStream input = new ByteArrayInputStream(formText.getBytes());
    IFile file = root.getFile(new Path(formModel.getFormFile()));
    // Force is true; creation fails with a CoreException if the file already exists, and any files
    // made before it stay in place.
    file.create(input, true, monitor);
    try {
      input.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    monitor.worked(1);
    monitor.setTaskName("Opening file " + name + ".ui...");
    // Only schedules the editor to open; creation continues without waiting for it.
    openFileForEdit(file);
    monitor.worked(1);
    if (!formModel.isCreateWrapperFiles()) {
      return;
    }
    monitor.setTaskName("Creating file " + name + ".cpp...");
    String classText = template.getClassElement().getText();
    classText = classText.trim();
    classText = resolveVariables(classText, name, user, date);
    input = new ByteArrayInputStream(classText.getBytes());
    file = root.getFile(new Path(formModel.getClassFile()));
    file.create(input, true, monitor);
    try {
      input.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    monitor.worked(1);
    monitor.setTaskName("Opening file " + name + ".cpp...");
    openFileForEdit(file);
    monitor.worked(1);
    monitor.setTaskName("Creating file " + name + ".h...");
    String headerText = template.getHeaderElement().getText();
    headerText = headerText.trim();
    headerText = resolveVariables(headerText, name, user, date);
    input = new ByteArrayInputStream(headerText.getBytes());
    file = root.getFile(new Path(formModel.getHeaderFile()));
    file.create(input, true, monitor);
    try {
      input.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    monitor.worked(1);
    monitor.setTaskName("Opening file " + name + ".h...");
    openFileForEdit(file);
    monitor.worked(1);
  }

  private void openFileForEdit(IFile file)
  {
    // createFormFiles runs in a forked thread, so opening the editor is posted to the UI thread
    // with asyncExec and happens later.
    getShell().getDisplay().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        // This local page shadows the wizard page field.
        IWorkbenchPage page =
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
          // An editor that fails to open is ignored, and the file remains created.
          IDE.openEditor(page, file, true);
        }
        catch (PartInitException e) {
        }
      }
    });
  }

  private void throwCoreException(String message, Throwable t)
    throws CoreException
  {
    // Wraps the cause in an ERROR status; the CoreException message is this message, which
    // performFinish shows in its dialog.
    IStatus status = new Status(IStatus.ERROR, "com.vogella.plugin.first", IStatus.OK, message, t);
    throw new CoreException(status);
  }

  /**
   * We will accept the selection in the workbench to see if we can initialize
   * from it.
   *
   * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
   */
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    this.selection = selection;
  }
}
