/* Stand-in for the hosting platform: the columns a list is about to show. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs {
    private final List<IListColumn> listColumns = new ArrayList<>();

    public List<IListColumn> getListColumns() { return listColumns; }
}
