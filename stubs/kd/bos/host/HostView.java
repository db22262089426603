/*
 * Stand-in for the hosting platform: the view of one open form. It holds the model, page cache and
 * controls, records what the plug-in shows (messages, confirm boxes, forms, downloads, control states)
 * as lines, and runs operations: beforeDoOperation, the operation on the store (save of the form's
 * record or of the selected list rows, with the validators of the operation plug-ins; a record that
 * a validator refuses is not stored; delete, enable/disable of the selected list rows, refresh of
 * the form's record from the store), then afterDoOperation.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.upload.UploadOption;

/**
 * Display calls append a text line and return at once, so nothing waits for a user; a confirm
 * reply only comes when a caller invokes the listener kept by showConfirm.
 */
public class HostView implements IFormView {
    private final String entity;
    private final HostModel model;
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enable = new LinkedHashMap<>();
    private final List<String> lines = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, List<AbstractOperationServicePlugIn>> opPlugins = new HashMap<>();
    private final String pageId = UUID.randomUUID().toString();
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private IFormView parentView;
    private AbstractFormPlugin plugin;
    private ConfirmCallBackListener confirm;

    public HostView(String entity, String formId) {
        this.entity = entity;
        this.model = new HostModel(entity);
        formShowParameter.setFormId(formId);
    }

    public void setPlugin(AbstractFormPlugin plugin) {
        this.plugin = plugin;
        plugin.setView(this);
        model.setPlugin(plugin);
    }

    public String getEntity() { return entity; }
    public String getFormId() { return formShowParameter.getFormId(); }
    public void setParentView(IFormView parentView) { this.parentView = parentView; }
    public List<String> getLines() { return lines; }
    public List<FormShowParameter> getShownForms() { return shownForms; }
    public ConfirmCallBackListener getConfirm() { return confirm; }
    public Map<String, Boolean> getVisibleStates() { return visible; }
    public Map<String, Boolean> getEnableStates() { return enable; }
    public Map<String, Control> getControls() { return controls; }

    /** Puts a control of the form under its key; undeclared keys get a button. */
    public <T extends Control> T declareControl(String key, T control) {
        control.setKey(key);
        control.setView(this);
        controls.put(key.toLowerCase(), control);
        return control;
    }

    public void addOperationPlugin(String operationKey, AbstractOperationServicePlugIn opPlugin) {
        opPlugins.computeIfAbsent(operationKey, k -> new ArrayList<>()).add(opPlugin);
    }

