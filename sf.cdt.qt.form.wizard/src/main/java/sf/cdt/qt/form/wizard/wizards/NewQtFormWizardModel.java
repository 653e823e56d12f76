/*
 * Holds the wizard page's choices and derives the form, class and header paths from the folder and
 * the form name. Setting the path or the name recomputes all three paths, while turning off
 * wrapper files clears the class and header paths.
 */
package sf.cdt.qt.form.wizard.wizards;

import org.eclipse.core.runtime.IPath;

public class NewQtFormWizardModel
{
  public static final String DEFAULT_FORM_NAME = "NewForm";

  public static final int TYPE_INDEX_NONE = -1;

  public static final int TYPE_INDEX_DIALOG_WITH_BUTTONS_BOTTOM = 0;

  public static final int TYPE_INDEX_DIALOG_WITH_BUTTONS_RIGHT = 1;
  public static final int TYPE_INDEX_DIALOG_WITHOUT_BUTTONS = 2;

  public static final int TYPE_INDEX_MAIN_WINDOW = 3;

  public static final int TYPE_INDEX_WIDGET = 4;

  private String formName = DEFAULT_FORM_NAME;

  /**
   * Left at the int default 0, which equals TYPE_INDEX_DIALOG_WITH_BUTTONS_BOTTOM.
   */
  private int formTypeIndex;

  private String project = "";

  private String folder = "";

  private String formFile = "";

  private String classFile = "";

  private String headerFile = "";

  private boolean createWrapperFiles = true;


  public NewQtFormWizardModel()
  {
  }

  public String getFormName()
  {
    return formName;
  }

  public void setFormName(String formName)
  {
    this.formName = formName;
  }

  public int getFormTypeIndex()
  {
    return formTypeIndex;
  }

  public void setFormTypeIndex(int formTypeIndex)
  {
    this.formTypeIndex = formTypeIndex;
  }

  public String getProject()
  {
    return project;
  }

  public void setProject(String project)
  {
    this.project = project;
  }

  public String getFolder()
  {
    return folder;
  }

  public void setFolder(String folder)
  {
    this.folder = folder;
  }

  public String getFormFile()
  {
    return formFile;
  }

  public void setFormFile(String formFile)
  {
    this.formFile = formFile;
  }

  public String getClassFile()
  {
    return classFile;
  }

  public void setClassFile(String classFile)
  {
    this.classFile = classFile;
  }

  public String getHeaderFile()
  {
    return headerFile;
  }

  public void setHeaderFile(String headerFile)
  {
    this.headerFile = headerFile;
  }

  public boolean isCreateWrapperFiles() {
    return createWrapperFiles;
  }

  public void setCreateWrapperFiles(boolean createWrapperFiles) {
    this.createWrapperFiles = createWrapperFiles;
    // Off clears both wrapper paths; on rebuilds all three from the current folder and name.
    if (!createWrapperFiles) {
      this.classFile = "";
      this.headerFile = "";
    }
    else {
      updateFileNames(formName);
    }
  }

  public void setPath(IPath path)
  {
    setPathAndName(path, formName);
  }

  public void setPathAndName(IPath path, String name)
  {
    this.formName = name;
    // The first path segment is the project and the whole path is the folder: path proj/forms
    // gives project proj and folder proj/forms.
    project = path.segment(0);
    folder = path.toString();
    updateFileNames(formName);
  }

  /**
   * Sets all three paths whether or not wrapper files are enabled. With folder proj/forms and name
   * Dlg this gives proj/forms/Dlg.ui, proj/forms/Dlg.cpp and proj/forms/Dlg.h. The slash check
   * prevents a doubled separator when the folder already ends in one.
   */
  public void updateFileNames(String formName) {
    this.formName = formName;
    String pathStr = folder;
    if (!pathStr.endsWith("/")) {
      pathStr += '/';
    }
    formFile = pathStr + formName + ".ui";
    classFile = pathStr + formName + ".cpp";
    headerFile = pathStr + formName + ".h";
  }
  
}
