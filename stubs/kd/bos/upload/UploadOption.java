/* Stand-in for the hosting platform: the options of an upload dialog (not drawn here). */
package kd.bos.upload;

public class UploadOption {

    public void setMultiple(boolean multiple) { }
    public void setTitle(String title) { }
    public void setSuffix(String suffix) { }
    public void setLimitSize(long limitSize) { }
}
