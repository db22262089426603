/* Stand-in for the hosting platform: the arguments of a list's hyperlink click. */
package kd.bos.form.events;

public class HyperLinkClickArgs {
    private final HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() { return hyperLinkClickEvent; }
    public String getFieldName() { return hyperLinkClickEvent.getFieldName(); }
    public void setCancel(boolean cancel) { }
}
