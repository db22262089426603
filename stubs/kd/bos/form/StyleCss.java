/* Stand-in for the hosting platform: the size of a shown form (not drawn here). */
package kd.bos.form;

public class StyleCss {

    public void setWidth(String width) { }
    public void setHeight(String height) { }
}
