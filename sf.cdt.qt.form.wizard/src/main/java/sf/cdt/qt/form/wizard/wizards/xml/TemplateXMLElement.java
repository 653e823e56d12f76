package sf.cdt.qt.form.wizard.wizards.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class representing template element
 * 
 */
@XmlRootElement(name = "template")
@XmlAccessorType(XmlAccessType.NONE)
public class TemplateXMLElement {
    /**
     * Null when the name attribute is missing.
     */
    @XmlAttribute
    private String name;

    /**
     * Stays 0 when the index attribute is missing, since an int cannot be null, so a missing index
     * reads the same as an explicit index of 0.
     */
    @XmlAttribute
    private int index;

    /**
     * The form, header and class children are each optional. Any absent one leaves its field null,
     * so callers must check before calling getText.
     */
    @XmlElement(name = "form")
    private FormXMLElement formElement;

    @XmlElement(name = "header")
    private HeaderXMLElement headerElement;

    @XmlElement(name = "class")
    private ClassXMLElement classElement;

    /**
     * Get template name
     * 
     * @return template name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set template name
     * 
     * @param name
     *            template name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get template index
     * 
     * @return template index
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * Set template index
     * 
     * @param index
     *            template index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Get template form element
     * 
     * @return template form element
     */
    public FormXMLElement getFormElement() {
        return formElement;
    }

    /**
     * Set template form element
     * 
     * @param formElement
     *            template form element
     */
    public void setFormElement(FormXMLElement formElement) {
        this.formElement = formElement;
    }

    /**
     * Get template header element
     * 
     * @return template header element
     */
    public HeaderXMLElement getHeaderElement() {
        return headerElement;
    }

    /**
     * Set template header element
     * 
     * @param headerElement
     *            template header element
     */
    public void setHeaderElement(HeaderXMLElement headerElement) {
        this.headerElement = headerElement;
    }

    /**
     * Get template class element
     * 
     * @return template class element
     */
    public ClassXMLElement getClassElement() {
        return classElement;
    }

    /**
     * Set template class element
     * 
     * @param classElement
     *            template class element
     */
    public void setClassElement(ClassXMLElement classElement) {
        this.classElement = classElement;
    }

    @Override
    public String toString() {
        // Uses the nested elements' own toString output, so their text appears inline.
        return "TemplateXMLElement [name=" + name + ", index=" + index + ", formElement=" + formElement
                + ", headerElement=" + headerElement + ", classElement=" + classElement + "]";
    }
}
