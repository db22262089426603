/*
 * Stand-in for the hosting platform: the host runner. It reads a scenario (JSON), seeds the store,
 * loads the plug-in by class name on a stand-in view and model, fires the events of each step as the
 * platform would, and prints what the plug-in showed and the records stored afterwards.
 * Keys: "user" and "org" (the request's user and login org), "refs" ([entity, field, referenced entity]),
 * "seed" (entity -> records; an id is read as a long), "plugin" (class name), "entity", "formId", "params" (custom parameters), "controls"
 * (key -> control class), "steps", and those below.
 * Steps: {"open":true}, {"set":[field,value]} or {"set":[field,value,row]} (an entry field of that row), {"click":key},
 * {"item":[control,itemKey]}, {"select":[ids]}, {"operation":key} (save on a list: the selected records), {"confirm":"Yes"|"No"}, {"f7":field} (the F7 list about to open, its caption
 * and the filters the plug-in set), {"f7":filterGrid,"ref":entity} (a lookup of that entity inside a filter grid's condition:
 * the grid's BeforeFilterF7SelectListener and its custom filters), {"import":[rows]} (rows of a file handed to an import plug-in).
 * {"columns":[fields]} (list plug-ins: filter panels and list columns built from the fields, the kept ones printed).
 * {"link":field} (hyperlink click on that field of the current row of "billlistap": a list plug-in's billListHyperLinkClick,
 * on a form the list's hyperlink listeners).
 * {"close":data} (the last form the plug-in showed closes returning data: a map, a text, or [ids] of picked list rows,
 * filled from the store as ListSelectedRowCollection; the plug-in's closedCallBack gets the form's close-callback action id).
 * {"treeclick":[tree,nodeId]} or [tree,nodeId,parentId] (the tree's node click listeners), {"cellclick":[grid,field,row]}
 * (the grid's cell click listeners), {"upload":[control,localFile..]} (each file put into the attachment file service and
 * the control's upload listeners given the {url,name,uid,size} maps), {"removefile":[control,localFile..]} (the same maps
 * to the upload listeners' remove).
 * {"filter":[control,condition]} (the user types a condition into a filter grid: the JSON, platform property
 * names such as {"FilterRow":[{"FieldName":..,"CompareType":..,"Value":[..]}]}, becomes the grid's FilterCondition).
 * {"addrow":entry} (a new entry row, then afterAddRow), {"deleterow":[entry,row]} (beforeDeleteRow; unless cancelled
 * the row is deleted, then afterDeleteRow), {"selectrow":[grid,row]} (entry grid row or card selected: selectRowsChange).
 * Tree lists: open builds the tree (root "root"), calls initializeTree and loads the root's children;
 * {"expand":nodeId} loads a node's children (refreshNode) and prints them; {"node":nodeId} clicks a node
 * (buildTreeListFilter) and prints the list rows it selects: setFilter's and the tree's filters, and below a
 * node other than the root its direct children (parent = node). Selected list rows carry the record's number and name.
 * {"search":{"customfilter":[{"FieldName":[..],"Value":[..]}]}} (a search in a list's filter panel, values grouped as the
 * platform's: filterContainerSearchClick; a tree list then prints its root's children and the current node's list rows).
 * After the plug-in's lines it prints what the plug-in set on the form and the view: "field f: v", "entry e[i]: {..}",
 * "visible k: v", "enable k: v", "mustinput k: v", "combo k: [value=caption..]" and "filter list: (a list's filter)". A form the plug-in shows prints as
 * "form: id {params}" with its caption and, for a list, the filters the plug-in put on it.
 * "pkId" opens a stored record (a copy: changes reach the store when saved), "status" the form's status,
 * "opPlugin" the save operation's plug-in, "entries" the fields of the form's entries (entry -> [fields]),
 * "texts" the form's text fields (read "" until set; "name", set or loaded, holds multi-language text).
 * A yyyy-MM-dd[ HH:mm:ss] text seeded or set is a date; a list set on a field gives the ids of a multi-select field.
 * "parent" the form this one was opened from: {"formId":..,"params":{..}} (its custom parameters), with
 * "reportOrg" a report form whose model holds that org.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.plugin.ImportLogger.ImportLog;
import kd.bos.entity.tree.TreeNode;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FilterColumn;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.mvc.list.TreeListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.taxc.tdm.common.license.ExtendIImportPlugin;

public class HostRunner {

    public static void main(String[] args) throws Exception {
        run(JSON.parseObject(Files.readString(Path.of(args[0]))));
    }

    public static HostView run(JSONObject scenario) throws Exception {
        MemoryDb.reset();
        RequestContext.set(scenario.getLongValue("user"), scenario.getLongValue("org"));
        for (Object ref : scenario.getJSONArray("refs") == null ? new JSONArray() : scenario.getJSONArray("refs")) {
            List<?> r = (List<?>) ref;
            MemoryDb.declareRef((String) r.get(0), (String) r.get(1), (String) r.get(2));
        }
        JSONObject seed = scenario.getJSONObject("seed") == null ? new JSONObject() : scenario.getJSONObject("seed");
        for (String entity : seed.keySet()) {
            for (Object row : seed.getJSONArray(entity)) {
                DynamicObject record = MemoryDb.newObject(entity);
                ((Map<String, Object>) row).forEach((field, value) -> record.set(field, value instanceof String && MemoryDb.dateOf((String) value) != null ? MemoryDb.dateOf((String) value) : value));
                if (record.getPkValue() instanceof Integer) {
                    record.set("id", record.getLong("id")); // ids are long, as on the platform
                }
                MemoryDb.save(record);
            }
        }
        Object instance = Class.forName(scenario.getString("plugin")).getDeclaredConstructor().newInstance();
        String entity = scenario.getString("entity");
        AbstractFormPlugin plugin = instance instanceof AbstractFormPlugin ? (AbstractFormPlugin) instance : new AbstractFormPlugin() { };
        HostView view = plugin instanceof AbstractListPlugin ? new ListView(entity, scenario.getString("formId")) : new HostView(entity, scenario.getString("formId"));
        if (scenario.getJSONObject("params") != null) {
            view.getFormShowParameter().setCustomParams(scenario.getJSONObject("params"));
        }
        JSONObject parent = scenario.getJSONObject("parent");
        if (parent != null) {
            String parentForm = parent.getString("formId");
            HostView parentView = parent.get("reportOrg") != null ? new ReportView(parentForm, parentForm) : new HostView(parentForm, parentForm);
            parentView.getFormShowParameter().setCustomParams(parent.getJSONObject("params") == null ? new JSONObject() : parent.getJSONObject("params"));
            if (parent.get("reportOrg") != null) {
                parentView.getModel().getDataEntity().set("org.id", parent.get("reportOrg"));
            }
            view.setParentView(parentView);
        }
        JSONObject controls = scenario.getJSONObject("controls") == null ? new JSONObject() : scenario.getJSONObject("controls");
        for (String key : controls.keySet()) {
            view.declareControl(key, (Control) Class.forName(controls.getString(key)).getDeclaredConstructor().newInstance());
        }
        JSONObject entries = scenario.getJSONObject("entries") == null ? new JSONObject() : scenario.getJSONObject("entries");
        entries.forEach((entry, fields) -> view.getModel().declareEntry(entry, ((JSONArray) fields).toJavaList(String.class)));
        if (scenario.get("pkId") != null) {
            view.getModel().setDataEntity(MemoryDb.copy(MemoryDb.find(entity, scenario.get("pkId"))));
        }
        view.getModel().declareTexts(scenario.getJSONArray("texts") == null ? List.of() : scenario.getJSONArray("texts").toJavaList(String.class));
        if (scenario.getString("status") != null) {
            view.getFormShowParameter().setStatus(OperationStatus.valueOf(scenario.getString("status")));
        }
        if (scenario.getString("opPlugin") != null) {
            view.addOperationPlugin("save", (AbstractOperationServicePlugIn) Class.forName(scenario.getString("opPlugin")).getDeclaredConstructor().newInstance());
        }
        view.setPlugin(plugin);
        for (Object s : scenario.getJSONArray("steps")) {
            JSONObject step = (JSONObject) s;
            try {
                if (step.containsKey("import")) {
                    importRows(view, instance, step.getJSONArray("import"));
                } else {
                    step(view, plugin, step);
                }
            } catch (RuntimeException e) {
                view.getLines().add("exception: " + e.getMessage());
            }
        }
        view.getLines().forEach(System.out::println);
        printForm(view);
        MemoryDb.tables().forEach((name, rows) -> rows.forEach(r -> System.out.println("stored " + name + ": " + r.values())));
        return view;
    }

    private static void importRows(HostView view, Object instance, JSONArray rows) {
        if (instance instanceof BatchImportPlugin) {
            BatchImportPlugin importer = (BatchImportPlugin) instance;
            importer.setContext(new ImportContext(view.getEntity()));
            List<ImportBillData> bills = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                bills.add(new ImportBillData(rows.getJSONObject(i), i + 1));
            }
            ImportLogger logger = new ImportLogger();
            ApiResult result = importer.importBatch(bills, logger);
            logger.getLines().forEach(l -> view.getLines().add("log: " + l));
            view.getLines().add("imported: " + result.getData());
            return;
        }
        for (Object row : rows) {
            JSONObject data = (JSONObject) row;
            List<ImportLog> logs = new ArrayList<>();
            if (instance instanceof ExtendIImportPlugin) {
                ExtendIImportPlugin importer = (ExtendIImportPlugin) instance;
                if (importer.beforeImportData(data, new JSONObject(), logs)) {
                    view.getLines().add("imported: " + importer.importData(data, new JSONObject(), logs));
                }
            } else {
                BeforeImportDataEventArgs args = new BeforeImportDataEventArgs(data);
                ((AbstractFormPlugin) instance).beforeImportData(args);
                if (args.isCancel()) {
                    logs.add(new ImportLog("cancelled " + args.getCancelMessages()));
                }
            }
            logs.forEach(l -> view.getLines().add("log: " + l));
            view.getLines().add("row: " + data);
        }
    }

    private static List<String> names(List<FilterColumn> columns) {
        return columns.stream().map(FilterColumn::getFieldName).toList();
    }

    /** Prints what the plug-in set on the form and the view, one line each: fields, entry rows, control states, combo items. */
    private static void printForm(HostView view) {
        DynamicObject data = view.getModel().getDataEntity();
        for (String key : new ArrayList<>(data.values().keySet())) {
            if (data.values().get(key) instanceof Collection) {
                DynamicObjectCollection rows = data.getDynamicObjectCollection(key);
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject row = rows.get(i);
                    System.out.println("entry " + key + "[" + i + "]: {" + String.join(", ", row.values().keySet().stream().map(k -> k + "=" + row.getString(k)).toList()) + "}");
                }
            } else if (data.values().get(key) != null) {
                System.out.println("field " + key + ": " + data.getString(key));
            }
        }
        view.getVisibleStates().forEach((key, value) -> System.out.println("visible " + key + ": " + value));
        view.getEnableStates().forEach((key, value) -> System.out.println("enable " + key + ": " + value));
        new TreeMap<>(view.getControls()).forEach((key, control) -> {
            if (control instanceof FieldEdit && ((FieldEdit) control).isMustInput() != null) {
                System.out.println("mustinput " + key + ": " + ((FieldEdit) control).isMustInput());
            }
            if (control instanceof BillList && ((BillList) control).getFilter() != null) {
                System.out.println("filter " + key + ": " + ((BillList) control).getFilter());
            }
            if (control instanceof ComboEdit && !((ComboEdit) control).getComboItems().isEmpty()) {
                System.out.println("combo " + key + ": " + ((ComboEdit) control).getComboItems().stream().map(i -> i.getValue() + "=" + i.getCaption()).toList());
            }
        });
    }

    /** A list row the user picked, with the record's number and name as the platform's list rows carry them. */
    private static ListSelectedRow pickedRow(String entity, Object id) {
        ListSelectedRow row = new ListSelectedRow(id instanceof Integer ? Long.valueOf((Integer) id) : id);
        DynamicObject record = MemoryDb.find(entity, id);
        if (record != null) {
            row.setNumber(record.getString("number"));
            row.setName(record.getString("name"));
        }
        return row;
    }

    private static List<String> children(TreeNode node) {
        return node == null || node.getChildren() == null ? List.of() : node.getChildren().stream().map(c -> c.getId() + " " + c.getText()).toList();
    }

    private static <T> void fire(Control control, Class<T> type, Consumer<T> event) {
        // a plug-in added once per kind of event (cell click, row click, ...) hears each event once
        control.getListeners().stream().filter(type::isInstance).map(type::cast).distinct().toList().forEach(event);
    }

    /** The platform's map of a file uploaded to a control; the file goes into the attachment file service. */
    private static Map<String, Object> uploaded(String control, Path file, boolean store) {
        String url = "/upload/" + control + "/" + file.getFileName();
        try (InputStream in = Files.newInputStream(file)) {
            if (store) {
                FileServiceFactory.getAttachmentFileService().upload(url, in);
            }
            return new HashMap<>(Map.of("url", url, "name", file.getFileName().toString(), "uid", "rc-upload-" + file.getFileName(), "size", Files.size(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void step(HostView view, AbstractFormPlugin plugin, JSONObject step) {
        EventObject e = new EventObject(view);
        if (step.containsKey("open")) {
            plugin.initialize();
            plugin.registerListener(e);
            if (plugin instanceof AbstractTreeListPlugin) {
                ((ListView) view).initTree(new TreeNode(null, "root", view.getEntity()), (AbstractTreeListPlugin) plugin);
                ((AbstractTreeListPlugin) plugin).initializeTree(e);
                view.getLines().add("tree root: " + children(((ListView) view).getTreeListView().getTreeModel().refreshNode("root")));
            }
            // a stored record is loaded and bound; only a new one gets afterCreateNewData
            if (MemoryDb.find(view.getEntity(), view.getModel().getDataEntity().getPkValue()) == null) {
                plugin.afterCreateNewData(e);
            }
            plugin.beforeBindData(e);
            plugin.afterBindData(e);
        } else if (step.containsKey("set")) {
            JSONArray set = step.getJSONArray("set");
            // as the user's input: a date picked for a date text, several ids picked for a list
            Object value = set.get(1) instanceof JSONArray ? set.getJSONArray(1).toArray() : set.get(1);
            value = value instanceof String && MemoryDb.dateOf((String) value) != null ? MemoryDb.dateOf((String) value) : value;
            view.getModel().setValue(set.getString(0), value, set.size() > 2 ? set.getIntValue(2) : -1);
        } else if (step.containsKey("addrow")) {
            String entry = step.getString("addrow");
            plugin.afterAddRow(new AfterAddRowEventArgs(entry, view.getModel().createNewEntryRow(entry)));
        } else if (step.containsKey("deleterow")) {
            String entry = step.getJSONArray("deleterow").getString(0);
            int row = step.getJSONArray("deleterow").getIntValue(1);
            BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(entry, row);
            plugin.beforeDeleteRow(before);
            if (before.isCancel()) {
                view.getLines().add("deleterow " + entry + " " + row + ": cancelled");
            } else {
                view.getModel().deleteEntryRow(entry, row);
                plugin.afterDeleteRow(new AfterDeleteRowEventArgs(entry, row));
            }
        } else if (step.containsKey("selectrow")) {
            EntryGrid grid = view.getControl(step.getJSONArray("selectrow").getString(0));
            int row = step.getJSONArray("selectrow").getIntValue(1);
            List<Integer> old = Arrays.stream(grid.getSelectRows()).boxed().toList();
            if (grid instanceof CardEntry) {
                ((CardEntry) grid).selectCard(row);
            } else {
                grid.selectRows(row);
            }
            fire(grid, SelectRowsEventListener.class, l -> l.selectRowsChange(new SelectRowsEvent(grid, List.of(row), old)));
        } else if (step.containsKey("click")) {
            Control control = view.getControl(step.getString("click"));
            plugin.click(new EventObject(control));
        } else if (step.containsKey("item")) {
            plugin.itemClick(new ItemClickEvent(view.getControl(step.getJSONArray("item").getString(0)), step.getJSONArray("item").getString(1)));
        } else if (step.containsKey("select")) {
            BillList list = view.getControl("billlistap");
            list.getSelectedRows().clear();
            for (Object id : step.getJSONArray("select")) {
                list.getSelectedRows().add(pickedRow(view.getEntity(), id));
            }
        } else if (step.containsKey("operation")) {
            view.invokeOperation(step.getString("operation"));
        } else if (step.containsKey("f7") && view.getControl(step.getString("f7")) instanceof FilterGrid) {
            // a lookup inside a filter grid's condition, of the referenced entity
            Control grid = view.getControl(step.getString("f7"));
            BeforeFilterF7SelectEvent f7 = new BeforeFilterF7SelectEvent(grid, step.getString("ref"));
            fire(grid, BeforeFilterF7SelectListener.class, l -> l.beforeF7Select(f7));
            view.getLines().add("f7 " + step.getString("f7") + " " + step.getString("ref") + ": " + f7.getCustomQFilters());
        } else if (step.containsKey("f7")) {
            String field = step.getString("f7");
            ListShowParameter list = new ListShowParameter();
            BeforeF7SelectEvent f7 = new BeforeF7SelectEvent(view.getControl(field), new IDataEntityProperty() {
                public String getName() { return field; }
                public IDataEntityType getParent() { return null; }
            }, list);
            for (Object listener : view.getControl(field).getListeners()) {
                if (listener instanceof BeforeF7SelectListener) {
                    ((BeforeF7SelectListener) listener).beforeF7Select(f7);
                }
            }
            view.getLines().add("f7 " + field + ": " + (f7.isCancel() ? "cancelled" : f7.getCustomQFilters() + HostView.shown(list)));
        } else if (step.containsKey("columns")) {
            List<String> fields = step.getJSONArray("columns").toJavaList(String.class);
            FilterContainerInitArgs filters = new FilterContainerInitArgs();
            BeforeCreateListColumnsArgs columns = new BeforeCreateListColumnsArgs();
            for (String f : fields) {
                filters.getCommonFilterColumns().add(new FilterColumn(f));
                filters.getFastFilterColumns().add(new FilterColumn(f));
                filters.getSchemeFilterColumns().add(new FilterColumn(f));
                columns.getListColumns().add(() -> f);
            }
            ((AbstractListPlugin) plugin).filterContainerInit(filters);
            ((AbstractListPlugin) plugin).beforeCreateListColumns(columns);
            view.getLines().add("filters: " + names(filters.getCommonFilterColumns()) + " " + names(filters.getFastFilterColumns()) + " " + names(filters.getSchemeFilterColumns()));
            view.getLines().add("columns: " + columns.getListColumns().stream().map(c -> c.getListFieldKey()).toList());
        } else if (step.containsKey("link")) {
            HyperLinkClickEvent link = new HyperLinkClickEvent(view.getControl("billlistap"), step.getString("link"), 0);
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).billListHyperLinkClick(new HyperLinkClickArgs(link));
            } else {
                fire(view.getControl("billlistap"), HyperLinkClickListener.class, l -> l.hyperLinkClick(link));
            }
        } else if (step.containsKey("close")) {
            FormShowParameter form = view.getShownForms().remove(view.getShownForms().size() - 1);
            Object data = step.get("close");
            if (data instanceof JSONArray) {
                String listOf = form instanceof ListShowParameter && ((ListShowParameter) form).getBillFormId() != null ? ((ListShowParameter) form).getBillFormId() : form.getFormId();
                ListSelectedRowCollection rows = new ListSelectedRowCollection();
                for (Object id : (JSONArray) data) {
                    rows.add(pickedRow(listOf, id));
                }
                data = rows;
            }
            view.getLines().add("closed " + form.getFormId() + ": " + step.get("close"));
            if (form.getCloseCallBack() != null) {
                form.getCloseCallBack().getPlugin().closedCallBack(new ClosedCallBackEvent(form.getCloseCallBack().getActionId(), data));
            }
        } else if (step.containsKey("treeclick")) {
            JSONArray click = step.getJSONArray("treeclick");
            ((TreeView) view.getControl(click.getString(0))).treeNodeClick(click.size() > 2 ? click.getString(2) : null, click.getString(1));
        } else if (step.containsKey("cellclick")) {
            JSONArray click = step.getJSONArray("cellclick");
            Control grid = view.getControl(click.getString(0));
            fire(grid, CellClickListener.class, l -> l.cellClick(new CellClickEvent(grid, click.getString(1), click.getIntValue(2))));
        } else if (step.containsKey("upload") || step.containsKey("removefile")) {
            boolean upload = step.containsKey("upload");
            JSONArray files = step.getJSONArray(upload ? "upload" : "removefile");
            Control control = view.getControl(files.getString(0));
            UploadEvent event = new UploadEvent(control, files.subList(1, files.size()).stream().map(f -> uploaded(files.getString(0), Path.of((String) f), upload)).toArray());
            fire(control, UploadListener.class, upload ? l -> l.upload(event) : l -> l.remove(event));
        } else if (step.containsKey("filter")) {
            FilterGrid grid = view.getControl(step.getJSONArray("filter").getString(0));
            grid.SetValue(JSON.parseObject(step.getJSONArray("filter").getString(1), FilterCondition.class));
        } else if (step.containsKey("expand")) {
            String id = step.getString("expand");
            view.getLines().add("tree " + id + ": " + children(((ListView) view).getTreeListView().getTreeModel().refreshNode(id)));
        } else if (step.containsKey("node")) {
            TreeListView tree = ((ListView) view).getTreeListView();
            String id = step.getString("node");
            tree.getTreeView().treeNodeClick(tree.getTreeModel().getRoot().getTreeNode(id, 20).getParentid(), id);
            SetFilterEvent rows = new SetFilterEvent();
            ((AbstractListPlugin) plugin).setFilter(rows);
            rows.getQFilters().addAll(tree.getLastFilter().getFilters());
            if (!"root".equals(id)) {
                rows.getQFilters().add(new QFilter("parent", "=", id));
            }
            view.getLines().add("list " + id + ": " + MemoryDb.match(view.getEntity(), rows.getQFilters().toArray(new QFilter[0])).stream()
                    .map(r -> r.getString("number") + " " + r.getString("name")).toList());
        } else if (step.containsKey("search")) {
            ((AbstractListPlugin) plugin).filterContainerSearchClick(new FilterContainerSearchClickArgs(step.getObject("search",
                    new TypeReference<Map<String, List<Map<String, List<Object>>>>>() { })));
            if (plugin instanceof AbstractTreeListPlugin) {
                // the platform reloads the tree's root and the list of the current node after a search
                TreeListModel tree = (TreeListModel) ((ListView) view).getTreeListView().getTreeModel();
                view.getLines().add("tree root: " + children(tree.getRoot()));
                step(view, plugin, new JSONObject(Map.of("node", tree.getCurrentNodeId())));
            }
        } else if (step.containsKey("confirm")) {
            view.getConfirm().getPlugin().confirmCallBack(new MessageBoxClosedEvent(view.getConfirm().getCallBackId(), MessageBoxResult.valueOf(step.getString("confirm"))));
        }
    }
}
