/*
 * Edits a tax-data element, which is either a bottom element fed by data-source rules or a formula
 * element built from other elements and operator buttons. Rules appear as cards in the
 * "entryentity" card entry. Each card's idcard keys a JSON rule kept in the page cache, and
 * changing the selected card saves the old card's rule before it loads the new card's rule into
 * the data-source grid "entryentity1". Each data-source row holds a table, an amount field, a
 * month-aligned date range and a filter edited in the one shared filter grid, whose state is
 * written back to its row before the selected row changes. Save validates code and name, writes
 * every card's rule or the formula into json_tag, and checks code uniqueness and formula
 * self-reference. Further page-cache keys track the selected card, the selected data-source row,
 * the last issued card id and the organizations used by rules.
 */
package kd.taxc.tdm.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.FormulaEditHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.operate.Save;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.taxc.bdtaxr.common.constant.EntityV3Constant;
import kd.taxc.tdm.common.enums.BooleanEnum;
import kd.taxc.tdm.common.helper.OrgServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.tdm.common.util.OrgUtils;
import kd.taxc.tdm.common.util.PermissionUtils;
import kd.taxc.tdm.common.util.StringUtil;
import kd.taxc.tdm.formplugin.constant.InvoiceTypeEnum;
import kd.taxc.tdm.formplugin.element.TimeDeviatedEnum;
import kd.taxc.tdm.formplugin.element.constant.ElementConstant;
import kd.taxc.tdm.formplugin.element.util.ElementUtil;
import kd.taxc.tdm.formplugin.utils.TreeUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Registered as the listener for tree nodes, grid cells, row selection, row clicks and filter-grid
 * F7 lookups. Almost all cross-event state lives in the page cache under the key constants below,
 * so every handler reads what earlier handlers stored there and does not rely on fields.
 */
public class ElementAddPlugin extends AbstractFormPlugin implements TreeNodeClickListener, CellClickListener, ListboxClickListener, SelectRowsEventListener, RowClickEventListener, BeforeFilterF7SelectListener {

    private static final String Key_filtergridap = "filtergridap";
    /**
     * Prefix for the page-cache keys that hold one card's rule JSON. getDataSourceRuleKey appends
     * the card's idcard, so card "2" is stored under "datasouce_2".
     */
    private static final String DATASOURCE_PREF = "datasouce_";
    private static final String ALL_CARD_INFO = "allcardinfo";
    private static final String DEL_BTN = "delbtn";
    /**
     * Page-cache key for the index of the selected data-source row. setValue,
     * saveCurrentFilterInfo and displayFilterInfo all use this row, and getCurrentSubRow falls
     * back to 0 when the key is missing.
     */
    private static final String SUB_ENTRYENTITY_CURRENT_ROW = "subentryentitycurrentrow";
    private static final String ORGS = "orgs";
    /**
     * Page-cache key for a comma-separated list of the organization ids that rule cards use. The
     * org picker excludes these ids for other cards, and doSaveRule and updateOrgsByDel keep the
     * list current.
     */
    private static final String ORGS_BY_ALL = "orgsbyall";
    /**
     * Page-cache key for the last idcard issued. idCardAddOne raises it by one for every new card,
     * so it must be set before the first card is added.
     */
    private static final String MAX_ID_CARD = "maxidcard";
    /**
     * Page-cache key for the index of the selected card. The value "0" marks the default rule,
     * which propertyChanged uses to keep that card's name fixed.
     */
    private static final String CURRENT_ROW_INDEX = "currentrowindex";
    private static final String BOTTOM_TABLE_CONTENT = "datasource";
    private static final String NO_BOTTOM_ELEMENT_CONFIG = "flexeleconfig";
    private static final String RATE_TYPE_VALUE = "typevalue";
    private static final String TREE = "treeviewap";
    private static final String Key_ExpressionText = "formula";
    private static final String Key_ExpressionTextName = "formulaname";
    private static final String EXPRESS_CONSTANT = "tdm_exp_constant";
    private static final String ELEMENT_SELECT = "selectelement";
    /**
     * Sentinel that analyzeFormulaCircleDependence returns when no element in the formula leads
     * back to the element being edited. Any other return value is a name that save reports to the
     * user.
     */
    private static final String NO_CIRCLE = "";
    private static final String RISK_ASSIGN_ORG = "tctrc_risk_assign_org";
    /**
     * Page-cache key of the form's invoice types: set by setValue from the entity of the chosen
     * custom data source and read in beforeF7Select as a comma-separated list of numbers.
     */
    private static final String INVOICE_TYPE = "invoicetype";
    private static final String KEY_TABLE = "table";
    private static final String ENTRYENTITY1 = "entryentity1";
    private static final String KEY_FETCHFIELD = "amountfield";

    private static final String KEY_BASEDATATYPE = "basedatatype";
    /**
     * Data-source entities for which checkTaxtypeAndDraftpurpose requires the taxtype and
     * draftpurpose fields before a bottom element can be saved.
     */
    private static List<String> tableList = Arrays.asList("tpo_declare_main_tsd", "tpo_declare_main_tsc");

    /**
     * Maps operator-button keys to the token that operation inserts into the formula. initialize
     * attaches a click listener to a control with each key. "clr" clears the formula, "constant"
     * inserts nothing at that point, and "abs" inserts only "abs(", so the user closes it with the
     * right-parenthesis button.
     */
    private static final Map<String, String> operationCharacter = new HashMap<String, String>() {
        private static final long serialVersionUID = -6264470238648123248L;

        {
            put("plus", "+");
            put("subtract", "-");
            put("multiple", "*");
            put("divide", "/");
            put("equal", "=");
            put("less", "<");
            put("lessequal", "<=");
            put("leftparentheses", "(");
            put("greater", ">");
            put("greaterequal", ">=");
            put("squarebrackets", "<>");
            put("rightparentheses", ")");
            put("abs", "abs(");
            put("clr", "CLR");
            put("constant", "constant");
        }
    };

    /**
     * Tokens that transformNumberToName copies into the display formula without an element lookup.
     * "abs(" is not listed, so it is looked up as an element number and is appended unchanged when
     * no element has that number.
     */
    private static final Map<String, String> operationCharacterSymbol = new HashMap<String, String>() {
        private static final long serialVersionUID = -6264470238648123248L;

        {
            put("+", "+");
            put("-", "-");
            put("*", "*");
            put("/", "/");
            put("=", "=");
            put("<", "<");
            put("<=", "<=");
            put("(", "(");
            put(">", ">");
            put(">=", ">=");
            put("<>", "<>");
            put(")", ")");
            put("CLR", "CLR");
        }
    };

    @Override
    public void initialize() {
        // Each key of operationCharacter must name a Button on the form, because the listener is
        // added without a null check. Lower-casing makes the map key match the control key.
        Button btn = null;
        Iterator<Map.Entry<String, String>> i = operationCharacter.entrySet().iterator();
        Map.Entry<String, String> entry;
        String key;
        while (i.hasNext()) {
            entry = i.next();
            key = entry.getKey().toLowerCase();
            btn = this.getControl(key);
            btn.addClickListener(this);
        }
        addClickListeners("elementpond");//选择
        TreeView elementTree = this.getControl(TREE);
        elementTree.addTreeNodeClickListener(this);
        BasedataEdit amountfield = this.getControl(KEY_FETCHFIELD);
        // Filters the amount-field lookup by the table chosen on the focused data-source row; see
        // beforeAmountFieldF7Select.
        amountfield.addBeforeF7SelectListener(this::beforeAmountFieldF7Select);
        CardEntry cardEntry = this.getView().getControl("entryentity");
        cardEntry.addSelectRowsListener(this);
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        // Lets beforeF7Select narrow the invoice-type lookups offered inside filter-grid
        // conditions.
        filterGrid.addBeforeF7SelectListener(this);

        EntryGrid dataSourceGrid = this.getView().getControl(ENTRYENTITY1);
        // The data-source grid is optional on the form, so its cell, row and selection listeners
        // are only attached when the control exists.
        if (null != dataSourceGrid) {
            dataSourceGrid.addCellClickListener(this);
            dataSourceGrid.addRowClickListener(this);
            dataSourceGrid.addSelectRowsListener(this);
        }

    }

    /**
     * Runs before the amount-field lookup opens on the focused data-source row. With no table
     * chosen it shows a tip and cancels the lookup. For a table whose entity is not in
     * EntityV3Constant.ENTITY_V3, the list is limited to that table's fields with state "1" and
     * isamount "1". For a V3 entity only the caption changes, because propertyChanged has already
     * set basedatatype to "tpo_col_member" for that row.
     */
    private void beforeAmountFieldF7Select(BeforeF7SelectEvent evt) {
        String fieldName = evt.getProperty().getName();
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY1);
        if (fieldName.equals(KEY_FETCHFIELD)) {
            DynamicObject table = (DynamicObject) this.getModel().getValue(KEY_TABLE, rowIndex);
            if (table == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择数据源。", "RuleTemplateBusiness_0", "taxc-tctsa-business"));
                evt.setCancel(true);
                return;
            }
            String entityname = table.getString("entityname");
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            if (!EntityV3Constant.ENTITY_V3.containsKey(entityname)) {
                QFilter amountFieldFilter = new QFilter("tableid", "=", table.get("id")).and("state", "=", "1").and("isamount", "=", "1");
                formShowParameter.getListFilterParameter().setFilter(amountFieldFilter);
            } else {
                formShowParameter.setCaption(ResManager.loadKDString("列维成员选择", "RuleTemplateBusiness_1", "taxc-tctsa-business"));
            }

        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Covers the time-offset buttons from -12 to +12, the radio fields, the select and view
        // organization buttons with their flex and vp variants, the data-source buttons, both
        // add-rule buttons and the card delete button.
        addClickListeners("buttonap", "flexnumber-12", "flexnumber-11", "flexnumber-10", "flexnumber-09", "flexnumber-08",
                "flexnumber-07", "flexnumber-06", "flexnumber-05", "flexnumber-04", "flexnumber-03",
                "flexnumber-02", "flexnumber-01", "flexnumber-00", "flexnumber+01", "flexnumber+02",
                "flexnumber+03", "flexnumber+04", "flexnumber+05", "flexnumber+06", "flexnumber+07",
                "flexnumber+08", "flexnumber+09", "flexnumber+10", "flexnumber+11", "flexnumber+12",
                "radiofield", "radiofield1", "radiofield2", "radiofield3",
                "viewselectorgbtn", "viewselectorgbtnflex", "viewselectorgbtnvp",
                "selectorgbtn", "selectorgbtnflex", "selectorgbtnvp",
                "selectdatasource", "selectdatasourceflex", "selectdatasourcevp",
                "addrulebtn", "addrulebtnjiahao", DEL_BTN);
        addItemClickListeners("toolbarap");

    }

