/* Stand-in for the hosting platform: the arguments of a list's hyperlink click. */
package kd.bos.form.events;

public class HyperLinkClickArgs {
    private final HyperLinkClickEvent hyperLinkClickEvent;
    private boolean cancel;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() { return hyperLinkClickEvent; }
    public String getFieldName() { return hyperLinkClickEvent.getFieldName(); }
    public Object getSource() { return hyperLinkClickEvent.getSource(); }
    public boolean isCancel() { return cancel; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
}
