/*
 * Hides the bill number, creation time and bill status fields from all three filter panels of this
 * list, and drops the bill number and status columns before the list's columns are built; creation
 * time is kept as a column.
 */
package kd.taxc.tdm.formplugin.realestateRevCost;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;

public class RoomRevenueListPlugin extends AbstractListPlugin  {
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<String> hideList = Arrays.asList("billno", "createtime", "billstatus");
        // Each filter panel holds its own column list, so all three must be pruned separately.
        args.getSchemeFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));
        args.getCommonFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));
        args.getFastFilterColumns().removeIf(column -> hideList.contains(column.getFieldName()));
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<String> hideList = Arrays.asList("billno", "billstatus");
        args.getListColumns().removeIf(x -> hideList.contains(x.getListFieldKey()));
    }
}
