/*
 * Binds the text content of a <form> element to a string through JAXB, for use as one part of a
 * template entry.
 */
package sf.cdt.qt.form.wizard.wizards.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Class representing form element in templates XML file.
 * 
 */
@XmlRootElement(name = "form")
@XmlAccessorType(XmlAccessType.NONE)
public class FormXMLElement {

    /**
     * Only this annotated field is bound, and JAXB fills it directly because the class has no
     * setter.
     */
    @XmlValue
    private String text;

    public String getText() {
        return this.text;
    }

    @Override
    public String toString() {
        return "FormXMLElement [text=" + text + "]";
    }
}
