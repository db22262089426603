/* Stand-in for the hosting platform: the size of a shown form. */
package kd.bos.form;

public class StyleCss {
    private String width;
    private String height;

    public void setWidth(String width) { this.width = width; }
    public void setHeight(String height) { this.height = height; }
    public String getWidth() { return width; }
    public String getHeight() { return height; }
}
