/* Stand-in for the hosting platform: a search in a list's filter panel, with the values chosen per filter group. */
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs {
    private final SearchClickEvent searchClickEvent;

    public FilterContainerSearchClickArgs(Map<String, List<Map<String, List<Object>>>> filterValues) {
        this.searchClickEvent = new SearchClickEvent(filterValues);
    }

    public SearchClickEvent getSearchClickEvent() { return searchClickEvent; }

    public static class SearchClickEvent {
        private final Map<String, List<Map<String, List<Object>>>> filterValues;

        public SearchClickEvent(Map<String, List<Map<String, List<Object>>>> filterValues) {
            this.filterValues = filterValues;
        }

        public Map<String, List<Map<String, List<Object>>>> getFilterValues() { return filterValues; }
    }
}