    @Override
    public HostModel getModel() { return model; }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) { return cache.get(key); }
            public void put(String key, String value) { cache.put(key, value); }
            public void remove(String key) { cache.remove(key); }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key.toLowerCase());
        if (control == null) {
            Control created = "billlistap".equalsIgnoreCase(key) ? new BillList()
                    : key.toLowerCase().startsWith("treeview") ? new TreeView() : new Button();
            control = declareControl(key, created);
            if (created instanceof BillList) {
                ((BillList) created).setEntityName(entity);
            }
        }
        return (T) control;
    }

    @Override
    public FormShowParameter getFormShowParameter() { return formShowParameter; }
    @Override
    public IFormView getParentView() { return parentView; }
    @Override
    public String getPageId() { return pageId; }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enable.put(key, value);
        }
    }

    @Override
    public void showMessage(String message) { lines.add("message: " + message); }
    @Override
    public void showErrorNotification(String message) { lines.add("error: " + message); }
    @Override
    public void showTipNotification(String message) { lines.add("tip: " + message); }
    @Override
    public void showSuccessNotification(String message) { lines.add("success: " + message); }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // Only the latest listener is kept, so a second confirm replaces the first one's callback.
        confirm = listener;
        lines.add("confirm[" + listener.getCallBackId() + "]: " + message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        // The detail text and confirm type are dropped here and only the message is recorded,
        // while the platform shows both in the box.
        showConfirm(message, options, listener);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // The custom button names are ignored as well, unlike the platform, which puts them on the
        // box's buttons.
        showConfirm(message, options, listener);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        lines.add("form: " + parameter.getFormId() + " " + parameter.getCustomParams() + shown(parameter));
    }

    /** The caption of a form about to be shown and, for a list, the filters set on it. */
    static String shown(FormShowParameter parameter) {
        String shown = parameter.getCaption() == null ? "" : " " + parameter.getCaption();
        if (parameter instanceof ListShowParameter) {
            ListFilterParameter filters = ((ListShowParameter) parameter).getListFilterParameter();
            shown += " " + filters.getQFilters() + " " + filters.getFilter();
        }
        return shown;
    }

    @Override
    public void showUpload(UploadOption option, String callbackKey) { lines.add("upload: " + callbackKey); }
    @Override
    public void download(String url) { lines.add("download: " + url); }

    @Override
    public void returnDataToParent(Object data) {
        // The data is only recorded as a line; unlike the platform, it is not handed to the parent
        // view when this form closes.
        lines.add("returned: " + data);
    }

    @Override
    public void close() {
        // Only records a line; the view stays usable, unlike the platform, where closing ends the
        // page.
        lines.add("closed");
    }

    @Override
    public void updateView(String key) { }

    @Override
    public void invokeOperation(String operationKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs("save".equals(operationKey) ? new Save() : new FormOperate(operationKey));
        plugin.beforeDoOperation(before);
        if (before.isCancel()) {
            lines.add("operation " + operationKey + ": cancelled");
            return;
        }
        OperationResult result = runOperation(operationKey);
        // the refresh operation of a list form reloads its list
        if ("refresh".equals(operationKey) && controls.get("billlistap") instanceof BillList) {
            ((BillList) controls.get("billlistap")).refresh();
        }
        lines.add("operation " + operationKey + ": " + (result.isSuccess() ? "done" : "failed " + result.getMessages()));
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operationKey, result));
    }

    private OperationResult runOperation(String operationKey) {
        OperationResult result = new OperationResult();
        BillList list = controls.get("billlistap") instanceof BillList ? (BillList) controls.get("billlistap") : null;
        if ("save".equals(operationKey) || "submit".equals(operationKey)) {
            // a list saves copies of its selected records in one batch, a form its own record
            List<DynamicObject> records = list == null ? List.of(model.getDataEntity())
                    : Arrays.stream(list.getSelectedRows().getPrimaryKeyValues()).map(id -> MemoryDb.copy(MemoryDb.find(entity, id))).toList();
            Set<String> refused = new HashSet<>();
            for (AbstractOperationServicePlugIn opPlugin : opPlugins.getOrDefault(operationKey, List.of())) {
                AddValidatorsEventArgs args = new AddValidatorsEventArgs();
                opPlugin.onAddValidators(args);
                for (AbstractValidator validator : args.getValidators()) {
                    validator.setDataEntities(records.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
                    validator.validate();
                    validator.getMessages().forEach(m -> {
                        result.getMessages().add(m[2]);
                        refused.add(m[1]);
                    });
                }
            }
            for (DynamicObject data : records) {
                // The platform's must-input check: a record of an entity with codes is refused without one.
                boolean coded = data.containsProperty("number") || new MainEntityType(entity).getProperty("number") != null;
                if (coded && (data.getString("number") == null || data.getString("number").isBlank())) {
                    result.getMessages().add("请填写“编码”。");
                    refused.add(String.valueOf(data.getPkValue()));
                }
            }
            // the records that no check refused are saved
            SaveServiceHelper.save(records.stream().filter(d -> !refused.contains(String.valueOf(d.getPkValue()))).toArray(DynamicObject[]::new));
        } else if ("delete".equals(operationKey)) {
            Object[] ids = list != null ? list.getSelectedRows().getPrimaryKeyValues() : new Object[]{model.getDataEntity().getPkValue()};
            for (Object id : ids) {
                MemoryDb.delete(entity, id);
            }
        } else if (("enable".equals(operationKey) || "disable".equals(operationKey)) && list != null) {
            List<Object> ids = new ArrayList<>(List.of(list.getSelectedRows().getPrimaryKeyValues()));
            // disabling a node of a tree entity disables its descendants too
            for (int i = 0; "disable".equals(operationKey) && i < ids.size(); i++) {
                for (DynamicObject child : MemoryDb.table(entity)) {
                    if (child.get("parent") != null && String.valueOf(ids.get(i)).equals(child.getString("parent")) && !ids.contains(child.getPkValue())) {
                        ids.add(child.getPkValue());
                    }
                }
            }
            for (Object id : ids) {
                DynamicObject record = MemoryDb.find(entity, id);
                if (record != null) {
                    record.set("enable", "enable".equals(operationKey) ? "1" : "0");
                    MemoryDb.save(record);
                }
            }
        } else if ("refresh".equals(operationKey) && list == null && MemoryDb.find(entity, model.getDataEntity().getPkValue()) != null) {
            model.setDataEntity(MemoryDb.copy(MemoryDb.find(entity, model.getDataEntity().getPkValue())));
        }
        return result;
    }
}