    @Override
    public void selectRowsChange(SelectRowsEvent evt) {
        Object source = evt.getSource();
        if (source instanceof EntryGrid) {
            EntryGrid entryGrid = (EntryGrid) source;
            String entryGridKey = entryGrid.getEntryKey();
            List<Integer> newRows = evt.getNewRows();
            List<Integer> oldRows = evt.getOldRows();
            // A click in the data-source grid. The filter must be saved before the row pointer
            // moves, because saveCurrentFilterInfo writes into the row that
            // SUB_ENTRYENTITY_CURRENT_ROW still names. After the move, displayFilterInfo loads the
            // newly selected row into the filter grid.
            if (ENTRYENTITY1.equalsIgnoreCase(entryGridKey)) {
                //存储过滤条件
                this.saveCurrentFilterInfo();
                this.getPageCache().put(SUB_ENTRYENTITY_CURRENT_ROW, String.valueOf(newRows.get(0)));
                this.displayFilterInfo();
            } else {
                //先存当前
                if (EmptyCheckUtils.isNotEmpty(oldRows)) {
                    this.saveRule(oldRows.get(0));
                }
                if (EmptyCheckUtils.isEmpty(newRows)) {
                    return;
                }
                //然后刷新数据
                int row = newRows.get(0);
                String ruleName = this.getModel().getEntryEntity("entryentity").get(row).getString("rulenamecard");
                // Row 0 is always shown as the default rule, whatever name its card holds.
                ruleName = 0 == row ? ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin") : ruleName;
                String idCard = this.getModel().getEntryEntity("entryentity").get(row).getString("idcard");
                String ruleJson = this.getPageCache().get(this.getDataSourceRuleKey(idCard));
                // Reset before initRuleConfig, because initDataSourceEntry and setValue write the
                // first data-source row's table and field to the row this key names.
                this.getPageCache().put(SUB_ENTRYENTITY_CURRENT_ROW, "0");
                this.initRuleConfig(ruleJson, ruleName);

                // Must be stored before rulename is set: that setValue fires propertyChanged,
                // which reads this index to decide whether the name is the fixed default name.
                this.getPageCache().put(CURRENT_ROW_INDEX, String.valueOf(row));
                this.getModel().setValue("rulename", ruleName);
            }
        }
    }

