/* Stand-in for the hosting platform: an image control that takes uploads. */
package kd.bos.form.control;

import kd.bos.form.control.events.UploadListener;

public class Image extends Control {
    public void addUploadListener(UploadListener listener) {
        getListeners().add(listener);
    }
}
