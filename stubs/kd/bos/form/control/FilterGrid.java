/* Stand-in for the hosting platform: a filter grid holding one filter condition; its entity and columns are not drawn here. */
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

public class FilterGrid extends Control {
    private FilterCondition value = new FilterCondition();

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        getListeners().add(listener);
    }

    public FilterGridState getFilterGridState() {
        return new FilterGridState();
    }

    public void SetValue(FilterCondition value) {
        this.value = value;
    }

    public void setEntityNumber(String entityNumber) {
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
    }

    public class FilterGridState {
        public FilterCondition getFilterCondition() {
            return value;
        }
    }
}
