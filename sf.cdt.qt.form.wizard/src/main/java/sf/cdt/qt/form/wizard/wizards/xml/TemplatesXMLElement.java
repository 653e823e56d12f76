/*
 * Binds the root <templates> element through JAXB, gathering each child <template> into a list of
 * TemplateXMLElement objects.
 */
package sf.cdt.qt.form.wizard.wizards.xml;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class representing templates element
 * 
 */
@XmlRootElement(name = "templates")
@XmlAccessorType(XmlAccessType.NONE)
public class TemplatesXMLElement {
    /**
     * XmlElementRef takes the child element name from the XmlRootElement on TemplateXMLElement, so
     * each <template> child lands here in document order.
     */
    @XmlElementRef(type = TemplateXMLElement.class)
    private ArrayList<TemplateXMLElement> templateList;

    /**
     * Get template list
     * 
     * @return template list
     */
    public ArrayList<TemplateXMLElement> getTemplateList() {
        // Returns the field itself, not a copy, so a caller's changes alter this object.
        return templateList;
    }

    /**
     * Set template list
     * 
     * @param templateList
     *            template list
     */
    public void setTemplateList(ArrayList<TemplateXMLElement> templateList) {
        this.templateList = templateList;
    }

    @Override
    public String toString() {
        return "TemplatesXMLElement [templateList=" + templateList + "]";
    }
}
