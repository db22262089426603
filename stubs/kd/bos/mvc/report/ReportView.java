/* Stand-in for the hosting platform: the view of a report form. */
package kd.bos.mvc.report;

import kd.bos.host.HostView;

public class ReportView extends HostView {
    public ReportView(String entity, String formId) {
        super(entity, formId);
    }
}
