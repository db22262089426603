/* Stand-in for the hosting platform: how a form is opened: its id, caption, custom parameters, status and close callback (its style is not drawn here). */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String caption;
    private OperationStatus status = OperationStatus.ADDNEW;
    private CloseCallBack closeCallBack;
    private final Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    /**
     * Ignored in this stub, while the platform records the parent page.
     */
    public void setParentPageId(String parentPageId) { }
    public OperationStatus getStatus() { return status; }
    public void setStatus(OperationStatus status) { this.status = status; }
    public CloseCallBack getCloseCallBack() { return closeCallBack; }
    public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }
    /**
     * Ignored here, while the platform keeps whether the title shows.
     */
    public void setShowTitle(boolean showTitle) { }
    public Map<String, Object> getCustomParams() { return customParams; }
    public void setCustomParams(Map<String, ?> params) { customParams.putAll(params); }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) { return (T) customParams.get(key); }
    public OpenStyle getOpenStyle() { return openStyle; }

    /**
     * Its setters drop their arguments, where the platform's open style keeps the show type and
     * size.
     */
    public static class OpenStyle {
        public void setShowType(ShowType showType) { }
        public void setInlineStyleCss(StyleCss inlineStyleCss) { }
    }
}
