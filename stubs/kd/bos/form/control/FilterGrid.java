/* Stand-in for the hosting platform: a filter grid holding one filter condition, its entity and columns. */
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

public class FilterGrid extends Control {
    private FilterCondition value = new FilterCondition();
    private String entityNumber;
    private List<Map<String, Object>> filterColumns;

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        getListeners().add(listener);
    }

    public FilterGridState getFilterGridState() {
        return new FilterGridState();
    }

    public void SetValue(FilterCondition value) {
        this.value = value;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public class FilterGridState {
        public FilterCondition getFilterCondition() {
            return value;
        }
    }
}
