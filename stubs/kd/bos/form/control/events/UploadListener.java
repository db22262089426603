/* Stand-in for the hosting platform: listener of uploads. */
package kd.bos.form.control.events;

public interface UploadListener {
    void upload(UploadEvent evt);

    void remove(UploadEvent evt);
}
