/*
 * Provides the classpath location of the template XML, plus the user name and current timestamp
 * that are substituted into generated files.
 */
package sf.cdt.qt.form.wizard.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TemplateUtil
{

  public static final String TEMPLATE_FILE = "/sf/cdt/qt/form/wizard/wizards/xml/qt-form-templates.xml";

  private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
    "yyyy-MM-dd, HH:mm:ss");

  private static final String[] USER_NAME_VARIABLES = {"USERNAME", "username", "user.name", "user", "USER"};


  public static String getUsername() {
    String userName = null;
    // Variables are tried in array order and the first one that is set wins; null is returned if
    // none is set.
    for (String variable : USER_NAME_VARIABLES) {
      userName = System.getenv(variable);
      if (userName != null) {
        break;
      }
    }
    return userName;
  }

  public static String getDateString() {
    return DATE_FORMAT.format(new Date());
  }

}
