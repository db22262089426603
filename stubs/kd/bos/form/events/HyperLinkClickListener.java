/* Stand-in for the hosting platform: listener of hyperlink clicks. */
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
