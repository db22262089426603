/* Stand-in for the hosting platform: an F7 list about to open inside a filter grid condition. */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends EventObject {
    private final String refEntityId;
    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeFilterF7SelectEvent(Object source, String refEntityId) {
        super(source);
        this.refEntityId = refEntityId;
    }

    public String getRefEntityId() { return refEntityId; }
    public List<QFilter> getCustomQFilters() { return customQFilters; }
    public void addCustomQFilter(QFilter filter) { customQFilters.add(filter); }
}