    /**
     * Rebuilds the filter grid for the cached data-source row from the tableidd, fieldidd and
     * filterjsond the row stores. The grid is reset first, so a row without a field shows a
     * hidden, empty grid, because setValue returns early when fieldid is missing. The entity name
     * is read from the grid's current row index, not from the cached row.
     */
    private void displayFilterInfo() {
        int row = this.getCurrentSubRow();
        DynamicObject[] dynamicObjects = ((EntryGrid) this.getView().getControl(ENTRYENTITY1)).getEntryData().getDataEntitys();
        if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
            return;
        }
        DynamicObject display = dynamicObjects[row];
        //重置过滤器
        this.initFilterGrid();
        Map<String, String> map = new HashMap<>(16);
        if (EmptyCheckUtils.isNotEmpty(display.get("fieldidd"))) {
            map.put("fieldid", display.getString("fieldidd"));
        }
        if (EmptyCheckUtils.isNotEmpty(display.get("tableidd"))) {
            map.put("tableid", display.getString("tableidd"));
            this.getView().setVisible(true, new String[]{"filtergridap"});
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY1);
            DynamicObject tableobj = (DynamicObject) this.getModel().getValue(KEY_TABLE, rowIndex);
            map.put("entityname", tableobj.getString("entityname"));
        }
        if (EmptyCheckUtils.isNotEmpty(display.get("filterjsond"))) {
            map.put("filterJson", display.getString("filterjsond"));
        }
        this.setValue(map);

    }

    /**
     * Stores the filter grid's serialized condition in filterjsond of the cached data-source row
     * and, when that row has a field, the readable filter text in filtertextd. A cached index past
     * the end is skipped, for example row 2 when only two rows remain after a delete.
     */
    private void saveCurrentFilterInfo() {
        int row = this.getCurrentSubRow();
        DynamicObject[] dynamicObjects = ((EntryGrid) this.getView().getControl(ENTRYENTITY1)).getEntryData().getDataEntitys();
        if (EmptyCheckUtils.isNotEmpty(dynamicObjects)) {
            if (row + 1 > dynamicObjects.length) {
                return;
            }
            DynamicObject current = dynamicObjects[row];
            this.getModel().setValue("filterjsond", this.getWhere(), row);
            if (EmptyCheckUtils.isNotEmpty(current.getString("fieldidd"))) {
                DynamicObject tableobj = (DynamicObject) this.getModel().getValue(KEY_TABLE, row);
                this.getModel().setValue("filtertextd", this.getText(current.getString("fieldidd"), tableobj.getString("entityname")), row);

            }
        }
    }

    /**
     * Returns the cached data-source row index, or 0 when the key has not been set yet.
     */
    private int getCurrentSubRow() {

        String row = this.getPageCache().get(SUB_ENTRYENTITY_CURRENT_ROW);
        return EmptyCheckUtils.isEmpty(row) ? 0 : Integer.parseInt(row);
    }

    /**
     * Loads one card's rule into the data-source grid and the orgs field. The default rule is
     * recognized only by its localized name, and it hides the organization buttons and locks the
     * rule name. A stored rule without data-source rows just resets the filter grid.
     */
    private void initRuleConfig(String ruleJson, String ruleName) {

        Boolean isDefaultRule = ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin").equalsIgnoreCase(ruleName);
        this.setRuleStyle(isDefaultRule);

        if (EmptyCheckUtils.isNotEmpty(ruleJson)) {
            Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(ruleJson, Map.class);
            String dataSourceJson = map.get("datasoucejson");
            if (EmptyCheckUtils.isEmpty(dataSourceJson)) {
                this.initFilterGrid();
            } else {
                List<Map<String, String>> list = new ArrayList<>();
                List datasouceMapList = SerializationUtils.fromJsonStringToList(dataSourceJson, Map.class);
                if (EmptyCheckUtils.isNotEmpty(datasouceMapList)) {
                    list.addAll(datasouceMapList);
                    this.initDataSourceEntry(list);
                } else {
                    this.initFilterGrid();
                }
            }
            this.getModel().setValue(ORGS, map.get(ORGS));
        } else {
            // A card with no cached rule, such as a newly added one, gets one blank data-source
            // row. The isinitdatasouce flag makes afterAddRow skip saving filter info into that
            // row and resetting the row pointer.
            EntryGrid entryGrid = this.getControl(ENTRYENTITY1);
            this.initFilterGrid();
            this.getPageCache().put("isinitdatasouce", "1");
            entryGrid.getModel().deleteEntryData(ENTRYENTITY1);
            entryGrid.getModel().createNewEntryRow(ENTRYENTITY1);
            this.getPageCache().remove("isinitdatasouce");
            this.getModel().setValue(ORGS, null);
        }

    }

    /**
     * Rebuilds the data-source grid from stored row maps inside beginInit and endInit, and sets
     * isinitdatasouce so afterAddRow ignores these rows. Only the first row's table, field, filter
     * and entity are kept aside and pushed through setValue at the end. That matches
     * SUB_ENTRYENTITY_CURRENT_ROW, which the caller has reset to 0.
     */
    private void initDataSourceEntry(List<Map<String, String>> datasouceMapList) {

        EntryGrid entryGrid = this.getControl(ENTRYENTITY1);
        entryGrid.getModel().beginInit();
        entryGrid.getModel().deleteEntryData(ENTRYENTITY1);
        Map<String, String> firstRowDataDatasourceMap = new HashMap<>(10);
        this.getPageCache().put("isinitdatasouce", "1");
        for (Map<String, String> map : datasouceMapList) {
            int newEntryRow = entryGrid.getModel().createNewEntryRow(ENTRYENTITY1);
            if (0 == newEntryRow && EmptyCheckUtils.isNotEmpty(map.get("tableidd"))) {
                firstRowDataDatasourceMap.put("tableid", map.get("tableidd"));
                firstRowDataDatasourceMap.put("fieldid", map.get("fieldidd"));
                firstRowDataDatasourceMap.put("filterJson", map.get("filterjsond"));
                firstRowDataDatasourceMap.put("entityname", map.get("entityname"));
            }
            entryGrid.getModel().setValue("datasourced", map.get("datasourced"), newEntryRow);
            entryGrid.getModel().setValue("startdated", DateUtils.stringToDate(map.get("startdated")), newEntryRow);
            entryGrid.getModel().setValue("enddated", DateUtils.stringToDate(map.get("enddated")), newEntryRow);
            entryGrid.getModel().setValue("tableidd", map.get("tableidd"), newEntryRow);
            entryGrid.getModel().setValue("fieldidd", map.get("fieldidd"), newEntryRow);
            entryGrid.getModel().setValue("filtertextd", map.get("filtertextd"), newEntryRow);
            entryGrid.getModel().setValue("filterjsond", map.get("filterjsond"), newEntryRow);
            // The table reference is set from the stored table id. basedatatype then chooses which
            // entity the amount-field lookup lists for this row, column members for V3 entities
            // and data-source entries for all others.
            entryGrid.getModel().setValue(KEY_TABLE, map.get("tableidd"), newEntryRow);
            if (EntityV3Constant.ENTITY_V3.containsKey(map.get("entityname"))) {
                this.getModel().setValue(KEY_BASEDATATYPE, "tpo_col_member", newEntryRow);
            } else {
                this.getModel().setValue(KEY_BASEDATATYPE, "tctb_datasource_entry", newEntryRow);
            }

            entryGrid.getModel().setValue(KEY_FETCHFIELD, map.get("fieldidd"), newEntryRow);
        }

        entryGrid.getModel().endInit();
        // The grid is redrawn explicitly because the values above were set during init.
        entryGrid.getView().updateView(ENTRYENTITY1);
        this.getPageCache().remove("isinitdatasouce");
        if (EmptyCheckUtils.isNotEmpty(firstRowDataDatasourceMap)) {
            this.setValue(firstRowDataDatasourceMap);
            this.getView().setVisible(true, new String[]{"filtergridap"});
        }

    }

    /**
     * Clears every condition row from the shared filter grid, pushes the empty condition back,
     * redraws it and hides it. Callers show it again once a table is known.
     */
    private void initFilterGrid() {
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition fc = filterGridState.getFilterCondition();
        fc.getFilterRow().clear();
        filterGrid.SetValue(fc);
        this.getView().updateView(Key_filtergridap);
        this.getView().setVisible(false, new String[]{"filtergridap"});
    }

    /**
     * The default rule applies without an organization scope, so its organization buttons are
     * hidden and its name cannot be edited. Other rules get both back.
     */
    private void setRuleStyle(Boolean isDefaultRule) {
        if (isDefaultRule) {
            this.getView().setVisible(false, new String[]{"selectorgbtnflex", "viewselectorgbtnflex"});
            this.getView().setEnable(false, new String[]{"rulename"});
        } else {
            this.getView().setVisible(true, new String[]{"selectorgbtnflex", "viewselectorgbtnflex"});
            this.getView().setEnable(true, new String[]{"rulename"});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // The bottom flag decides which layout is shown: the data-source area with auto refresh,
        // or the formula configuration with the rate type value.
        Boolean bottom = (Boolean) this.getModel().getValue("bottom");
        this.getView().setVisible(false, new String[]{"tableid", "fieldid", "id", "filterjson"});
        if (bottom) {
            this.getView().setVisible(false, new String[]{NO_BOTTOM_ELEMENT_CONFIG, RATE_TYPE_VALUE});
            this.getView().setVisible(true, new String[]{BOTTOM_TABLE_CONTENT, "autorefresh"});
        } else {
            this.getView().setVisible(true, new String[]{NO_BOTTOM_ELEMENT_CONFIG, RATE_TYPE_VALUE});
            this.getView().setVisible(false, new String[]{BOTTOM_TABLE_CONTENT, "autorefresh"});
        }

        this.setModelValue();
        // Loading values in setModelValue marks the model as changed, so the flag is cleared to
        // keep a freshly opened element from counting as edited.
        this.getModel().setDataChanged(false);
    }

    /**
     * Fills the form from the stored tdm_element_group record when the id exists. A bottom
     * element's json_tag is a list of rule maps that becomes the cards; a formula element's
     * json_tag is a map whose "formula" is shown both as numbers and as names. A new element needs
     * a group chosen in the tree, and gets a single default card.
     */
    public void setModelValue() {

        Object id = this.getModel().getValue("id");
        boolean isIdExists = QueryServiceHelper.exists("tdm_element_group", id);
        if (isIdExists) {
            DynamicObject d = BusinessDataServiceHelper.loadSingle(id, "tdm_element_group");
            this.getModel().setValue("id", id);
            this.getModel().setValue("number", d.get("number"));
            this.getModel().setValue("describe", d.get("describe"));
            this.getModel().setValue("bottom", d.get("bottom"));
            this.getModel().setValue(RATE_TYPE_VALUE, d.get("typevalue"));
            this.getModel().setValue("timedeviationdirection", d.get("timedeviationdirection"));
            this.getModel().setValue("timedeviationcount", d.get("timedeviationcount"));
            this.getModel().setValue("timedeviationtype", d.get("timedeviationtype"));
            Boolean bottom = (Boolean) this.getModel().getValue("bottom");
            if (bottom) {
                String json = d.getString("json_tag");
                List<Map<String, String>> list = ElementUtil.parseJson(json);
                Map<String, String> defaultRuleMap = this.findDefaultRuleMap(list);
                if (EmptyCheckUtils.isEmpty(defaultRuleMap)) {
                    // A bottom element must have a rule that findDefaultRuleMap accepts as
                    // default, or loading stops with a business exception.
                    throw new KDBizException(ResManager.loadKDString("元素不存在数据源", "ElementAddPlugin_1", "taxc-tdm-formplugin"));
                }
                this.initCard(defaultRuleMap, list);
                // Selecting card 0 fires selectRowsChange, which loads the default rule's data
                // sources from the cache that findDefaultRuleMap has just filled.
                this.selectCard();

            } else {
                String json = d.getString("json_tag");
                Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(json, Map.class);
                String names = this.transformNumberToName(map.get("formula"));
                this.getModel().setValue("formula", map.get("formula"));
                this.getModel().setValue("formulaname", names);
            }
        } else {
            DynamicObject group = (DynamicObject) this.getModel().getValue("group");
            if (group == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择某个元素分类(节点)后再新增元素", "ElementAddPlugin_2", "taxc-tdm-formplugin"));
                return;
            }
            this.initDefaultCard();
            this.selectCard();
        }
    }

    /**
     * Starts a new element with one default card whose idcard is "0". MAX_ID_CARD starts at "0",
     * so the first card added later gets "1".
     */
    private void initDefaultCard() {
        this.getModel().deleteEntryData("entryentity");
        int row = this.getModel().createNewEntryRow("entryentity");
        this.getModel().setValue("rulenamecard", ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin"), row);
        this.getModel().setValue("idcard", "0", row);
        this.getPageCache().put(MAX_ID_CARD, "0");

    }

    private String getDataSourceRuleKey(String idCard) {
        return DATASOURCE_PREF + idCard;
    }

    /**
     * Caches every stored rule by its list position and returns the default one. A single rule is
     * forced to be the default and cached under "0". With several rules, the last one flagged
     * isdefaultrule or named like the default wins, and null is returned if none matches. Three
     * rules are cached as datasouce_0 to datasouce_2 with MAX_ID_CARD "3", so the next card added
     * gets "4". initCard numbers cards by row with the default first, so these keys line up when
     * the stored list has its default rule first, which fillBottomEleInfo keeps by writing rules
     * in card order.
     */
    private Map<String, String> findDefaultRuleMap(List<Map<String, String>> list) {
        if (EmptyCheckUtils.isEmpty(list)) {
            return new HashMap<>();
        }
        Map<String, String> defaultRuleMap = null;
        int maxIdCard = 0;
        if (1 == list.size()) {
            defaultRuleMap = list.get(0);
            defaultRuleMap.put("isdefaultrule", BooleanEnum.YES.getCode());
            defaultRuleMap.put("idcard", "0");
            defaultRuleMap.put("rulename", ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin"));
            this.getPageCache().put(getDataSourceRuleKey("0"), SerializationUtils.toJsonString(defaultRuleMap));
        } else {
            for (Map<String, String> ruleMap : list) {
                if (BooleanEnum.YES.getCode().equalsIgnoreCase(ruleMap.get("isdefaultrule"))
                        || ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin").equalsIgnoreCase(ruleMap.get("rulename"))) {
                    defaultRuleMap = ruleMap;
                }
                this.getPageCache().put(getDataSourceRuleKey(String.valueOf(maxIdCard)), SerializationUtils.toJsonString(ruleMap));
                maxIdCard++;
            }
        }
        this.getPageCache().put(MAX_ID_CARD, String.valueOf(maxIdCard));
        return defaultRuleMap;
    }

    /**
     * Selects the default card and fires the selection change with no old rows, so no rule is
     * saved before card 0 is loaded. The default card can never be deleted, so its delete button
     * is hidden.
     */
    private void selectCard() {
        CardEntry cardEntry = this.getControl("entryentity");
        //自动选中默认选项
        cardEntry.selectRows(0);
        cardEntry.selectRowsChanged(Collections.singletonList(0), null);
        this.getPageCache().put(CURRENT_ROW_INDEX, "0");
        cardEntry.setChildVisible(false, 0, new String[]{DEL_BTN});
        cardEntry.setChildVisible(true, 0, new String[]{"vectordefault"});
    }

    /**
     * Builds the cards inside beginInit and endInit: the default rule first, then every rule not
     * flagged as default, each with idcard equal to its row index. The organizations of those
     * other rules are merged into ORGS_BY_ALL so that the organization picker can exclude them.
     */
    private void initCard(Map<String, String> defaultRuleMap, List<Map<String, String>> list) {

        if (defaultRuleMap == null || list == null) {
            return;
        }
        this.getModel().beginInit();
        this.getModel().deleteEntryData("entryentity");
        int row = this.getModel().createNewEntryRow("entryentity");//添加默认规则
        this.getModel().setValue("rulenamecard", defaultRuleMap.get("rulename"), row);
        // idcard is the row index, so card ids line up with the cache keys that findDefaultRuleMap
        // wrote by list position.
        this.getModel().setValue("idcard", row, row);
        List<String> orgs = new ArrayList<>();
        CardEntry elementCard = this.getControl("entryentity");
        for (Map<String, String> ruleMap : list) {
            if (BooleanEnum.YES.getCode().equals(ruleMap.get("isdefaultrule"))) {
                continue;
            }
            row = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("rulenamecard", ruleMap.get("rulename"), row);
            this.getModel().setValue("idcard", row, row);

            // Only the default card shows the "vectordefault" marker.
            elementCard.setChildVisible(false, row, new String[]{"vectordefault"});
            if (EmptyCheckUtils.isNotEmpty(ruleMap.get(ORGS))) {
                orgs.addAll(Arrays.stream(ruleMap.get(ORGS).split(",")).collect(Collectors.toList()));
            }
        }
        this.getModel().endInit();
        this.getView().updateView("entryentity");

        String orgsByAll = orgs.stream().collect(Collectors.joining(","));
        if (EmptyCheckUtils.isNotEmpty(orgsByAll)) {
            this.getPageCache().put(ORGS_BY_ALL, orgsByAll);
        }
    }

    /**
     * Turns a space-separated formula of element numbers into display text. One query loads every
     * enabled element except this one, and each token that is not an operator is replaced by the
     * name of the element with that number, or kept as written, as for a constant. If element A01
     * is named Sales, "A01 + 100" becomes "Sales + 100 ", and each token, the last included, is
     * followed by a space.
     */
    private String transformNumberToName(String formula) {
        if (StringUtils.isEmpty(formula)) {
            return "";
        }
        String[] tokens = formula.split(" ");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("enable", "!=", "0"));
        Object elementId = this.getModel().getValue("id");
        if (null != elementId && !"".equals(elementId.toString())) {
            filters.add(new QFilter("id", "!=", elementId));
        }
        StringBuilder nameStr = new StringBuilder();
        DynamicObjectCollection collection = QueryServiceHelper.query("tdm_element_group", "id,number,name,group", filters.toArray(new QFilter[1]));
        String number;
        String name;
        for (String token : tokens) {
            if (!StringUtils.isEmpty(token) && operationCharacterSymbol.get(token) == null) {
                boolean isConstant = true;
                for (DynamicObject dynamicObject : collection) {
                    number = dynamicObject.getString("number");
                    name = dynamicObject.getString("name");
                    if (token.trim().equals(number)) {
                        nameStr.append(name).append(' ');
                        isConstant = false;
                        break;
                    }
                }
                if (isConstant) {
                    nameStr.append(token).append(' ');
                }
            } else {
                nameStr.append(token).append(' ');
            }
        }
        return nameStr.toString();
    }

    /**
     * Serializes the filter grid's current condition into a JSON map string through a
     * DynamicFormModel binder. setDataFilter performs the reverse step.
     */
    private String getWhere() {
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        String modelType = "DynamicFormModel";
        DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
        DcJsonSerializer ser = new DcJsonSerializer(binder);
        Map<String, Object> filterConditionMap = ser.serializeToMap(filterCondition, null);
        return SerializationUtils.toJsonString(filterConditionMap);
    }

    /**
     * Builds the readable filter expression for the current filter grid. V3 entities are built
     * against the entity directly. Other sources are found in tctb_custom_datasource by the
     * field's entry id, and the sub-table entity is used when ischild is "false" and subname is
     * set. Returns null when there is no field id or no matching data source.
     */
    private String getText(String fieldid, String entityname) {
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        if (EntityV3Constant.ENTITY_V3.containsKey(entityname)) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityname);
            FilterBuilder filterBuilder = new FilterBuilder(type, filterCondition);
            filterBuilder.setUserService(new UserService());
            filterBuilder.setTimeService(new TimeService());
            filterBuilder.buildFilter(false);
            return filterBuilder.getFilterObject().getFilter();

        }
        if (EmptyCheckUtils.isEmpty(fieldid)) {
            return null;
        }
        QFilter fieldIdFilter = new QFilter("entryentity.id", "=", Long.parseLong(fieldid));
        QFilter[] filters = new QFilter[]{fieldIdFilter};
        DynamicObject customDataSource = QueryServiceHelper.queryOne("tctb_custom_datasource", "id,bizname,name,subname,ischild,entryentity.id,entryentity.bizsubname", filters);
        if (null != customDataSource) {
            String subname = customDataSource.getString("subname");//子表标识
            String ischild = customDataSource.getString("ischild");
            String entity = customDataSource.getString("name");
            if (ischild.equals("false") && StringUtils.isNotEmpty(subname)) {
                entity = subname;
            }
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            FilterBuilder filterBuilder = new FilterBuilder(type, filterCondition);
            filterBuilder.setUserService(new UserService());
            filterBuilder.setTimeService(new TimeService());
            filterBuilder.buildFilter(false);
            return filterBuilder.getFilterObject().getFilter();
        }
        return null;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Each branch reacts to one field: bottom swaps the layout, rulename validates and mirrors
        // the card title, table resets the row's amount field and filter, and the amount field
        // reloads the filter columns for that field.
        if ("bottom".equals(propertyName)) {
            this.setVisible();
        } else if ("rulename".equals(propertyName)) {
            String newRuleName = String.valueOf(e.getChangeSet()[0].getNewValue());
            String oldRuleName = String.valueOf(e.getChangeSet()[0].getOldValue());
            if (EmptyCheckUtils.isEmpty(newRuleName)) {
                this.getModel().setValue("rulename", oldRuleName);
                this.getView().showErrorNotification(ResManager.loadKDString("规则名称不能为空", "ElementAddPlugin_3", "taxc-tdm-formplugin"));
                return;
            }
            String index = this.getPageCache().get(CURRENT_ROW_INDEX);
            // The default card, index "0", always reverts to the default name whatever the user
            // typed.
            if ("0".equals(index)) {
                this.getModel().setValue("rulename", ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin"));
                return;
            } else if (ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin").equals(newRuleName) && !"0".equals(index)) {
                this.getModel().setValue("rulename", oldRuleName);
                this.getView().showErrorNotification(ResManager.loadKDString("“规则名称”不能与默认规则的名称重复。", "ElementAddPlugin_4", "taxc-tdm-formplugin"));
                return;
            }
            if (EmptyCheckUtils.isNotEmpty(index)) {
                // Mirrors the accepted name onto the selected card's title, which checkRuleCard
                // and checkUkName validate at save.
                this.getModel().setValue("rulenamecard", newRuleName, Integer.parseInt(index));
            }
        } else if (KEY_TABLE.equals(propertyName)) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY1);
            // A new table makes the old amount field invalid, so the field is cleared and the
            // filter grid is reset to empty but left visible.
            this.getModel().setValue(KEY_FETCHFIELD, null, rowIndex);
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            if (newValue != null) {
                String entityname = newValue.getString("entityname");
                if (EntityV3Constant.ENTITY_V3.containsKey(entityname)) {
                    this.getModel().setValue(KEY_BASEDATATYPE, "tpo_col_member", rowIndex);
                } else {
                    this.getModel().setValue(KEY_BASEDATATYPE, "tctb_datasource_entry", rowIndex);
                }
            }
            this.getView().setVisible(true, new String[]{"filtergridap"});
            this.initFilterGrid();
        } else if (KEY_FETCHFIELD.equals(propertyName)) {
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isEmpty(newValue)) {
                return;
            }
            // Loads the filter columns for the chosen field and carries the current filter
            // condition over through changeTable.
            this.changeTablefilter(newValue.getString("id"));

        }
    }

    /**
     * 切换过滤表
     *
     * @param fieldId
     */
    private void changeTablefilter(String fieldId) {
        EntryGrid dataSourceGrid = this.getControl(ENTRYENTITY1);
        int focusRow = dataSourceGrid.getEntryState().getFocusRow();
        Map<String, String> map = new HashMap<>();
        if (org.apache.commons.lang3.StringUtils.isEmpty(fieldId)) {
            fieldId = this.getModel().getValue("fieldid", focusRow).toString();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(fieldId)) {
            return;
        }
        map.put("fieldid", fieldId);
        DynamicObject focusTable = (DynamicObject) this.getModel().getValue(KEY_TABLE, focusRow);
        String tableId = focusTable.getString("id");
        map.put("tableid", tableId);
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY1);
        DynamicObject tableobj = (DynamicObject) this.getModel().getValue(KEY_TABLE, rowIndex);
        map.put("entityname", tableobj.getString("entityname"));
        this.changeTable(map);
    }

    /**
     * 表标识改变后调用此方法
     */
    public void changeTable(Map<String, String> map) {
        if (null != map) {
            map.put("filterJson", this.getWhere());
            int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY1);
            DynamicObject tableobj = (DynamicObject) this.getModel().getValue(KEY_TABLE, rowIndex);
            map.put("filterText", this.getText(map.get("fieldid"), tableobj.getString("entityname")));
            this.getView().setVisible(true, new String[]{"filtergridap"});
            this.setValue(map);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the Save operation is validated here; every other operation passes through.
        if (!(args.getSource() instanceof Save)) {
            return;
        }
        //1.去除元素信息的所有空格
        this.removeWhiteSpace();

        String eleName = String.valueOf(this.getModel().getValue("name"));
        String eleCode = String.valueOf(this.getModel().getValue("number"));

        if (eleCode.indexOf(' ') > -1) {
            this.getView().showErrorNotification(ResManager.loadKDString("元素编码不能包含空格。", "ElementAddPlugin_5", "taxc-tdm-formplugin"));
            args.setCancel(true);
            return;
        }
        for (String op : ElementConstant.getOperatorCharList()) {
            if (eleCode.indexOf(op) > -1) {
                this.getView().showErrorNotification(ResManager.loadKDString("元素编码不能包含操作符。", "ElementAddPlugin_6", "taxc-tdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        // Rejects codes that NumberUtils reads as a number, such as "123", so that a code cannot
        // be mistaken for a constant in a formula.
        if (NumberUtils.isNumber(eleCode)) {
            this.getView().showErrorNotification(ResManager.loadKDString("元素编码不能只由数字组成。", "ElementAddPlugin_7", "taxc-tdm-formplugin"));
            args.setCancel(true);
            return;
        }
        // These characters are refused in element names.
        if (eleName.indexOf('_') > -1 || eleName.indexOf('}') > -1 || eleName.indexOf('{') > -1 || eleName.indexOf('$') > -1) {
            this.getView().showErrorNotification(ResManager.loadKDString("元素名称不能包含“_”、“{”、“}”、“$”等特殊符号。", "ElementAddPlugin_8", "taxc-tdm-formplugin"));
            args.setCancel(true);
            return;
        }
        this.getModel().setValue("modifier", RequestContext.get().getUserId());

        //组装jsonTag信息
        String formulaValue = (String) this.getModel().getValue("formula");
        Boolean bottom = (Boolean) this.getModel().getValue("bottom");
        // Bottom-element checks throw KDBizException instead of cancelling, which stops the save
        // with that message.
        if (bottom) {
        	//底层元素，校验税种和底稿用途
        	this.checkTaxtypeAndDraftpurpose();
            //保存当前页签
            this.saveRule(EmptyCheckUtils.isEmpty(this.getPageCache().get(CURRENT_ROW_INDEX)) ? null : Integer.valueOf(this.getPageCache().get(CURRENT_ROW_INDEX)));
            //校验规则及数据源
            this.checkBottomEleRule();
            //组装jsonTag信息内容
            this.fillBottomEleInfo();
        } else {
            String tableid = (String) this.getModel().getValue("tableid");
            String fieldid = (String) this.getModel().getValue("fieldid");
            if (StringUtil.isEmpty(formulaValue)  && !bottom) {
                this.getView().showErrorNotification(ResManager.loadKDString("元素配置里表达式不能为空", "ElementAddPlugin_9", "taxc-tdm-formplugin"));
                args.setCancel(true);
                return;
            }
            // A formula element's json_tag becomes a map with only the formula, because bottom is
            // false on this branch.
            Map<String, String> map = this.composeJsonTagMap(bottom, formulaValue, tableid, fieldid);
            this.getModel().setValue("json_tag", SerializationUtils.toJsonString(map));
        }
        
        //校验编码是否唯一
        QFilter qFilter = new QFilter("number", "=", this.getModel().getValue("number"));
        // When editing, the element's own record is excluded, so keeping an unchanged code passes.
        // A missing id or an id of 0 means a new element.
        if (EmptyCheckUtils.isNotEmpty(this.getModel().getValue("id")) && !"0".equals(String.valueOf(this.getModel().getValue("id")))) {
            qFilter.and(new QFilter("id", "!=", this.getModel().getValue("id")));
        }
        if (QueryServiceHelper.exists("tdm_element_group", new QFilter[]{qFilter})) {
            this.getView().showErrorNotification(ResManager.loadKDString("保存失败：编码已存在。", "ElementAddPlugin_10", "taxc-tdm-formplugin"));
            args.setCancel(true);
            return;
        }
        //校验表达式内是否有正在配置的元素
        String circleName = this.analyzeFormulaCircleDependence(formulaValue, (String) this.getModel().getValue("number"), this.getPageCache().get("name"));
        if (!NO_CIRCLE.equals(circleName)) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("表达式内的元素【%s】引用了当前正在配置的元素，不可以循环调用，请重新选择元素。", "ElementAddPlugin_11", "taxc-tdm-formplugin"), circleName));
            args.setCancel(true);
        }
        //如果是新元素，设置为默认状态
        this.addNewDefaultStatus();
        this.setTimeDeviationDesc();

    }

    /**
     * Looks only at the table of the selected data-source row. If that table's entity is in
     * tableList, taxtype and draftpurpose must be filled, or the save stops with a business
     * exception. It returns early when the row index is out of range or the row has no table.
     */
    private void checkTaxtypeAndDraftpurpose() {
    	int row = this.getCurrentSubRow();
        DynamicObject[] dynamicObjects = ((EntryGrid) this.getView().getControl(ENTRYENTITY1)).getEntryData().getDataEntitys();
        if (EmptyCheckUtils.isNotEmpty(dynamicObjects)) {
            if (row + 1 > dynamicObjects.length) {
                return;
            }
            DynamicObject current = dynamicObjects[row];
            DynamicObject tableobj = (DynamicObject) this.getModel().getValue(KEY_TABLE, row);
            if(tableobj == null) {
            	return;
            }
            String entityname = tableobj.getString("entityname");
            if(tableList.contains(entityname)) {
            	DynamicObject taxtype = (DynamicObject) this.getModel().getValue("taxtype");
            	String draftpurpose = (String) this.getModel().getValue("draftpurpose");
            	if(EmptyCheckUtils.isEmpty(taxtype) || EmptyCheckUtils.isEmpty(draftpurpose)) {
            		throw new KDBizException(ResManager.loadKDString("当前元素设置税种和底稿用途不能为空。", "ElementAddPlugin_29", "taxc-tdm-formplugin"));
            	}
            }
        }
		
	}

	/**
	 * Writes json_tag as a list holding each card's cached rule map in card order, with the
	 * default card first. setModelValue reads this order back on the next load.
	 */
	private void fillBottomEleInfo() {
        CardEntry elementCard = this.getControl("entryentity");
        DynamicObject[] dynamicObjects = elementCard.getEntryData().getDataEntitys();
        List<Map<String, String>> ruleList = new ArrayList<>(dynamicObjects.length);
        for (int i = 0; i < dynamicObjects.length; i++) {
            String ruleIndex = dynamicObjects[i].getString("idcard");
            String ruleJson = this.getPageCache().get(this.getDataSourceRuleKey(ruleIndex));
            Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(ruleJson, Map.class);
            ruleList.add(map);
        }
        this.getModel().setValue("json_tag", SerializationUtils.toJsonString(ruleList));
    }

    /**
     * Validates every card through checkRuleCard. A card without an idcard cannot be matched to
     * its cached rule, so it fails at once and the message includes the card's index.
     */
    private void checkBottomEleRule() {

        CardEntry elementCard = this.getControl("entryentity");
        DynamicObject[] dynamicObjects = elementCard.getEntryData().getDataEntitys();
        for (int i = 0; i < dynamicObjects.length; i++) {
            String ruleIndex = dynamicObjects[i].getString("idcard");
            if (EmptyCheckUtils.isEmpty(ruleIndex)) {
                throw new KDBizException(String.format(ResManager.loadKDString("卡片唯一索引为空%s", "ElementAddPlugin_12", "taxc-tdm-formplugin"), i));
            }
            this.checkRuleCard(i, Integer.parseInt(ruleIndex));
        }
    }


    /**
     * 判断表达式中的元素是否有正在配置的元素
     *
     * @param formulaValue
     * @param topNumber
     * @param topName      正在配置的元素名，递归查询路径
     * @return
     */
    public String analyzeFormulaCircleDependence(String formulaValue, String topNumber, String topName) {
        String[] tokens = formulaValue.split(" ");
        DynamicObject dynamicObject;
        QFilter qFilter;
        for (String number : tokens) {
            if (!StringUtils.isEmpty(number) && !"+-*/()<><=>=abs(".contains(number)) {
                if (StringUtils.equals(topNumber, number)) {
                    return topName;
                }
                qFilter = new QFilter("number", "=", number);
                dynamicObject = QueryServiceHelper.queryOne("tdm_element_group", "bottom,formula,name", new QFilter[]{qFilter});
                if (dynamicObject != null && !dynamicObject.getBoolean("bottom")) {
                    String nestedFormula = dynamicObject.getString("formula");
                    String name = dynamicObject.getString("name");
                    String circleName = this.analyzeFormulaCircleDependence(nestedFormula, topNumber, name);
                    if (!NO_CIRCLE.equals(circleName)) {
                        return circleName;
                    }
                }
            }
        }
        return NO_CIRCLE;
    }

    /**
     * Shapes the json_tag map. A bottom element stores its table, field and current filter JSON; a
     * formula element stores only the formula.
     */
    public Map<String, String> composeJsonTagMap(Boolean bottom, String formula, String tableid, String fieldid) {
        Map<String, String> map = new HashMap<>();
        if (bottom) {
            map.put("tableid", tableid);
            map.put("fieldid", fieldid);
            map.put("filterJson", this.getWhere());
        } else {
            map.put("formula", formula);
        }
        return map;
    }

    /**
     * Only a record with no id (or an id of 0) gets these creation defaults: not preset, enable "2", status "C",
     * and the current user and time as creator and create time.
     */
    public void addNewDefaultStatus() {
        Object id = this.getModel().getValue("id");
        if (id == null || "0".equals(String.valueOf(id))) {
            this.getModel().setValue("preset", "0");//非预设
            this.getModel().setValue("enable", "2");
            this.getModel().setValue("creator", RequestContext.get().getUserId());
            this.getModel().setValue("createtime", new Date());
            this.getModel().setValue("status", "C");
        }

    }

    /**
     * Stores a text description built from direction, count and type. A count that is not numeric
     * counts as 0.
     */
    public void setTimeDeviationDesc() {
        String timeDeviationType = (String) this.getModel().getValue("timedeviationtype");
        String timeDeviationDirection = (String) this.getModel().getValue("timedeviationdirection");
        String timeDeviationCount = (String) this.getModel().getValue("timedeviationcount");
        Integer deviationCount = 0;
        if (StringUtils.isNumeric(timeDeviationCount)) {
            deviationCount = Integer.valueOf(timeDeviationCount);
        }
        this.getModel().setValue("timedeviation", TimeDeviatedEnum.getDeviatedDesc(timeDeviationDirection, deviationCount, timeDeviationType));
    }

    /**
     * 去除所有空格
     */
    public void removeWhiteSpace() {
        String number = (String) this.getModel().getValue("number");
        OrmLocaleValue name = (OrmLocaleValue) this.getModel().getValue("name");
        this.getModel().setValue("number", StringUtils.trim(number));
        String nameCn = StringUtils.trim((String) name.get("zh_CN"));
        this.getPageCache().put("name", nameCn);
        name.setItem("zh_CN", nameCn);
        name.setItem("en_US", StringUtils.trim((String) name.get("en_US")));
        name.setItem("zh_TW", StringUtils.trim((String) name.get("zh_TW")));
        this.getModel().setValue("name", name);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String nodeid = (String) evt.getNodeId();
        TreeView treeView = this.getView().getControl(TREE);
        TreeNode node = TreeUtils.getTreeNode(this.getPageCache(), treeView, nodeid);
        Object object = node.getData();
        String eleName;
        // Node text is cut at the first "(", so a node shown as "Sales (A01)" inserts "Sales" into
        // the name formula.
        eleName = node.getText().split("\\(")[0].trim();
        if (null != object) {
            Map<String, String> data = (Map<String, String>) object;
            String number = data.get("number");
            if (!StringUtils.isEmpty(number)) {
                // The number and the name are inserted at matching cursor positions, which keeps
                // formula and formulaname token for token aligned for transformNumberToName.
                FormulaEditHelper.insertExpression(this.getView(), TREE, Key_ExpressionText, number);
                FormulaEditHelper.insertExpression(this.getView(), TREE, Key_ExpressionTextName, eleName);
            }
        }
    }

    /**
     * Same layout switch as afterBindData, applied when the bottom flag changes.
     */
    private void setVisible() {
        Boolean bottom = (Boolean) this.getModel().getValue("bottom");
        if (bottom) {
            this.getView().setVisible(true, new String[]{BOTTOM_TABLE_CONTENT, "autorefresh"});
            this.getView().setVisible(false, new String[]{NO_BOTTOM_ELEMENT_CONFIG, RATE_TYPE_VALUE});
        } else {
            this.getView().setVisible(false, new String[]{BOTTOM_TABLE_CONTENT, "autorefresh"});
            this.getView().setVisible(true, new String[]{NO_BOTTOM_ELEMENT_CONFIG, RATE_TYPE_VALUE});
        }
    }

    /**
     * Opens a modal, single-select tree list of enabled elements, leaving out the element being
     * edited and any whose timedeviationtype is below this one's. The picked element is inserted
     * in closedCallBack under ELEMENT_SELECT.
     */
    private void showSelectEle() {
        ListShowParameter listForm = new ListShowParameter();
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("580px");
        styleCss.setWidth("960px");
        listForm.setFormId("bos_treelistf7");
        listForm.setBillFormId("tdm_element_group");
        listForm.setMultiSelect(false);//单选
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.getQFilters().add(new QFilter("enable", "=", "1"));//启用的元素
        Object qushutype = this.getModel().getValue("timedeviationtype");
        Long id = (Long) this.getModel().getValue("id");//当前元素id
        if (null != id && !id.equals(0L)) {
            listFilterParameter.getQFilters().add(new QFilter("id", "!=", id));
        }
        listFilterParameter.getQFilters().add(new QFilter("timedeviationtype", ">=", qushutype));
        listForm.setListFilterParameter(listFilterParameter);

        listForm.getOpenStyle().setInlineStyleCss(styleCss);
        listForm.getOpenStyle().setShowType(ShowType.Modal);
        listForm.setShowTitle(false);
        listForm.setLookUp(true);
        //设置返回事件
        listForm.setCloseCallBack(new CloseCallBack(this, ELEMENT_SELECT));
        this.getView().showForm(listForm);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Prefix matching covers "selectorgbtn" and its flex and vp variants. "viewselectorgbtn"
        // buttons do not start with that prefix, so they reach the next branch in view mode.
        if (key.startsWith("selectorgbtn")) {
            this.showOrgTreeList(OperationStatus.EDIT, ResManager.loadKDString("选择组织", "ElementAddPlugin_13", "taxc-tdm-formplugin"));
        } else if (key.startsWith("viewselectorgbtn")) {
            this.showOrgTreeList(OperationStatus.VIEW, ResManager.loadKDString("已选组织", "ElementAddPlugin_14", "taxc-tdm-formplugin"));
        } else if ("selectdatasource".equals(key)) {
            // 数据源在分录行的操作列中选择
        } else if ("elementpond".equals(key)) {
            this.showSelectEle();
        } else if ("addrulebtn".equals(key) || "addrulebtnjiahao".equals(key)) {
            // The current card is saved before a new one is added, because addRule moves the
            // selection and the new card's blank rule replaces the data-source grid.
            this.saveRule(EmptyCheckUtils.isEmpty(this.getPageCache().get(CURRENT_ROW_INDEX)) ? null : Integer.valueOf(this.getPageCache().get(CURRENT_ROW_INDEX)));
            this.addRule();
            this.getPageCache().put(SUB_ENTRYENTITY_CURRENT_ROW, "0");
        } else if (null != operationCharacter.get(control.getKey())) {
            operation(control.getKey());
        }
    }

    /**
     * Opens the modal table picker for one data-source row, passing that row's table and field
     * plus the rule's organizations. A non-default rule needs organizations first. The result
     * comes back through closedCallBack under "save".
     */
    private void showDatasource(int row) {

        String currentOrgs = String.valueOf(this.getModel().getValue(ORGS));
        if (!ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin").equals(String.valueOf(this.getModel().getValue("rulename")))
                && StringUtils.isEmpty(currentOrgs)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择组织", "ElementAddPlugin_15", "taxc-tdm-formplugin"));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tpo_table_show");
        Map<String, Object> customParams = new HashMap<>(4);

        EntryGrid entryGrid = this.getControl(ENTRYENTITY1);
        DynamicObject[] dynamicObjects = entryGrid.getEntryData().getDataEntitys();

        if (EmptyCheckUtils.isNotEmpty(dynamicObjects)) {
            String tableid = dynamicObjects[row].getString("tableidd");
            String fieldid = dynamicObjects[row].getString("fieldidd");
            if (StringUtils.isNotEmpty(tableid)) {
                customParams.put("tableid", tableid);
            }
            if (StringUtils.isNotEmpty(fieldid)) {
                customParams.put("fieldid", fieldid);
            }
        }

        customParams.put("ismergerows", false);
        customParams.put(ORGS, currentOrgs);
        customParams.put("ele", "1");
        parameter.setCustomParams(customParams);

        StyleCss sc = new StyleCss();
        sc.setHeight("580px");
        sc.setWidth("960px");
        parameter.getOpenStyle().setInlineStyleCss(sc);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, "save"));
        this.getView().showForm(parameter);
    }

    /**
     * Opens the organization list with the current card's organizations preselected by their
     * structure ids. In edit mode the list shows enabled organizations the user has permission
     * for, minus those used by other cards: with ORGS_BY_ALL "1,2,3" and this card holding "2",
     * ids 1 and 3 are excluded. View mode lists only this card's organizations. Both modes use the
     * default view scheme with view number "40".
     */
    private void showOrgTreeList(OperationStatus status, String title) {
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(RISK_ASSIGN_ORG, true, 2);
        showParameter.setCustomParam("title", title);
        showParameter.setFormId(RISK_ASSIGN_ORG);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss sc = new StyleCss();
        sc.setHeight("660px");
        sc.setWidth("1200px");
        showParameter.getOpenStyle().setInlineStyleCss(sc);
        showParameter.setStatus(status);

        String orgs = String.valueOf(this.getModel().getValue(ORGS));
        ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
        if (EmptyCheckUtils.isNotEmpty(orgs)) {
            List<String> structIds = OrgUtils.getStructurePkidsByOrgId(Arrays.stream(orgs.split(",")).collect(Collectors.toList()));
            for (String structId : structIds) {
                ListSelectedRow row = new ListSelectedRow();
                row.setPrimaryKeyValue(structId);
                listSelectedRowCollection.add(row);
            }
        }
        if (OperationStatus.EDIT == status) {
            //规则之间组织已经选过不允许在重选
            if (EmptyCheckUtils.isNotEmpty(this.getPageCache().get(ORGS_BY_ALL))) {
                String[] selectedorgs = this.getPageCache().get(ORGS_BY_ALL).split(",");
                String[] currentCardSelectedOrgs = orgs.split(",");
                List<String> currentCardSelectedOrgList = Arrays.stream(currentCardSelectedOrgs).collect(Collectors.toList());
                List<String> notInIds = Arrays.stream(selectedorgs)
                        .filter(v -> !currentCardSelectedOrgList.contains(v))
                        .collect(Collectors.toList());
                if (EmptyCheckUtils.isNotEmpty(notInIds)) {
                    QFilter qFilter = new QFilter("org.id", "not in", notInIds.stream().map(v -> Long.parseLong(v)).collect(Collectors.toList()));
                    showParameter.getListFilterParameter().getQFilters().add(qFilter);
                }
            }
            //控制有效组织实现组织范围控制
            QFilter enableFilter = new QFilter("org.enable", "=", "1");
            showParameter.getListFilterParameter().getQFilters().add(enableFilter);
            //授权组织
            HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(this.getView());
            hasPermOrgResult.getHasPermOrgs();
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                QFilter qFilter = new QFilter("org.id", "in", hasPermOrgResult.getHasPermOrgs());
                showParameter.getListFilterParameter().getQFilters().add(qFilter);
            }
        } else {
            QFilter qFilter = new QFilter("org.id", "in", EmptyCheckUtils.isEmpty(orgs) ? new ArrayList<>() : Arrays.stream(orgs.split(",")).map(v -> Long.parseLong(v)).collect(Collectors.toList()));
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        }

        showParameter.getListFilterParameter().getQFilters().add(new QFilter("view.treetype", "=", String.valueOf(OrgServiceHelper.getDefaultViewSchemaInfoId())));
        showParameter.getListFilterParameter().getQFilters().add(new QFilter("view.number", "=", "40"));
        CloseCallBack closeCallBack = new CloseCallBack(this, RISK_ASSIGN_ORG);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.setLookUp(true);
        showParameter.setListSelectedRowCollection(listSelectedRowCollection);
        this.getView().showForm(showParameter);
    }

    /**
     * Does nothing for a null card index. Otherwise the data-source grid's filter is flushed into
     * its row first, so the rule snapshot taken by doSaveRule includes it.
     */
    private void saveRule(Integer row) {
        if (EmptyCheckUtils.isEmpty(row)) {
            return;
        }
        this.saveCurrentFilterInfo();
        this.doSaveRule(row);
    }


    /**
     * Splits a comma-separated string. Blank input gives the immutable empty list, which is safe
     * here because doSaveRule only calls removeIf on a list it has just checked to be non-empty.
     */
    private List<String> strToList(String value) {
        return EmptyCheckUtils.isEmpty(value) ? Collections.EMPTY_LIST : Arrays.stream(value.split(",")).collect(Collectors.toList());
    }

    /**
     * Serializes the card's data-source rows, name, default flag and organizations into its cache
     * entry. It also rebuilds ORGS_BY_ALL by removing the card's previously cached organizations
     * and adding its current ones without duplicates. With ORGS_BY_ALL "1,2,3", previous "2,3" and
     * current "3,4", the list becomes "1,3,4". If nothing is left after the removal, the current
     * value is stored as it is.
     */
    private void doSaveRule(Integer row) {
        String cardIndex = this.getModel().getEntryEntity("entryentity").get(row).getString("idcard");
        String dataSourceInfoJson = this.getCurrentDataSourceInfo();
        Map<String, String> ruleMap = new HashMap<>();
        ruleMap.put("datasoucejson", dataSourceInfoJson);
        ruleMap.put("rulename", String.valueOf(this.getModel().getValue("rulename")));
        ruleMap.put("isdefaultrule", ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin").equalsIgnoreCase(String.valueOf(this.getModel().getValue("rulename"))) ? BooleanEnum.YES.getCode() : BooleanEnum.NO.getCode());
        ruleMap.put(ORGS, String.valueOf(this.getModel().getValue(ORGS)));

        String orgs = String.valueOf(this.getModel().getValue(ORGS));
        String ruleJson = this.getPageCache().get(this.getDataSourceRuleKey(cardIndex));
        List<String> oldOrgs = null;
        if (EmptyCheckUtils.isNotEmpty(ruleJson)) {
            Map<String, String> oldMap = (Map<String, String>) SerializationUtils.fromJsonString(ruleJson, Map.class);
            oldOrgs = strToList(oldMap.get(ORGS));
        }
        List<String> oldAllOrgs = strToList(this.getPageCache().get(ORGS_BY_ALL));
        if (EmptyCheckUtils.isNotEmpty(oldAllOrgs) && EmptyCheckUtils.isNotEmpty(oldOrgs)) {
            List<String> finalOldOrgs = oldOrgs;
            oldAllOrgs.removeIf(v -> finalOldOrgs.contains(v));
        }
        String lastOrgsByAll = EmptyCheckUtils.isNotEmpty(oldAllOrgs) ? Stream.concat(oldAllOrgs.stream(), strToList(orgs).stream()).distinct().collect(Collectors.joining(",")) : orgs;
        this.getPageCache().put(ORGS_BY_ALL, lastOrgsByAll);
        this.getPageCache().put(this.getDataSourceRuleKey(cardIndex), SerializationUtils.toJsonString(ruleMap));
    }

    /**
     * Turns every data-source row into a map of strings. The start date is moved to the first day
     * of its month and the end date to the last day of its month. Returns null when the grid has
     * no rows, which checkRuleCard then reports as a missing data source.
     */
    private String getCurrentDataSourceInfo() {
        DynamicObject[] dynamicObjects = ((EntryGrid) this.getView().getControl(ENTRYENTITY1)).getEntryData().getDataEntitys();
        if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
            return null;
        }

        List<Map<String, String>> dataSourceMapList = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {

            Map<String, String> map = new HashMap<>(16);
            map.put("datasourced", dynamicObject.getString("datasourced"));
            map.put("startdated", DateUtils.format(DateUtils.getFirstDateOfMonth(dynamicObject.getDate("startdated"))));
            map.put("enddated", DateUtils.format(DateUtils.getLastDateOfMonth(dynamicObject.getDate("enddated"))));
            map.put("tableidd", dynamicObject.getString("tableidd"));
            map.put("fieldidd", dynamicObject.getString("fieldidd"));
            map.put("filtertextd", dynamicObject.getString("filtertextd"));
            map.put("filterjsond", dynamicObject.getString("filterjsond"));
            map.put("entityname", dynamicObject.getDynamicObject(KEY_TABLE) == null ? null : dynamicObject.getDynamicObject(KEY_TABLE).getString("entityname"));
            dataSourceMapList.add(map);
        }
        return SerializationUtils.toJsonString(dataSourceMapList);
    }

    /**
     * Validates one card at save. The name must be present and at most 50 characters, the cached
     * rule must exist and list data sources, and each row needs a table and a start date, with the
     * start before the end. Each row's filter JSON must contain "FilterRow". Non-default rules
     * need organizations, and no two cards may share a name.
     */
    private void checkRuleCard(int row, Integer cardIndex) {
        String cardName = this.getModel().getEntryEntity("entryentity").get(row).getString("rulenamecard");
        if (EmptyCheckUtils.isEmpty(cardName)) {
            throw new KDBizException(String.format(ResManager.loadKDString("第%s行规则名称为空", "ElementAddPlugin_16", "taxc-tdm-formplugin"), row + 1));
        }
        if (cardName.length() > 50) {
            throw new KDBizException(String.format(ResManager.loadKDString("规则名称【%s】长度范围为[1-50]", "ElementAddPlugin_17", "taxc-tdm-formplugin"), cardName));
        }
        String ruleJson = this.getPageCache().get(this.getDataSourceRuleKey(String.valueOf(cardIndex)));
        if (EmptyCheckUtils.isEmpty(ruleJson)) {
            throw new KDBizException(String.format(ResManager.loadKDString("规则名称“%s”的规则信息为空，请补充规则信息。", "ElementAddPlugin_18", "taxc-tdm-formplugin"), cardName));
        }
        Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(ruleJson, Map.class);
        if (EmptyCheckUtils.isEmpty(map)) {
            throw new KDBizException(String.format(ResManager.loadKDString("规则名称“%s”的规则信息为空，请补充规则信息。", "ElementAddPlugin_18", "taxc-tdm-formplugin"), cardName));
        }

        String datasourceJson = map.get("datasoucejson");

        if (EmptyCheckUtils.isEmpty(datasourceJson)) {
            throw new KDBizException(String.format(ResManager.loadKDString("规则名称【%s】数据源不能为空", "ElementAddPlugin_19", "taxc-tdm-formplugin"), cardName));
        }
        List<Map> dataSourceMapList = SerializationUtils.fromJsonStringToList(datasourceJson, Map.class);
        int index = 1;
        List<List<Date>> rangeDateListList = new ArrayList<>(10);
        for (Map datasourceMap : dataSourceMapList) {
            if (EmptyCheckUtils.isEmpty(datasourceMap.get("tableidd"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("规则名称【%1$s】第%2$s行数据源和金额字段不能为空", "ElementAddPlugin_20", "taxc-tdm-formplugin"), cardName, index));
            }

            if (EmptyCheckUtils.isEmpty(datasourceMap.get("startdated"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("规则名称【%1$s】第%2$s行适用时间起不能为空", "ElementAddPlugin_21", "taxc-tdm-formplugin"), cardName, index));
            }
            Date startdate = DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(String.valueOf(datasourceMap.get("startdated"))));
            // A blank end date is replaced by the end of a fixed far-future month, which makes the
            // range open-ended.
            Date enddate = EmptyCheckUtils.isNotEmpty(datasourceMap.get("enddated")) ? DateUtils.getLastDateOfMonth(DateUtils.stringToDate(String.valueOf(datasourceMap.get("enddated")))) : DateUtils.getLastDateOfMonth(DateUtils.stringToDate("2100-12-31"));

            if (startdate.getTime() >= enddate.getTime()) {
                throw new KDBizException(String.format(ResManager.loadKDString("规则名称【%1$s】第%2$s行适用时间止不可早于适用时间起，请重新设置时间范围", "ElementAddPlugin_22", "taxc-tdm-formplugin"), cardName, index));
            }
            int existIndex = 1;
            for (List<Date> existTimeRangeList : rangeDateListList) {
                // Each range is checked against every earlier row. existIndex counts those rows
                // from 1, so the message names both conflicting rows, for example rows 3 and 1.
                if (!DateUtils.checkTimeRepeat(startdate, enddate, existTimeRangeList.get(0), existTimeRangeList.get(1))) {
                    throw new KDBizException(String.format(ResManager.loadKDString("规则名称“%1$s”第%2$s行和第%3$s行的时间范围不能重叠，请重新设置时间范围。", "ElementAddPlugin_23", "taxc-tdm-formplugin"), cardName, index, existIndex));
                }
                existIndex++;
            }
            List<Date> dateList = new ArrayList<>();
            dateList.add(startdate);
            dateList.add(enddate);
            rangeDateListList.add(dateList);
            
            String filterJson = EmptyCheckUtils.isEmpty(datasourceMap.get("filterjsond")) ? null : String.valueOf(datasourceMap.get("filterjsond"));
            if (null == filterJson || !(filterJson.contains("FilterRow") )) {
                throw new KDBizException(String.format(ResManager.loadKDString("规则名称【%1$s】第%2$s行数据源筛选条件不能为空", "ElementAddPlugin_24", "taxc-tdm-formplugin"), cardName, index));
            }
            index++;
        }
           
        if (!cardName.equals(ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin")) && EmptyCheckUtils.isEmpty(map.get(ORGS))) {
            throw new KDBizException(String.format(ResManager.loadKDString("规则名称【%s】组织不能为空", "ElementAddPlugin_25", "taxc-tdm-formplugin"), cardName));
        }
        this.checkUkName(cardName, cardIndex);

    }

    /**
     * Case-insensitive duplicate check against the other cards; the card's own idcard is skipped
     * so it does not match itself.
     */
    private void checkUkName(String cardName, Integer cardIndex) {
        CardEntry cardEntry = this.getControl("entryentity");
        DynamicObject[] rows = cardEntry.getEntryData().getDataEntitys();
        for (DynamicObject dynamicObject : rows) {
            if (!dynamicObject.getString("idcard").equals(String.valueOf(cardIndex)) && dynamicObject.getString("rulenamecard").equalsIgnoreCase(cardName)) {
                throw new KDBizException(String.format(ResManager.loadKDString("规则名称【%s】】不能重复", "ElementAddPlugin_26", "taxc-tdm-formplugin"), cardName));
            }
        }
    }


    /**
     * Appends a card with the localized new-rule name and the next idcard, then selects it. The
     * selection event has no old rows, because the caller has already saved the previous card, and
     * initRuleConfig finds no cached rule and gives the card one blank data-source row.
     */
    private void addRule() {
        int row = this.getModel().createNewEntryRow("entryentity");
        this.getModel().setValue("rulenamecard", ResManager.loadKDString("新增规则", "ElementAddPlugin_27", "taxc-tdm-formplugin"), row);
        String idCard = this.idCardAddOne();
        this.getModel().setValue("idcard", idCard, row);
        CardEntry elementCard = this.getControl("entryentity");
        elementCard.selectCard(row);
        elementCard.setChildVisible(false, row, new String[]{"vectordefault"});
        elementCard.getEntryData().getDataEntitys();
        elementCard.selectRowsChanged(Collections.singletonList(row), null);

    }


    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // After a data-source row is deleted, the pointer moves to the row before it (deleting row
        // 2 selects row 1), or stays at 0, and that row's filter is shown.
        if (e.getEntryProp().getName().equals(ENTRYENTITY1)) {
            int[] delIndexs = e.getRowIndexs();
            int delIndex = delIndexs[0];
            if (delIndex > 0) {
                this.getPageCache().put(SUB_ENTRYENTITY_CURRENT_ROW, String.valueOf(--delIndex));
                this.displayFilterInfo();
            } else if (delIndex == 0) {
                this.getPageCache().put(SUB_ENTRYENTITY_CURRENT_ROW, "0");
                this.displayFilterInfo();
            }
        } else {
            int[] delIndexs = e.getRowIndexs();
            if (EmptyCheckUtils.isEmpty(delIndexs)) {
                return;
            }
            CardEntry elementCard = this.getControl("entryentity");
            DynamicObject[] dynamicObjects = elementCard.getEntryData().getDataEntitys();
            CardEntry cardEntry = this.getControl("entryentity");
            //选中最后一张卡片
            cardEntry.selectRows(dynamicObjects.length - 1);
            cardEntry.selectCard(dynamicObjects.length - 1);
            cardEntry.selectRowsChanged(Collections.singletonList(dynamicObjects.length - 1), null);
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        //删除规则，删除步骤
        if (e.getEntryProp().getName().equals(ENTRYENTITY1)) {
            int[] delIndexs = e.getRowIndexs();
            if (EmptyCheckUtils.isEmpty(delIndexs)) {
                return;
            }
            EntryGrid entryGrid = this.getControl(ENTRYENTITY1);
            DynamicObject[] exists = entryGrid.getEntryData().getDataEntitys();
            // A rule must keep at least one data-source row, so deleting the only row is
            // cancelled.
            if (exists.length == 1) {
                this.getView().showTipNotification(ResManager.loadKDString("规则至少需要一条数据源", "ElementAddPlugin_28", "taxc-tdm-formplugin"));
                e.setCancel(true);
            }
            super.beforeDeleteRow(e);
        } else {
            // The selected card is saved first, so the cached organizations read below are
            // current.
            this.saveRule(Integer.parseInt(this.getPageCache().get(CURRENT_ROW_INDEX)));
            int[] delIndexs = e.getRowIndexs();
            if (EmptyCheckUtils.isEmpty(delIndexs)) {
                return;
            }
            int delIndex = delIndexs[0];
            // The default card, row 0, cannot be deleted.
            if (0 == delIndex) {
                e.setCancel(true);
                return;
            }
            String idCard = this.getModel().getEntryEntity("entryentity").get(delIndex).getString("idcard");
            String cacheKey = this.getDataSourceRuleKey(idCard);
            String ruleJson = this.getPageCache().get(cacheKey);
            // The deleted card's cached rule is dropped, and its organizations are released from
            // ORGS_BY_ALL so that other cards can pick them again.
            this.getPageCache().remove(cacheKey);
            if (EmptyCheckUtils.isEmpty(ruleJson)) {
                return;
            }
            Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(ruleJson, Map.class);
            if (EmptyCheckUtils.isEmpty(map)) {
                return;
            }
            if (EmptyCheckUtils.isNotEmpty(map.get(ORGS))) {
                String[] orgs = map.get(ORGS).split(",");
                this.updateOrgsByDel(Arrays.stream(orgs).collect(Collectors.toList()));
            }
        }

    }

    /**
     * Removes the given organization ids from ORGS_BY_ALL: with "1,2,3" and the ids [2], the value
     * becomes "1,3".
     */
    private void updateOrgsByDel(List<String> orgs) {
        if (EmptyCheckUtils.isNotEmpty(this.getPageCache().get(ORGS_BY_ALL))) {
            String lastOrgs = Arrays.stream(this.getPageCache().get(ORGS_BY_ALL).split(","))
                    .filter(v -> !orgs.contains(v))
                    .collect(Collectors.joining(","));
            this.getPageCache().put(ORGS_BY_ALL, lastOrgs);
        }
    }


    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        if (e.getEntryProp().getName().equals(ENTRYENTITY1)) {
            //存储过滤条件
            if (EmptyCheckUtils.isNotEmpty(this.getPageCache().get("isinitdatasouce"))) {
                return;
            }
            // The filter of the row being left is saved before the pointer moves to the inserted
            // row, which starts with an empty filter grid.
            this.saveCurrentFilterInfo();
            int insertRow = e.getInsertRow();
            if (insertRow < 0) {
                return;
            }
            this.getPageCache().put(SUB_ENTRYENTITY_CURRENT_ROW, String.valueOf(insertRow));
            this.initFilterGrid();
            super.afterAddRow(e);
        }
    }

    /**
     * Raises MAX_ID_CARD by one and returns the new value, so "3" becomes "4". The key must
     * already be set by initDefaultCard or findDefaultRuleMap, or parseInt fails.
     */
    private String idCardAddOne() {
        String maxIdCard = this.getPageCache().get(MAX_ID_CARD);
        int idCard = Integer.parseInt(maxIdCard);
        String nextIdCard = String.valueOf(++idCard);
        this.getPageCache().put(MAX_ID_CARD, nextIdCard);
        return nextIdCard;
    }


    /**
     * Applies an operator button to both the number formula and the name formula so that their
     * tokens stay aligned. "clr" clears both and puts both cursors at 0, and "constant" inserts
     * nothing at this point.
     */
    public void operation(String operationKey) {
        String character = operationCharacter.get(operationKey);
        if (character.equalsIgnoreCase("clr")) {
            this.getModel().setValue("formula", "");
            this.getModel().setValue("formulaname", "");
            FormulaEditHelper.setCursorIndex(this.getView(), "formula", 0);
            FormulaEditHelper.setCursorIndex(this.getView(), "formulaname", 0);
        } else if ("backspace".equalsIgnoreCase(character)) {
            FormulaEditHelper.backSpaceExpression(this.getView(), operationKey, "formula");
            FormulaEditHelper.backSpaceExpression(this.getView(), operationKey, "formulaname");
        } else if (!"constant".equalsIgnoreCase(character)) {
            FormulaEditHelper.insertExpression(this.getView(), operationKey, "formula", character);
            FormulaEditHelper.insertExpression(this.getView(), operationKey, "formulaname", character);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Result of the table picker opened by showDatasource. The current filter JSON and text
        // are carried over only when the returned table matches the tableid field.
        if (closedCallBackEvent.getActionId().equals("save")) {
            Map<String, String> map = (Map) closedCallBackEvent.getReturnData();
            if (null != map) {
                if (map.get("tableid").equalsIgnoreCase(String.valueOf(this.getModel().getValue("tableid")))) {
                    map.put("filterJson", this.getWhere());
                    map.put("filterText", this.getText(map.get("fieldid"), map.get("entityname")));
                }
                this.getView().setVisible(true, new String[]{"filtergridap"});
                this.setValue(map);
            }
        } else if (StringUtils.equals(closedCallBackEvent.getActionId(), EXPRESS_CONSTANT)) {
            String constant = (String) closedCallBackEvent.getReturnData();
            if (StringUtils.isNotEmpty(constant)) {
                FormulaEditHelper.insertExpression(this.getView(), "constant", "formula", constant);
                FormulaEditHelper.insertExpression(this.getView(), "constant", "formulaname", constant);
            }

        } else if (ELEMENT_SELECT.equals(closedCallBackEvent.getActionId())) {
            // Only the first selected element is used, because the picker is single-select.
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (null != listSelectedRows && !listSelectedRows.isEmpty()) {
                String number = listSelectedRows.get(0).getNumber();
                String eleName = listSelectedRows.get(0).getName();
                FormulaEditHelper.insertExpression(this.getView(), TREE, Key_ExpressionText, number);
                FormulaEditHelper.insertExpression(this.getView(), TREE, Key_ExpressionTextName, eleName);
            }
        } else if (RISK_ASSIGN_ORG.equals(closedCallBackEvent.getActionId())) {
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (null != listSelectedRows && !listSelectedRows.isEmpty()) {
                List<String> structureIds = new ArrayList<>();
                for (ListSelectedRow listSelectedRow : listSelectedRows) {
                    structureIds.add(String.valueOf(listSelectedRow.getPrimaryKeyValue()));
                }
                // The list returns organization-structure ids, which are mapped to organization
                // ids, de-duplicated and stored comma-separated in the orgs field.
                List<String> orgs = OrgUtils.getOrgIdByStructurePkids(structureIds);
                this.getModel().setValue(ORGS, orgs.stream().distinct().collect(Collectors.joining(",")));
            }
        }
    }

    /**
     * Writes a chosen table and field into the selected data-source row and rebuilds the filter
     * grid for them. Nothing happens without a fieldid. V3 entities use the table's bizname and
     * the field's name for the display text and restore the passed filter. Other sources are
     * looked up by the field's entry id; they also cache invoice types and restore the filter only
     * when the source id equals the passed tableid. Both branches then store the table and field
     * ids on the row.
     */
    private void setValue(Map<String, String> map) {
        if (ObjectUtils.isEmpty(map) || ObjectUtils.isEmpty(map.get("fieldid"))) {
            return;
        }
        int dataSourceRow = Integer.parseInt(null == this.getPageCache().get(SUB_ENTRYENTITY_CURRENT_ROW) ? "0" : this.getPageCache().get(SUB_ENTRYENTITY_CURRENT_ROW));

        if (null != map.get("entityname") && EntityV3Constant.ENTITY_V3.containsKey(map.get("entityname"))) {
            DynamicObject tableobj = (DynamicObject) this.getModel().getValue(KEY_TABLE, dataSourceRow);
            DynamicObject fieldobj = (DynamicObject) this.getModel().getValue(KEY_FETCHFIELD, dataSourceRow);
            if (EmptyCheckUtils.isNotEmpty(tableobj) && EmptyCheckUtils.isNotEmpty(fieldobj)) {
                // The row's display text is "table.field", for example "Sales.Amount".
                this.getModel().setValue("datasourced", tableobj.getString("bizname") + "." + fieldobj.getLocaleString("name").getLocaleValue(), dataSourceRow);
            }
            this.initFilterCondition(map.get("entityname"), Long.parseLong(map.get("tableid")));
            String dataFilter = map.get("filterJson");
            if (!org.apache.commons.lang3.StringUtils.isEmpty(dataFilter)) {
                this.setDataFilter(dataFilter);
            }
            this.getModel().setValue("tableidd", map.get("tableid"), dataSourceRow);
            this.getModel().setValue("fieldidd", map.get("fieldid"), dataSourceRow);
        } else {
            QFilter fieldIdFilter = new QFilter("entryentity.id", "=", Long.valueOf(map.get("fieldid")));
            QFilter[] filters = new QFilter[]{fieldIdFilter};
            DynamicObject customDataSource = QueryServiceHelper.queryOne("tctb_custom_datasource", "id,bizname,entityname,name,subname,ischild,entryentity.id,entryentity.bizsubname", filters);

            if (null != customDataSource) {
                String id = customDataSource.getString("id");
                String bizname = customDataSource.getString("bizname");
                String entryentity_id = customDataSource.getString("entryentity.id");
                String entryentity_bizsubname = customDataSource.getString("entryentity.bizsubname");//字段名称列
                // This branch reads the row index with no default, so SUB_ENTRYENTITY_CURRENT_ROW
                // must already be set when a custom data source is applied.
                Integer row = Integer.parseInt(this.getPageCache().get(SUB_ENTRYENTITY_CURRENT_ROW));
                this.getModel().setValue("datasourced", bizname + "." + entryentity_bizsubname, row);
                String tableid = map.get("tableid");
                String entityName = customDataSource.getString("entityname");
                // Later filter-grid lookups of bd_invoicetype use this value in beforeF7Select.
                this.getPageCache().put(INVOICE_TYPE, InvoiceTypeEnum.getEnumByEntityId(entityName));
                String subname = customDataSource.getString("subname");//子表标识
                String ischild = customDataSource.getString("ischild");
                this.initFilterCondition(id, ischild, entityName, subname);

                if (id.equals(tableid)) {
                    String dataFilter = map.get("filterJson");
                    if (!StringUtils.isEmpty(dataFilter)) {
                        this.setDataFilter(dataFilter);
                    }
                }
                this.getModel().setValue("tableidd", id, row);
                this.getModel().setValue("fieldidd", entryentity_id, row);
            }
        }

    }

    // 根据识别到表名初始化数据过滤和过滤字段名称列表
    private void initFilterCondition(String id, String ischild, String entityNumber, String subname) {

        QFilter idFilter = new QFilter("id", "=", Long.parseLong(id));
        QFilter whereStateFilter = new QFilter("entryentity.wherestate", "=", "1");
        QFilter[] filters = new QFilter[]{idFilter, whereStateFilter};
        DynamicObjectCollection collection = QueryServiceHelper.query("tctb_custom_datasource", "entryentity.id,entryentity.fieldsubname,entryentity.fieldname,entryentity.bizsubname", filters);

        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition fc = filterGridState.getFilterCondition();
        fc.getFilterRow().clear();
        //根据过滤表名称加载不同的过滤字段内容
        List<Map<String, Object>> filterColumns = this.handlerFilterColumns(collection, ischild, entityNumber, subname);
        filterGrid.setFilterColumns(filterColumns);
        if (ischild.equals("false") && !StringUtils.isEmpty(subname)) {
            filterGrid.setEntityNumber(subname);
        } else {
            filterGrid.setEntityNumber(entityNumber);
        }
        filterGrid.SetValue(fc);
        this.getView().updateView(Key_filtergridap);

    }

    /**
     * 根据识别到表名初始化数据过滤和过滤字段名称列表-底稿
     */
    private void initFilterCondition(String entityNumber, Long tableid) {
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition fc = filterGridState.getFilterCondition();
        fc.getFilterRow().clear();

        EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);

        // For V3 entities that have both fetchitemtype and fetchitem, each property's alias is set
        // to its own name on the property objects the metadata cache returns, before the filter
        // columns are built from them.
        if (EntityV3Constant.ENTITY_V3.containsKey(entityNumber) && entityType.getFields().containsKey("fetchitemtype")&&entityType.getFields().containsKey("fetchitem")){
            ((DynamicProperty)entityType.getFields().get("fetchitemtype")).setAlias("fetchitemtype");
            ((DynamicProperty)entityType.getFields().get("fetchitem")).setAlias("fetchitem");
          
        }
        List<Map<String, Object>> entityFilterColumns = entityTypeUtil.getFilterColumns(entityType);

        QFilter tableIdQfilter = new QFilter("tableid", "=", tableid);
        QFilter wherestateQfilter = new QFilter("wherestate", "=", "1");
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctb_datasource_entry", "fieldname,bizsubname,fieldsubname", new QFilter[]{tableIdQfilter, wherestateQfilter});
        List<Map<String, Object>> resultList = new ArrayList<>();

        for (Map<String, Object> filterColumn : entityFilterColumns) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String fieldnameDb = dynamicObject.getString("fieldname");
                String fieldName = filterColumn.get("fieldName").toString();

                if (fieldName.contains(".longnumber")||fieldName.contains(".fullname")) {
                    continue;
                }
                if (fieldName.startsWith(fieldnameDb + ".") || fieldName.equals(fieldnameDb)) {
                    resultList.add(filterColumn);
                }
            }
        }
        filterGrid.setFilterColumns(resultList);
        filterGrid.setEntityNumber(entityNumber);
        filterGrid.SetValue(fc);
        this.getView().updateView(Key_filtergridap);
    }

    /**
     * Keeps only the entity's filter columns that match a configured field. The first lookup key
     * is the column's entry entity joined with the first segment of its field name, as in
     * "sub_org" for "org.name". The fallback key is the entity id joined with the full field name.
     * Basedata captions lose their dots; other captions take the configured bizsubname. Columns
     * matched by the first key are kept once per key, so "org.name" and "org.number" in the same
     * entry share one slot.
     */
    private List<Map<String, Object>> handlerFilterColumns(DynamicObjectCollection collection, String ischild, String entityNumber, String subname) {
        List<Map<String, Object>> filterColumns = this.createFilterColumns(entityNumber);
        if (ischild.equals("false") && StringUtils.isNotEmpty(subname)) {
            filterColumns = this.createFilterColumns(subname);
        }
        List<Map<String, Object>> matchedColumns = new ArrayList<>();
        Map<String, DynamicObject> configuredFieldByKey = new HashMap<>();
        for (DynamicObject d : collection) {
            configuredFieldByKey.put(d.getString("entryentity.fieldsubname") + "_" + d.getString("entryentity.fieldname"), d);
        }
        final Map<String, String> addedKeys = new HashMap<>();

        for (Map<String, Object> entry : filterColumns) {
            String table = (String) entry.get("entryEntity");
            Object type = entry.get("type");
            String fieldName = (String) entry.get("fieldName");
            String key = table + "_" + fieldName.split("\\.")[0];
            String entityId = (String) entry.get("entityId");
            String fallbackKey = entityId + "_" + fieldName;
            DynamicObject configuredField = configuredFieldByKey.get(key);
            boolean matchedByFallbackKey = false;
            if (null == configuredField) {
                configuredField = configuredFieldByKey.get(fallbackKey);
                matchedByFallbackKey = true;
            }
            // 过滤非元素添加配置字段
            if (null != configuredField) {
                if ("basedata".equals(type)) {
                    String caption = (String) entry.get("fieldCaption");
                    entry.put("fieldCaption", caption.replaceAll("\\.", ""));
                } else {
                    entry.put("fieldCaption", configuredField.get("entryentity.bizsubname"));
                }
                if (null == addedKeys.get(key) || (matchedByFallbackKey && null == addedKeys.get(fallbackKey))) {
                    matchedColumns.add(entry);
                    if (matchedByFallbackKey) {
                        addedKeys.put(fallbackKey, fallbackKey);
                    } else {
                        addedKeys.put(key, key);
                    }
                }
            }
        }
        this.renameFieldCaption(matchedColumns);
        return matchedColumns;
    }

    /**
     * 根据实体标识创建过滤字段列表
     *
     * @param entityNumber
     */
    private List<Map<String, Object>> createFilterColumns(String entityNumber) {
        EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        return entityTypeUtil.getFilterColumns(entityType);
    }

    /**
     * 处理字段配置信息解析出来的字段标题
     *
     * @param filterColumns
     */
    private void renameFieldCaption(List<Map<String, Object>> filterColumns) {
        for (Map<String, Object> filterColumn : filterColumns) {
            Object type = filterColumn.get("type");
            String caption = (String) filterColumn.get("fieldCaption");
            // 标题包含层级分隔符
            if (caption.contains(".")) {
                // 基础资料类型特殊处理
                if ("basedata".equals(type)) {
                    filterColumn.put("fieldCaption", caption.replaceAll("\\.", ""));
                } else {
                    filterColumn.put("fieldCaption", caption.split("\\.")[1]);
                }
            }

        }

    }

    /**
     * 设置保存的过滤条件信息
     *
     * @param dataFilter
     */
    private void setDataFilter(String dataFilter) {
        Map<String, Object> filterConditionMap = (Map<String, Object>) SerializationUtils.fromJsonString(dataFilter, Map.class);
        List<IDataEntityType> dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        DcJsonSerializer ser = new DcJsonSerializer(dts);
        FilterCondition filterCondition = (FilterCondition) ser.deserializeFromMap(filterConditionMap, null);
        FilterGrid filterGrid = this.getControl(Key_filtergridap);
        filterGrid.SetValue(filterCondition);
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent beforeFilterF7SelectEvent) {
        // When the last custom data source set invoice types, lookups of bd_invoicetype in filter
        // conditions are limited to those numbers.
        String invoiceType = this.getPageCache().get(INVOICE_TYPE);
        if ("bd_invoicetype".equals(beforeFilterF7SelectEvent.getRefEntityId()) && kd.bos.util.StringUtils.isNotEmpty(invoiceType)) {
            QFilter q = new QFilter("number", "in", Arrays.asList(invoiceType.split(",")));
            beforeFilterF7SelectEvent.addCustomQFilter(q);
        }

    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        String fieldkey = cellClickEvent.getFieldKey();
        int row = cellClickEvent.getRow();
        //点击操作列时，按该行的数据源信息打开数据源选择
        if ("operationcolumnap".equalsIgnoreCase(fieldkey)) {
            this.showDatasource(row);
        }
    }

    /**
     * Double-clicks need no action; the method exists to satisfy CellClickListener.
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    /**
     * List-box clicks need no action; the method exists to satisfy ListboxClickListener.
     */
    @Override
    public void listboxClick(ListboxEvent listboxEvent) {

    }
}
