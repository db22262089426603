/*
 * Drives the tree-and-list page for tax accounts (tdm_account), keeping the tree, the list and
 * deletions scoped to one organization. The organization comes from the filter panel, from the
 * parent view or from the user's default accounting organization, and is kept in the page cache
 * under "CACHE_DEFAULT_ORG". buildTreeListFilter and getChildrenDynamicObject read that cache
 * entry later. Delete and disable run in two steps: a successful placeholder operation shows a
 * confirmation, and confirmCallBack then performs the real deletion or invokes "disable". Deletion
 * takes in every descendant account and stops if any of them is referenced.
 */
package kd.taxc.tdm.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.taxc.tdm.business.account.TaxcAccountBusiness;
import kd.taxc.tdm.common.util.AppLogUtils;
import kd.taxc.tdm.common.util.PermissionUtils;

import org.apache.commons.collections.CollectionUtils;

public class AccountListPlugin extends AbstractTreeListPlugin {

    /**
     * Shared by all instances of this plugin.
     */
    private static Log logger = LogFactory.getLog(AccountListPlugin.class);

    /**
     * Parsed to a long and used as the "view" value when an organization name is looked up in
     * bos_org_structure.
     */
    private static final String VIEWID = "10";

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // Filter values are grouped by source, under keys such as "customfilter" and
        // "schemefilter".
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        QFilter orgFilter = getQFilter(filterValues);
        ITreeModel treeModel = this.getTreeModel();
        // If no organization condition was found, the tree filter is left as it was and the tree
        // is not reloaded.
        if (treeModel != null && orgFilter != null) {
            List<QFilter> filter = treeModel.getTreeFilter();
            // The filter list is taken from the tree model and changed in place: the organization
            // condition of an earlier search or default organization gives way to the new one.
            filter.removeIf(f -> "org.id".equals(f.getProperty()));
            filter.add(orgFilter);
            this.getTreeListView().focusRootNode();
            // Clearing the root's loaded children forces its nodes to be queried again under the
            // new filter rather than served from memory.
            this.getTreeModel().getRoot().setChildren(new ArrayList<>(1));
            this.refreshTreeView();
        }
    }

    /**
     * 刷新树视图
     */
    private void refreshTreeView() {
        // Reloads only the current node and then simulates a click on it so the list follows. An
        // empty node id or a node that cannot be refreshed leaves the view unchanged.
        String nodeId = (String) (this.getTreeModel().getCurrentNodeId());
        if (!StringUtils.isEmpty(nodeId)) {
            TreeNode node = this.getTreeModel().refreshNode(nodeId);
            if (node != null) {
                this.getTreeListView().getTreeView().updateNode(node);
                this.getTreeListView().getTreeView().focusNode(node);
                this.getTreeListView().getTreeView().treeNodeClick(node.getParentid(), nodeId);
            }
        }
    }

    /**
     * 获取组织过滤条件
     *
     * @param filterValues
     * @return
     */
    private QFilter getQFilter(Map<String, List<Map<String, List<Object>>>> filterValues) {
        // Custom filters take precedence; scheme filters are read only when no "customfilter"
        // entry exists, and null is returned when neither exists.
        List<Map<String, List<Object>>> customFilterList = filterValues.get("customfilter");
        List<Map<String, List<Object>>> schemeFilterList = filterValues.get("schemefilter");
        QFilter orgFilter = null;
        if (customFilterList != null) {
            orgFilter = getOrgFilter(customFilterList);
        } else if (schemeFilterList != null) {

            orgFilter = getOrgFilter(schemeFilterList);
        }
        return orgFilter;
    }

    /**
     * 根据组织id的中文名称生产查询条件
     *
     * @param filterList
     * @return
     */
    private QFilter getOrgFilter(List<Map<String, List<Object>>> filterList) {
        // Scans filter entries in order and stops at the first one whose field name starts with
        // "org.id" or "org.name". Each entry must carry non-empty "FieldName" and "Value" lists,
        // and an id value must parse as a long.
        QFilter orgFilter = null;
        for (Map<String, List<Object>> filter : filterList) {
            List<Object> fieldNames = filter.get("FieldName");
            if (fieldNames.get(0).toString().startsWith("org.id")) {
                List<Object> orgIds = filter.get("Value");
                // Example: FieldName ["org.id"] and Value ["100"] give the condition org.id = 100,
                // and "100" is cached as the default organization.
                orgFilter = new QFilter(fieldNames.get(0).toString(), "=", Long.parseLong(orgIds.get(0).toString()));
                // Later tree loads and the descendant query in deletion read this cache entry.
                getPageCache().put("CACHE_DEFAULT_ORG", String.valueOf(orgIds.get(0)));
                break;
            } else if (fieldNames.get(0).toString().startsWith("org.name")) {
                List<Object> orgNames = filter.get("Value");
                String orgName = orgNames.get(0).toString();
                QFilter orgQuery = new QFilter("org.name", "=", orgName);
                QFilter viewFilter = new QFilter("view", "=", Long.parseLong(VIEWID));
                // A name can match several structure rows; only the first row's org is used.
                DynamicObjectCollection orgStructures = QueryServiceHelper.query("bos_org_structure", "id,org", new QFilter[]{orgQuery, viewFilter});
                if (orgStructures.isEmpty()) {
                    // An unknown name skips this entry, and later entries may still match.
                    continue;
                }
                DynamicObject orgObj = orgStructures.get(0);
                String orgId = orgObj.getString("org");
                orgFilter = new QFilter("org.id", "=", Long.parseLong(orgId));
                getPageCache().put("CACHE_DEFAULT_ORG", orgId);
                break;
            }

        }
        return orgFilter;
    }

    /**
     * Without a parent view, no organization filter is added. An organization from the parent adds
     * an "org" tree filter but leaves the page cache as it is. Otherwise the user's default
     * accounting organization is both cached and applied.
     */
    public void initializeTree(EventObject e) {
        ListView listView = (ListView) this.getView();
        if (this.getView().getParentView() == null) {
            return;
        }
        Object orgid = getOrgId();
        if (orgid != null) {
            QFilter qFilter = new QFilter("org", "=", Long.parseLong(orgid.toString()));
            TreeListModel treeModel = (TreeListModel) listView.getTreeListView().getTreeModel();
            if (null != treeModel) {
                treeModel.getTreeFilter().add(qFilter);
            }
        }else{
            Long orgId = PermissionUtils.getAccountingDefaultOrgId(getView());
            this.getPageCache().put("CACHE_DEFAULT_ORG",String.valueOf(orgId));
            this.getTreeModel().getTreeFilter().add(new QFilter("org.id", "=", orgId));
        }

    }

    /**
     * Resolves the organization in this order: from a report parent, then from the parent's
     * "orgid" custom parameter, then from this view's own "orgid" parameter, which may be absent
     * and give null.
     */
    private Object getOrgId() {
        Object orgid = null;
        if (this.getView().getParentView() instanceof ReportView) {
            ReportView reportView = (ReportView) this.getView().getParentView();
            // The trial balance report supplies its own selected organization, and any other
            // report falls back to the root organization.
            if ("tdm_trial_balance_report".equalsIgnoreCase(reportView.getFormId())) { // 试算平衡报表
                orgid = this.getView().getParentView().getModel().getDataEntity().getLong("org.id");
            } else {
                orgid = OrgUnitServiceHelper.getRootOrgId();
            }
        } else {
            Map<String, Object> customParams = this.getView().getParentView().getFormShowParameter().getCustomParams();
            if (customParams.containsKey("orgid")) {
                orgid = customParams.get("orgid");
            } else {
                customParams = this.getView().getFormShowParameter().getCustomParams();
                orgid = customParams.get("orgid");
            }
        }
        return orgid;
    }


    @SuppressWarnings("deprecation")
    public void setFilter(SetFilterEvent e) {
        if (this.getView().getParentView() == null) {
            return;
        }
        Object orgid = getOrgId();
        if (orgid != null) {
            QFilter qFilter = new QFilter("org", "=", Long.parseLong(orgid.toString()));
            e.getQFilters().add(qFilter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (null != args.getOperationResult() && args.getOperationResult().isSuccess()) {
            if ("donothingdelete".equals(args.getOperateKey())) {
                BillList billlist = (BillList) getControl("billlistap");
                if (billlist != null) {

                    if (billlist.getSelectedRows() != null && billlist.getSelectedRows().size() > 0) {
                        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("delete", this);
                        // The count in the prompt covers only the selected rows, although their
                        // descendants are deleted too.
                        this.getView().showConfirm(String.format(ResManager.loadKDString("删除选中的“%d”条数据，将一并删除其下级数据，确认要删除吗？", "AccountListPlugin_0", "taxc-tdm-formplugin"), billlist.getSelectedRows().size()), MessageBoxOptions.YesNo, confirmCallBackListener);
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AccountListPlugin_1", "taxc-tdm-formplugin"));
                    }

                }
            } else if ("donothingdisable".equals(args.getOperateKey())) {
                // 选中科目中有下级科目时先确认再禁用
                BillList billlist = (BillList) getControl("billlistap");
                ListSelectedRowCollection collection = billlist.getSelectedRows();
                List<Object> pks = new ArrayList<>();
                for (ListSelectedRow rowObj : collection) {
                    pks.add(rowObj.getPrimaryKeyValue());
                }
                // isleaf "0" selects the chosen accounts that have children, and only those need a
                // warning before disabling.
                QFilter qFilter = new QFilter("id", "in", pks).and(new QFilter("isleaf", "=", "0"));
                DynamicObjectCollection nonLeafAccounts = QueryServiceHelper.query("tdm_account", "id,number,isleaf", new QFilter[]{qFilter});
                if (CollectionUtils.isNotEmpty(nonLeafAccounts)) {
                    // The numbers of such accounts are joined with commas for the prompt, for
                    // example "1001,1002".
                    String numbers = nonLeafAccounts.stream().map(o -> o.getString("number")).collect(Collectors.joining(","));
                    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("disable", this);
                    this.getView().showConfirm(String.format(ResManager.loadKDString("科目“%s”有下级科目，此次禁用将禁用基础资料所有下级基础资料，是否继续？", "AccountListPlugin_2", "taxc-tdm-formplugin"), numbers), MessageBoxOptions.YesNo, confirmCallBackListener);
                } else {
                    // When no selected account has children, "disable" runs straight away without
                    // asking.
                    getView().invokeOperation("disable");
                }

            }
        }

    }

    public void registerListener(EventObject e) {
        // The toolbar must be registered for itemClick to receive the "refresh" item.
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("refresh".equals(itemKey)) {
            // Clearing the current node's children makes refreshNode below find none loaded, so it
            // queries the children again.
            String nodeId = (String) (this.getTreeModel().getCurrentNodeId());
            TreeNode root = this.getTreeModel().getRoot();
            TreeNode currNode = root.getTreeNode(nodeId, 10);
            currNode.setChildren(new ArrayList<>(1));
            this.getTreeListView().refreshTreeNode(nodeId);
            this.refreshTreeView();
        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes answer acts; a No or any other callback id falls through to the next check
        // and does nothing.
        if (org.apache.commons.lang.StringUtils.equals("delete", messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            deleteData();
        }

        if (org.apache.commons.lang.StringUtils.equals("disable", messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            this.getView().invokeOperation("disable");
        }
    }

    /**
     * 删除
     * 含引用校验
     */
    private void deleteData() {
        BillList billlist = (BillList) getControl("billlistap");
        // Deletion works on the rows selected when the confirmation was answered.
        Object[] pkIds = billlist.getSelectedRows().getPrimaryKeyValues();
        BasedataEntityType entityType = (BasedataEntityType) billlist.getEntityType();
        // 获取关联子节点列表
        DynamicObjectCollection accountsWithChildren = getChildrenDynamicObject(pkIds, entityType);
        if (accountsWithChildren != null && accountsWithChildren.size() > 0) {
            List<Object> ids = new ArrayList<>();
            accountsWithChildren.forEach(row -> ids.add(row.get("id")));
            // 科目设定引用校验
            List<String> numbers = checkRefrenceResult(entityType, accountsWithChildren);
            if (numbers.size() > 0) {
                // 删除失败，存在数据已被引用
                String msg = StringUtils.join(numbers.toArray(), "、");
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("删除失败，存在数据已被引用：%s", "AccountListPlugin_3", "taxc-tdm-formplugin"), msg));
                AppLogUtils.addLog("tdm_account", ResManager.loadKDString("删除", "AccountListPlugin_7", "taxc-tdm-formplugin"), String.format(ResManager.loadKDString("删除失败，存在数据已被引用：%s", "AccountListPlugin_3", "taxc-tdm-formplugin"), msg));
                return;
            }
            // The same ids are checked again as tdm_account_summary records, because summary rows
            // with these ids are deleted as well.
            BasedataEntityType baseEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType("tdm_account_summary");
            List<String> summaryNumbers = checkRefrenceResult(baseEntityType, accountsWithChildren);
            if (summaryNumbers.size() > 0) {
                // 删除失败，存在数据已被引用
                String msg = StringUtils.join(summaryNumbers.toArray(), "、");
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("删除失败，科目汇总表存在数据已被引用：%s", "AccountListPlugin_4", "taxc-tdm-formplugin"), msg));
                return;
            }
            // 删除科目
            QFilter qFilter = new QFilter("id", "in", ids);
            // Summary rows are removed before the accounts, both by the same id set.
            DeleteServiceHelper.delete("tdm_account_summary", new QFilter[]{qFilter});
            DeleteServiceHelper.delete(billlist.getEntityType().getName(), new QFilter[]{qFilter});
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "AccountListPlugin_5", "taxc-tdm-formplugin"));
            // The log lists the numbers of the selected rows only, not the descendants deleted
            // with them.
            List<String> selectedNumbers = getSelectedRows().stream()
                    .map(o -> o.getNumber())
                    .collect(Collectors.toList());
            String msg = StringUtils.join(selectedNumbers.toArray(), "、");
            AppLogUtils.addLog("tdm_account", ResManager.loadKDString("删除", "AccountListPlugin_7", "taxc-tdm-formplugin"), String.format(ResManager.loadKDString("编号%s删除成功", "AccountListPlugin_8", "taxc-tdm-formplugin"), msg));
            // Clicking the root and refreshing reloads the list, so deleted nodes no longer
            // appear.
            TreeNode node = getTreeModel().getRoot();
            this.getTreeListView().getTreeView().treeNodeClick(node.getParentid(), node.getId());
            this.getView().invokeOperation("refresh");
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("数据已不存在。", "AccountListPlugin_6", "taxc-tdm-formplugin"));
        }
    }

    /**
     * 引用校验
     *
     * @param baseEntityType
     * @param list
     * @return
     */
    private List<String> checkRefrenceResult(BasedataEntityType baseEntityType, DynamicObjectCollection list) {
        // Sends all ids to the reference check at once and maps each referenced id back to its
        // number through idMap. The result follows the iteration order of the returned map, and it
        // is empty when nothing is referenced.
        BaseDataCheckRefrence checkRef = new BaseDataCheckRefrence();
        List<String> numberList = new ArrayList<>();
        List<Object> ids = new ArrayList<>(list.size());
        Map<Object, String> idMap = new HashMap<>();
        list.stream().forEach(o -> {
            ids.add(o.get("id"));
            idMap.put(o.get("id"), o.getString("number"));
        });
        Map<Object, BaseDataCheckRefrenceResult> checkResult = checkRef.checkRef(baseEntityType, ids.toArray());
        for (Map.Entry<Object, BaseDataCheckRefrenceResult> entry : checkResult.entrySet()) {
            if (entry.getValue().isRefence()) {
                numberList.add(idMap.get(entry.getKey()));
            }
        }
        return numberList;
    }

    /**
     * 获取下级科目集合
     *
     * @param ids
     * @param entityType
     * @return
     */
    private DynamicObjectCollection getChildrenDynamicObject(Object[] ids, BasedataEntityType entityType) {
        // Finds the given records plus every record whose long number lies below theirs, using the
        // entity's number field in the selected columns.
        ORM orm = ORM.create();
        String numberProperty = entityType.getNumberProperty();
        if (entityType.getProperty("longnumber") != null) {
            String entityName = entityType.getName();
            String selectFields = "id,org.id,longnumber,parent.longnumber," + numberProperty + ",enable,accounttable,sourcesystem,name";
            QFilter[] filters = {new QFilter("id", "in", ids)};
            DynamicObjectCollection collection = orm.query(entityName, selectFields, filters);
            List<String> longNumbers = new ArrayList<>();
            for (int i = 0; i < collection.size(); i++) {
                DynamicObject dynamicObject = collection.get(i);
                // Records with a null or blank long number add no descendant pattern.
                if (dynamicObject.getString("longnumber") != null && !"".equals(dynamicObject.getString("longnumber").trim())) {
                    longNumbers.add(dynamicObject.getString("longnumber"));
                }
            }
            ParentBasedataProp parentProp = null;
            DataEntityPropertyCollection props = entityType.getProperties();
            // The first parent property declared on the main entity supplies the delimiter between
            // levels; "." is used when there is none.
            for (IDataEntityProperty prop : props) {
                if (prop.getParent() instanceof MainEntityType && prop instanceof ParentBasedataProp) {
                    parentProp = (ParentBasedataProp) prop;
                    break;
                }
            }
            String longNumberDLM = ".";
            if (parentProp != null) {
                longNumberDLM = parentProp.getLongNumberDLM();
            }
            // Builds "id in ids OR longnumber like <ln><delimiter>%" for each long number.
            // Example: "1001" with "." gives "1001.%", which matches "1001.01" and "1001.01.02"
            // but not "10011".
            QFilter baseQfilter = new QFilter("id", "in", ids);
            for (int i = 0; i < longNumbers.size(); i++) {
                if (baseQfilter == null) {
                    baseQfilter = new QFilter("longnumber", "like", longNumbers.get(i) + longNumberDLM + "%");
                } else {
                    baseQfilter.or(new QFilter("longnumber", "like", longNumbers.get(i) + longNumberDLM + "%"));
                }
            }
            if (baseQfilter == null) {
                return collection;
            } else {
                // The cached organization keeps the descendant search inside the current
                // organization when it is set.
                String orgId = this.getPageCache().get("CACHE_DEFAULT_ORG");
                if (StringUtils.isNotBlank(orgId)) {
                    return orm.query(entityName, selectFields, new QFilter[]{baseQfilter, new QFilter("org", "=", Long.parseLong(orgId))});
                } else {
                    return orm.query(entityName, selectFields, new QFilter[]{baseQfilter});
                }
            }
        }
        return null;
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        // Adds the cached organization to each tree load, so nodes built later stay within the
        // organization chosen by a search or by the default.
        String orgId = this.getPageCache().get("CACHE_DEFAULT_ORG");
        if (StringUtils.isNotBlank(orgId)) {
            e.getFilters().add(new QFilter("org", "=", Long.parseLong(orgId)));
        }
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        TreeNode root = this.getTreeModel().getRoot();
        String currNodeId = (String) e.getNodeId();
        TreeNode currNode = root.getTreeNode(currNodeId, 10);
        if (currNode.getChildren() != null && !currNode.getChildren().isEmpty()) {
            e.setChildNodes(currNode.getChildren());
        } else {
            List<QFilter> treeFilter = this.getTreeModel().getTreeFilter();
            e.setChildNodes(TaxcAccountBusiness.queryChildNode(currNodeId, treeFilter, null));
        }
    }

}
